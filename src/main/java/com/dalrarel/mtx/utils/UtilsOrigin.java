/*
 * Converts named anchor presets into libGDX actor origins, in local coordinates where (0, 0) is
 * the bottom-left corner. Both public methods delegate to one private switch that reads the
 * actor's width and height at call time. The origin is therefore a snapshot: resizing the actor
 * later leaves it unchanged until a preset is applied again. An actor that has not been sized yet
 * gets (0, 0) for every preset.
 */
package com.dalrarel.mtx.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Utility class to set origin for Actors (like button).
 * <p>
 * In libGDX, origins are expressed as local coordinates relative to the actor:
 * <ul>
 *     <li>(0, 0) = bottom-left of the actor</li>
 *     <li>(width, height) = top-right of the actor</li>
 * </ul>
 *
 * <p>This utility provides a set of preset origin anchors (e.g., {@code TOP_LEFT},
 * {@code BOTTOM_RIGHT}, {@code CENTER}) that are translated into these local coordinates.
 *
 * <p>Example:
 * <pre>{@code
 * Button btn = new Button(myStyle);
 * UtilsOrigin.setOrigin(btn, UtilsOrigin.Origin.TOP_LEFT);
 * }</pre>
 */
public abstract class UtilsOrigin {
    /**
     * Preset anchor points that define a logical origin for an {@link com.badlogic.gdx.scenes.scene2d.Actor}
     * within its own bounds.
     */
    public enum Origin {
        /** Center of the actor. */
        CENTER,
        /** Top-left corner of the actor. */
        TOP_LEFT,
        /** Top-right corner of the actor. */
        TOP_RIGHT,
        /** Bottom-left corner of the actor. */
        BOTTOM_LEFT,
        /** Bottom-right corner of the actor. */
        BOTTOM_RIGHT,
        /** Left-center of the actor. */
        LEFT_CENTER,
        /** Top-center of the actor. */
        TOP_CENTER,
        /** Bottom-center of the actor. */
        BOTTOM_CENTER,
        /** Right-center of the actor. */
        RIGHT_CENTER
    }

    /**
     * Applies a single origin anchor to the given actor.
     *
     * @param actor  The actor whose origin will be set.
     * @param origin The desired origin preset (e.g., CENTER, TOP_LEFT).
     */
    public static void setOrigin(Actor actor, Origin origin) {
        applyOriginPreset(actor, origin);
    }

    /**
     * Applies a single origin anchor to multiple actors.
     *
     * @param origin The origin preset to set for all actors.
     * @param actors Varargs of actors whose origin will be set.
     */
    public static void setOrigins(Origin origin, Actor... actors) {
        // Each actor is sized on its own, so actors of different sizes sharing one preset can get
        // different origin values.
        for (Actor actor : actors) applyOriginPreset(actor, origin);
    }

    /**
     * Sets the origin of the actor based on the selected origin preset,
     * automatically adjusting for the actor's current width and height.
     */
    private static void applyOriginPreset(Actor actor, Origin origin) {

        // A null origin makes this switch throw NullPointerException before any branch runs or the
        // actor is touched.
        switch (origin) {
            // Width and height are floats, so halves stay exact: a 25×40 actor gets origin (12.5,
            // 20).
            case CENTER -> actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
            // Y grows upward from the bottom edge, so every top preset uses the full height rather
            // than zero.
            case TOP_LEFT -> actor.setOrigin(0, actor.getHeight());
            case TOP_RIGHT -> actor.setOrigin(actor.getWidth(), actor.getHeight());
            case BOTTOM_LEFT -> actor.setOrigin(0, 0);
            // For a 100×40 actor this gives (100, 0).
            case BOTTOM_RIGHT -> actor.setOrigin(actor.getWidth(), 0);
            case LEFT_CENTER -> actor.setOrigin(0, actor.getHeight() / 2);
            case TOP_CENTER -> actor.setOrigin(actor.getWidth() / 2, actor.getHeight());
            case BOTTOM_CENTER -> actor.setOrigin(actor.getWidth() / 2, 0);
            case RIGHT_CENTER -> actor.setOrigin(actor.getWidth(), actor.getHeight() / 2);
            default -> actor.setOrigin(actor.getOriginX(), actor.getOriginY()); // Keep existing values if unknown
        }
    }
}
