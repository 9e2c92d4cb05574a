/*
 * Gives the texts in the device's language: Catalan or Spanish where the device uses them,
 * English otherwise.
 */
package util;

import java.util.Locale;

public final class LocaleFactory {
    private LocaleFactory() {
    }

    public static Texts create() {
        String device = Locale.getDefault().getLanguage();
        Texts texts = new Texts();
        texts.setLanguage(device.equals("ca") ? "ca_ES" : device.equals("es") ? "es_ES" : "en_EN");
        return texts;
    }
}
