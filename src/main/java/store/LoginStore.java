/*
 * Keeps the player's login record (DadesLogin) in the preferences, as the text ObjectSerializer
 * makes of it. load() never gives null: with nothing stored, or a record that can't be read, it
 * gives a new DadesLogin.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ralleria.buticard.login.DadesLogin;

import java.io.IOException;

import app.storage.ObjectSerializer;

public final class LoginStore {
    private static final String PREFS = "BUTICARD", KEY = "dades.login";

    private LoginStore() {
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences(PREFS);
    }

    public static DadesLogin load() {
        String stored = prefs().getString(KEY, "");
        if (!stored.isEmpty()) {
            try {
                return (DadesLogin) ObjectSerializer.deserialize(stored);
            } catch (Exception e) {
                Gdx.app.error("LoginStore", "Unable to read the stored login", e);
            }
        }
        return new DadesLogin();
    }

    public static void save(DadesLogin dades) {
        try {
            prefs().putString(KEY, ObjectSerializer.serialize(dades)).flush();
        } catch (IOException e) {
            Gdx.app.error("LoginStore", "Unable to store the login", e);
        }
    }

    public static void clear() {
        // One Preferences object for both calls: on Android each getPreferences gives a new one,
        // and flush writes only what that object was told.
        Preferences prefs = prefs();
        prefs.remove(KEY);
        prefs.flush();
    }
}
