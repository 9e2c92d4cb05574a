package com.ralleria.buticard;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;

import game.ButiCardGame;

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
    public void tap(int x, int y) throws Exception {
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
