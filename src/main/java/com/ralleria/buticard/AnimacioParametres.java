/*
 * One segment of a ButiModelInstance animation: the position and rotation it moves to, and how
 * far each of them moves per step.
 */
package com.ralleria.buticard;

import java.io.Serializable;

public class AnimacioParametres implements Serializable {
    private static final long serialVersionUID = 1L;

    public float targetX, targetY, targetZ, targetRotationX, targetRotationY, targetRotationZ;
    public float stepX, stepY, stepZ, stepRotationX, stepRotationY, stepRotationZ;
}
