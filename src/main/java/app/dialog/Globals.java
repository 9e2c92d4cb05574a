/*
 * The settings the login dialogs read, under their own names; they are the values of GameConfig.
 * accountListEnabled makes a Google login also offer the list of stored accounts.
 */
package app.dialog;

import com.badlogic.gdx.audio.Sound;

import audio.AudioPlayer;
import util.Texts;

public final class Globals {
    private Globals() {
    }

    public static float scale = GameConfig.scale, volume = GameConfig.volume;
    public static final Texts texts = GameConfig.texts;
    public static final AudioPlayer sounds = GameConfig.sounds;
    /** Set with GameConfig.clickSound by the main menu. */
    public static Sound clickSound;
    public static boolean accountListEnabled;
}
