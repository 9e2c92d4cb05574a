/*
 * The game's words in the chosen language, looked up by key in the I18NBundle
 * data/i18n/textes_<ca|es|en>.properties. The language is a code such as "ca_ES", "es_ES" or
 * "en_EN"; every Texts object shares it, so setting it through one name changes the words read
 * through all the others. The bundle is read at the first lookup after a change.
 */
package util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class Texts {
    private static final String BUNDLE = "data/i18n/textes";
    private static String language = "ca_ES";
    private static I18NBundle bundle;

    public String get(String key) {
        if (bundle == null)
            bundle = I18NBundle.createBundle(Gdx.files.internal(BUNDLE), new Locale(language.substring(0, 2)));
        return bundle.get(key);
    }

    public String getText(String key) {
        return get(key);
    }

    public String getString(String key) {
        return get(key);
    }

    public String translate(String key) {
        return get(key);
    }

    public void setLanguage(String code) {
        language = code;
        bundle = null;
    }

    public String getLanguage() {
        return language;
    }

    public String languageCode() {
        return language;
    }

    public String getLocale() {
        return language;
    }

    public String getCode() {
        return language;
    }

    public String code() {
        return language;
    }

    public String codi() {
        return language;
    }

    public String getCodi() {
        return language;
    }
}
