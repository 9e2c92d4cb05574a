/*
 * Short scene2d effects on actors: a bump when a button is pressed, fading in and out, and a
 * reset that stops them. The screens call each under several names.
 */
package effects;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class Effects {
    private static final float PRESS_SCALE = 0.9f, PRESS_TIME = 0.08f, FADE_TIME = 0.4f;

    private Effects() {
    }

    /** Shrinks the actor a little and brings it back, about its origin. */
    public static void pressEffect(Actor actor) {
        actor.addAction(Actions.sequence(Actions.scaleTo(PRESS_SCALE, PRESS_SCALE, PRESS_TIME), Actions.scaleTo(1f, 1f, PRESS_TIME)));
    }

    public static void applyPressEffect(Actor actor) {
        pressEffect(actor);
    }

    public static void pressFeedback(Actor actor) {
        pressEffect(actor);
    }

    public static void pulse(Actor actor) {
        pressEffect(actor);
    }

    /** Fades the actor in from transparent. */
    public static void fadeIn(Actor actor) {
        actor.clearActions();
        actor.getColor().a = 0f;
        actor.addAction(Actions.fadeIn(FADE_TIME));
    }

    public static void animate(Actor actor) {
        fadeIn(actor);
    }

    public static void animateIn(Actor actor) {
        fadeIn(actor);
    }

    public static void applyEffect(Actor actor) {
        fadeIn(actor);
    }

    public static void fadeOut(Actor actor) {
        actor.clearActions();
        actor.addAction(Actions.fadeOut(FADE_TIME));
    }

    /** Stops any effect and leaves the actor opaque at its normal size. */
    public static void reset(Actor actor) {
        actor.clearActions();
        actor.getColor().a = 1f;
        actor.setScale(1f);
    }

    public static void resetEffects(Actor actor) {
        reset(actor);
    }
}
