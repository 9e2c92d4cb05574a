/*
 * Game entry point built on GameApp, which receives the GameServices in its constructor. Its
 * overrides set up the screen size and logging, write audio defaults on first launch, load all
 * assets and open the LoadingScreen. Static fields hold the PlatformServices and
 * NotificationSender, so other code can reach them without a reference to this object.
 */
package game;

import com.ralleria.buticard.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;

import audio.AudioPlayer;
import audio.AudioSettings;
import display.DebugOverlay;
import display.ScreenSize;
import app.assets.AssetLoader;
import app.dialog.GameConfig;
import notifications.NotificationSender;
import services.GameServices;
import services.OfflineGameServices;

public class ButiCardGame extends GameApp {
    public static NotificationSender settings;
    protected static PlatformServices platform;

    /** Without services from the host, the game runs with the offline stand-in. */
    public ButiCardGame(GameServices gsis) {
        setGameServices(gsis != null ? gsis : new OfflineGameServices());
    }

    public static PlatformServices getPlatform() {
        return platform;
    }

    /** The platform, under the name the online match screen asks for it by. */
    public static PlatformServices getInstance() {
        return platform;
    }

    public static void setPlatform(PlatformServices platformservices) {
        platform = platformservices;
    }

    @Override
    public void setUpAppSettings() {
        ScreenSize.init(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 960.0f, 640.0f);
        DebugOverlay.setEnabled(false);
        Gdx.app.setLogLevel(1);
        // The defaults are written only on the first run. On later runs the stored sound, music
        // and vibration choices are left as they are.
        if (AudioSettings.isFirstLaunchDone()) {
            Gdx.app.log("MainButiCard/setUpAppSettings", "first lunch done");
        } else {
            Gdx.app.log("MainButiCard/setUpAppSettings", "first lunch");
            AudioSettings.setFirstLaunchDone(true);
            AudioSettings.setSoundEnabled(true);
            AudioSettings.setMusicEnabled(true);
            AudioSettings.setVibrationEnabled(true);
        }
    }

    @Override
    public void setUpAssets() {
        AssetLoader assetLoader = new AssetLoader();
        // Every asset is loaded before the loader is handed to setAssets.
        assetLoader.loadAll();
        setAssets(assetLoader);
    }

    @Override
    public void showFirstScreen() {
        setScreen(new LoadingScreen(this, "Loading Screen"));
    }

    @Override
    public void create() {
        super.create();
        // This runs after super.create() returns, so the AudioPlayer is created once the base
        // class setup has finished.
        GameConfig.audio = new AudioPlayer();
    }

    /**
     * This instance method writes a static field, so the last call wins for every instance.
     */
    public void setSettings(NotificationSender notificationsender) {
        settings = notificationsender;
    }
}
