/*
 * Starts the game in a desktop window on libGDX's LWJGL3 backend, with the desktop platform
 * stand-in in place of the phone's services. The setting buticard.prefs names the folder of the
 * saved preferences (an absolute path; without it, libGDX's own .prefs/ in the home folder).
 */
package com.ralleria.buticard;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import desktop.DesktopPlatform;
import game.ButiCardGame;

public class DesktopLauncher {

    public static void main(String[] args) {
        new Lwjgl3Application(create(), configuration());
    }

    /** The game as the launcher joins it to the desktop platform. */
    public static ButiCardGame create() {
        DesktopPlatform platform = new DesktopPlatform();
        ButiCardGame.setPlatform(platform);
        ButiCardGame game = new ButiCardGame(null);
        game.setSettings(platform);
        return game;
    }

    public static Lwjgl3ApplicationConfiguration configuration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("ButiCard");
        config.setWindowedMode(960, 640);
        if (System.getProperty("buticard.prefs") != null) {
            config.setPreferencesConfig(System.getProperty("buticard.prefs"), Files.FileType.Absolute);
        }
        return config;
    }
}
