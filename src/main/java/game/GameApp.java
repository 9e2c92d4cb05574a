/*
 * The libGDX Game every screen belongs to. create() sets up the screen size and settings, queues
 * the assets and shows the first screen, in that order; the subclass says how. It holds the asset
 * loader, the game services and hands out the audio player, and runAction plays an action on a
 * screen's stage before moving on to the next screen.
 */
package game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.dialog.GameConfig;
import audio.AudioPlayer;
import base.BaseScreen;
import framework.AssetLoaderBase;
import services.GameServices;

public abstract class GameApp extends Game {
    private AssetLoaderBase assets;
    private GameServices services;

    public abstract void setUpAppSettings();

    public abstract void setUpAssets();

    public abstract void showFirstScreen();

    @Override
    public void create() {
        setUpAppSettings();
        setUpAssets();
        showFirstScreen();
    }

    /** GameConfig.preloader gets the same services. */
    public void setGameServices(GameServices services) {
        this.services = GameConfig.preloader = services;
    }

    public GameServices getServices() {
        return services;
    }

    public void setAssets(AssetLoaderBase assets) {
        this.assets = assets;
    }

    public AssetLoaderBase getAssets() {
        return assets;
    }

    public AssetLoaderBase getLoader() {
        return assets;
    }

    public AssetManager getAssetManager() {
        return assets.getAssetManager();
    }

    public AudioPlayer getAudio() {
        return GameConfig.audio;
    }

    /**
     * Plays action on the current screen's stage; once it ends, shows next (unless it is the
     * current screen) with nextAction on its stage, and disposes of the current screen if asked.
     */
    public void runAction(final BaseScreen current, Action action, final BaseScreen next, final Action nextAction, final boolean dispose) {
        current.getStage().addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (next != current) {
                    setScreen(next);
                    if (nextAction != null)
                        next.getStage().addAction(nextAction);
                }
                if (dispose)
                    current.dispose();
            }
        })));
    }
}
