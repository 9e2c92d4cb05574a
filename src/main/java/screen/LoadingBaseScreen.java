/*
 * A BaseScreen shown while the assets load. create() builds it the first time it is shown, and
 * the minimum load time is how long the subclass keeps it up at least.
 */
package screen;

import base.BaseScreen;
import game.GameApp;

public abstract class LoadingBaseScreen extends BaseScreen {
    private float minLoadTime;
    private boolean created;

    public LoadingBaseScreen(GameApp game, String name) {
        super(game, name);
    }

    public abstract void create();

    @Override
    public void show() {
        super.show();
        if (!created) {
            created = true;
            create();
        }
    }

    public void setMinLoadTime(float seconds) {
        minLoadTime = seconds;
    }

    public float getMinLoadTime() {
        return minLoadTime;
    }
}
