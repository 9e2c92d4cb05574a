/*
 * A screen with a scene2d Stage, which gets the input from the moment the screen is built. It
 * has a name, counts the seconds it has been rendered, clears the screen to its colour, draws an
 * optional background over the whole screen and then the stage. The back key (Escape on the
 * desktop) calls the screen's back hook, found under the names the screens override;
 * setBackEnabled also keeps Android from closing the app on that key. The game, the stage and the
 * asset manager are handed out under the several names the screens use.
 */
package base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Method;

import game.GameApp;

public class BaseScreen implements Screen {
    private final GameApp game;
    private final String name;
    private final Stage stage;
    private float elapsedTime;
    private final Color clearColor = new Color(0f, 0f, 0f, 1f);
    private boolean clearScreen = true, zBuffer, blending;
    private TextureRegion background;
    private boolean backgroundEnabled;

    public BaseScreen(GameApp game, String name) {
        this.game = game;
        this.name = name;
        stage = new Stage();
        stage.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    backKey();
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(stage);
    }

    public String getName() {
        return name;
    }

    public GameApp getGame() {
        return game;
    }

    public GameApp game() {
        return game;
    }

    public GameApp app() {
        return game;
    }

    public Stage getStage() {
        return stage;
    }

    public Stage stage() {
        return stage;
    }

    public AssetManager getAssets() {
        return game.getAssetManager();
    }

    public AssetManager getAssetManager() {
        return game.getAssetManager();
    }

    public AssetManager assets() {
        return game.getAssetManager();
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public float getTimeShown() {
        return elapsedTime;
    }

    public void setInputEnabled(boolean enabled) {
        Gdx.input.setInputProcessor(enabled ? stage : null);
    }

    public void setBackEnabled(boolean enabled) {
        Gdx.input.setCatchKey(Input.Keys.BACK, enabled);
    }

    public void setCatchBackKey(boolean enabled) {
        setBackEnabled(enabled);
    }

    /**
     * The back key hook goes by several names: the key calls the first of them, in this order,
     * that the screen overrides. Each is a no-op here.
     */
    private static final String[] BACK_HOOKS = {"onBackKey", "onBackPressed", "keyBackPressed", "onBack", "returnToMenu", "update", "returnToRoom"};

    private void backKey() {
        for (String hook : BACK_HOOKS) {
            try {
                Method method = getClass().getMethod(hook);
                if (method.getDeclaringClass() != BaseScreen.class) {
                    method.invoke(this);
                    return;
                }
            } catch (ReflectiveOperationException e) {
                throw new GdxRuntimeException(e);
            }
        }
    }

    public void onBackKey() {
    }

    public void onBackPressed() {
    }

    public void keyBackPressed() {
    }

    public void onBack() {
    }

    public void returnToMenu() {
    }

    public void update() {
    }

    public void returnToRoom() {
    }

    /** Builds the screen's widgets, for screens that build them here. */
    public void createUi() {
    }

    public void setBackground(TextureRegion region) {
        background = region;
        backgroundEnabled = true;
    }

    public void setBackgroundRegion(TextureRegion region) {
        setBackground(region);
    }

    public void setBackgroundTexture(TextureRegion region) {
        setBackground(region);
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor.set(r, g, b, a);
    }

    public void clearColor(float r, float g, float b, float a) {
        setClearColor(r, g, b, a);
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        setClearColor(r, g, b, a);
    }

    public void setClearScreen(boolean clear) {
        clearScreen = clear;
    }

    /** Also clears the depth buffer each frame, for screens that draw 3D models. */
    public void enableZBuffer(boolean enabled) {
        zBuffer = enabled;
    }

    public void enableBlending(boolean enabled) {
        blending = enabled;
    }

    @Override
    public void render(float delta) {
        elapsedTime += delta;
        if (clearScreen) {
            Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | (zBuffer ? GL20.GL_DEPTH_BUFFER_BIT : 0));
        }
        if (blending)
            Gdx.gl.glEnable(GL20.GL_BLEND);
        if (backgroundEnabled && background != null) {
            stage.getViewport().apply();
            Batch batch = stage.getBatch();
            batch.setProjectionMatrix(stage.getCamera().combined);
            batch.begin();
            batch.draw(background, 0f, 0f, stage.getWidth(), stage.getHeight());
            batch.end();
        }
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
