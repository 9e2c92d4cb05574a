/*
 * Scale animations for menu actors. Each takes a group and a flag: when the flag is set and the
 * group is given, the actor is removed from that group once the animation ends.
 */
package effects;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class Animations {
    private Animations() {
    }

    private static void run(Actor actor, Action animation, Group group, boolean remove) {
        if (remove && group != null)
            actor.addAction(Actions.sequence(animation, Actions.removeActor()));
        else
            actor.addAction(animation);
    }

    /** Scales the actor to (scaleX, scaleY) over duration seconds. */
    public static void scaleTo(Actor actor, float scaleX, float scaleY, float duration, Group group, boolean remove) {
        run(actor, Actions.scaleTo(scaleX, scaleY, duration), group, remove);
    }

    /** Grows the actor to (scaleX, scaleY) and back to its size: a pop as it appears. */
    public static void popIn(Actor actor, float scaleX, float scaleY, float duration, Group group, boolean remove) {
        run(actor, Actions.sequence(Actions.scaleTo(scaleX, scaleY, duration), Actions.scaleTo(1f, 1f, duration)), group, remove);
    }

    /**
     * Grows the actor to (scaleX, scaleY) while it rocks by angle degrees to each side, then
     * returns it to its size and to the rotation originalAngle.
     */
    public static void pulse(Actor actor, float scaleX, float scaleY, float angle, float originalAngle, float duration, Group group, boolean remove) {
        run(actor, Actions.sequence(
                Actions.parallel(Actions.scaleTo(scaleX, scaleY, duration), Actions.rotateTo(originalAngle + angle, duration)),
                Actions.rotateTo(originalAngle - angle, duration),
                Actions.parallel(Actions.scaleTo(1f, 1f, duration), Actions.rotateTo(originalAngle, duration))), group, remove);
    }
}
