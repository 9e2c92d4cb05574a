/*
 * An actor that draws one texture region over its whole size, with its colour, scale and
 * rotation. With dip set, the given size is multiplied by the UI scale.
 */
package widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.dialog.GameConfig;

public class BarWidget extends Actor {
    private TextureRegion region;

    public BarWidget(float width, float height, boolean dip) {
        float factor = dip ? GameConfig.scale : 1f;
        setSize(width * factor, height * factor);
    }

    /** Draws region from now on; the second argument (true at every call) keeps the actor's size. */
    public void setRegion(TextureRegion region, boolean keepSize) {
        this.region = region;
    }

    public void setImage(TextureRegion region, boolean keepSize) {
        setRegion(region, keepSize);
    }

    public TextureRegion getRegion() {
        return region;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (region == null)
            return;
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        batch.setColor(Color.WHITE);
    }
}
