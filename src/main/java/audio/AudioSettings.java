/*
 * The sound, music and vibration switches, kept in the "BUTICARD_AUDIO" preferences so that they
 * survive a restart.
 */
package audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public final class AudioSettings {
    /**
     * Each switch is one boolean under its own key; a key never stored reads as false for the
     * first-launch flag and true for sound and music.
     */
    private static final String FIRST_LAUNCH = "firstLaunchDone", SOUND = "sound", MUSIC = "music", VIBRATION = "vibration";

    private AudioSettings() {
    }

    /**
     * The preferences are fetched from Gdx.app on every call, so these methods only work once the
     * libGDX application has started.
     */
    private static Preferences prefs() {
        return Gdx.app.getPreferences("BUTICARD_AUDIO");
    }

    private static void put(String key, boolean value) {
        // Flushing after each put writes every change at once.
        prefs().putBoolean(key, value).flush();
    }

    public static boolean isFirstLaunchDone() {
        return prefs().getBoolean(FIRST_LAUNCH, false);
    }

    public static void setFirstLaunchDone(boolean done) {
        put(FIRST_LAUNCH, done);
    }

    public static boolean isSoundEnabled() {
        // The true default means sound plays until the player turns it off.
        return prefs().getBoolean(SOUND, true);
    }

    public static void setSoundEnabled(boolean enabled) {
        put(SOUND, enabled);
    }

    public static boolean isMusicEnabled() {
        return prefs().getBoolean(MUSIC, true);
    }

    public static void setMusicEnabled(boolean enabled) {
        put(MUSIC, enabled);
    }

    public static void setVibrationEnabled(boolean enabled) {
        put(VIBRATION, enabled);
    }
}
