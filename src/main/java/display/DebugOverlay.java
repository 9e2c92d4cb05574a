/*
 * Switches debug logging on; off leaves the log level to the game.
 */
package display;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public final class DebugOverlay {
    private DebugOverlay() {
    }

    public static void setEnabled(boolean on) {
        if (on)
            Gdx.app.setLogLevel(Application.LOG_DEBUG);
    }
}
