/*
 * The small and medium UI fonts, under the names the statistics screen reads them by.
 * AssetLoader.loadFonts sets them with its fontSmall and fontMedium.
 */
package fonts;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public final class Fonts {
    public static BitmapFont small, medium;

    private Fonts() {
    }
}
