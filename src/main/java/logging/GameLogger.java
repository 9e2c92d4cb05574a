/*
 * The game's log, tagged "ButiCard", through libGDX's application log.
 */
package logging;

import com.badlogic.gdx.Gdx;

/**
 * Static helpers that send every message under the one tag through Gdx.app, so Gdx.app must be set
 * before any of them is called.
 */
public final class GameLogger {
    private static final String TAG = "ButiCard";

    private GameLogger() {
    }

    public static void info(String message) {
        Gdx.app.log(TAG, message);
    }

    public static void log(String message) {
        Gdx.app.log(TAG, message);
    }

    /**
     * Per libGDX, a debug line shows only when the application's log level lets debug output
     * through.
     */
    public static void debug(String message) {
        Gdx.app.debug(TAG, message);
    }

    /**
     * There is no separate warning level here: a warning goes out at error level, marked by its
     * "WARN " prefix.
     */
    public static void warn(String message) {
        Gdx.app.error(TAG, "WARN " + message);
    }

    public static void error(String message) {
        Gdx.app.error(TAG, message);
    }
}
