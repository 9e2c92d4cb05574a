/*
 * A button drawn as one texture region; clicks come through the listeners the screens add. The
 * region is swapped under any of the names the screens use.
 */
package widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ButtonImage extends BarWidget {

    public ButtonImage(float width, float height, TextureRegion region, boolean dip) {
        super(width, height, dip);
        setRegion(region, true);
    }

    public void setTextureRegion(TextureRegion region, boolean keepSize) {
        setRegion(region, keepSize);
    }

    public void setTexture(TextureRegion region, boolean keepSize) {
        setRegion(region, keepSize);
    }
}
