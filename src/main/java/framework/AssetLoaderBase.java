/*
 * Owns the game's AssetManager and reports assets that fail to load to error(). Subclasses queue
 * their files on it; getManager().update() loads them a step at a time, while load() and
 * startLoading() finish loading whatever is still queued before returning.
 */
package framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;

public class AssetLoaderBase implements AssetErrorListener {
    private final AssetManager manager = new AssetManager();

    public AssetLoaderBase() {
        manager.setErrorListener(this);
    }

    public AssetManager getAssetManager() {
        return manager;
    }

    public AssetManager getManager() {
        return manager;
    }

    public void load() {
        manager.finishLoading();
    }

    public void startLoading() {
        load();
    }

    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        Gdx.app.error("AssetLoaderBase", "could not load " + asset.fileName, throwable);
    }
}
