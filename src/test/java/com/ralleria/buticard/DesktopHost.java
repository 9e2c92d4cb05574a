package com.ralleria.buticard;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import java.util.function.Predicate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;

import base.BaseScreen;
import com.ralleria.buticard.screens.MenuScreen;
import game.ButiCardGame;
import widgets.BarWidget;

/**
 * The game started as DesktopLauncher starts it, on the LWJGL3 backend (under Xvfb), in a thread
 * of its own, with its preferences in a new folder. Tests act on the render thread through call.
 */
public final class DesktopHost {
    public final ButiCardGame game;

    private DesktopHost(ButiCardGame game) {
        this.game = game;
    }

    public static DesktopHost start() throws Exception {
        System.setProperty("buticard.prefs", Files.createTempDirectory("prefs").toString() + "/");
        ButiCardGame game = DesktopLauncher.create();
        Thread thread = new Thread(() -> new Lwjgl3Application(game, DesktopLauncher.configuration()), "game");
        thread.setDaemon(true);
        thread.start();
        for (int i = 0; i < 200 && Gdx.app == null; i++) {
            Thread.sleep(50);
        }
        DesktopHost host = new DesktopHost(game);
        host.waitFor(() -> game.getScreen() != null, 20);
        return host;
    }

    /** Runs the task on the render thread between two frames and gives its result. */
    public <T> T call(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    public void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    public Screen screen() throws Exception {
        return call(game::getScreen);
    }

    /** Waits for the main menu, its buttons shown and still. */
    public MenuScreen menu() throws Exception {
        waitFor(() -> game.getScreen() instanceof MenuScreen && ((MenuScreen) game.getScreen()).exitButton != null
                && ((MenuScreen) game.getScreen()).exitButton.getStage() != null && !((MenuScreen) game.getScreen()).exitButton.hasActions(), 30);
        return (MenuScreen) screen();
    }

    /** Taps the middle of the actor as a finger does, through its stage. */
    public void tap(Actor actor) throws Exception {
        run(() -> {
            Stage stage = actor.getStage();
            Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            stage.touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
            stage.touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        });
    }

    /** Taps the window at x, y (pixels from its top left) as a finger does, through the screen's input processor. */
    public void tap(int x, int y) throws Exception {
        run(() -> {
            Gdx.input.setCursorPosition(x, y);
            Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
        });
    }

    /** The first actor of the current screen, at any depth, that matches. */
    public Actor find(Predicate<Actor> match) throws Exception {
        return call(() -> find(((BaseScreen) game.getScreen()).getStage().getRoot(), match));
    }

    private static Actor find(Group group, Predicate<Actor> match) {
        for (Actor actor : group.getChildren()) {
            Actor found = match.test(actor) ? actor : actor instanceof Group ? find((Group) actor, match) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** Matches a widget that shows the atlas region of that name. */
    public static Predicate<Actor> region(String name) {
        return actor -> actor instanceof BarWidget && ((BarWidget) actor).getRegion() instanceof AtlasRegion
                && ((AtlasRegion) ((BarWidget) actor).getRegion()).name.equals(name);
    }

    /** Matches a label that shows the text. */
    public static Predicate<Actor> label(String text) {
        return actor -> actor instanceof Label && ((Label) actor).textEquals(text);
    }

    /** The texts of the current screen's labels, in stage order, each after a '|'. */
    public String texts() throws Exception {
        StringBuilder texts = new StringBuilder();
        find(actor -> {
            if (actor instanceof Label)
                texts.append('|').append(((Label) actor).getText());
            return false;
        });
        return texts.append('|').toString();
    }

    /** Waits, frame by frame, until the condition holds on the render thread. */
    public void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** A click of the left mouse button at x, y of the window, handed in as GLFW hands one in. */
    public void click(int x, int y) throws Exception {
        call(() -> {
            long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWCursorPosCallbackI) callback("cursorPosCallback")).invoke(window, x, y);
            GLFWMouseButtonCallbackI button = (GLFWMouseButtonCallbackI) callback("mouseButtonCallback");
            button.invoke(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
            button.invoke(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
            return null;
        });
    }

    private static Object callback(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Gdx.input.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Gdx.input);
    }
}
