/*
 * A ButtonImage used as a small icon button in the online match screen.
 */
package widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import widgets.ButtonImage;

public class IconButton extends ButtonImage {
    public IconButton(float width, float height, TextureRegion region, boolean dip) {
        super(width, height, region, dip);
    }
}
