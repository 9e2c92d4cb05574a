/*
 * The screen and world sizes, set once by init() when the game starts. The screens read the width
 * and the top edge under several names. init() also sets the UI scale in GameConfig: the world's
 * size against the 960x640 layout the screens were drawn for.
 */
package display;

import app.dialog.GameConfig;
import app.dialog.Globals;

public final class ScreenSize {
    public static float WORLD_WIDTH, WORLD_HEIGHT, WORLD_TARGET_WIDTH, WORLD_TARGET_HEIGHT;
    /** Screen width in pixels. */
    public static float width, screenWidth;
    /** Screen height in pixels, which is also the y of the top edge. */
    public static float height, screenHeight, worldHeight, visibleHeight, top, topEdge, topY, screenTop;

    private ScreenSize() {
    }

    public static void init(float screenW, float screenH, float worldW, float worldH, float targetW, float targetH) {
        width = screenWidth = screenW;
        height = screenHeight = visibleHeight = top = topEdge = topY = screenTop = screenH;
        WORLD_WIDTH = worldW;
        WORLD_HEIGHT = worldHeight = worldH;
        WORLD_TARGET_WIDTH = targetW;
        WORLD_TARGET_HEIGHT = targetH;
        GameConfig.posxRatio = worldW / targetW;
        GameConfig.posyRatio = GameConfig.spacingScale = GameConfig.verticalScale = worldH / targetH;
        // the smaller ratio keeps a layout made for the target size inside the screen
        GameConfig.sizeRatio = GameConfig.scale = GameConfig.uiScale = GameConfig.scaleFactor = Globals.scale
                = Math.min(GameConfig.posxRatio, GameConfig.posyRatio);
    }
}
