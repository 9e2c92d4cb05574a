/*
 * Animates a 3D model instance by moving its position and X/Y/Z rotation toward queued keyframes,
 * one fixed step per frame. setTarget converts a duration to a step count and appends a keyframe
 * through addKeyframe, which precomputes per-axis step sizes. update, called once per frame,
 * promotes the oldest keyframe into the active animation with popKeyframe, advances all six
 * values, and rebuilds the transform matrix. All animation state lives in the serializable
 * dataHolder. updateVertices then copies the first mesh's vertices with positions transformed by
 * that matrix.
 */
package com.ralleria.buticard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

import java.io.Serializable;
import java.util.ArrayList;

import app.dialog.GameConfig;

public class ButiModelInstance extends ModelInstance {
    /**
     * Scratch copy of the first mesh's vertex data, filled by updateVertices with positions in
     * transformed space.
     */
    public float vertices[];
    public short indices[];

    /**
     * Position, rotation, active segment and keyframe queue; update and addKeyframe read and write
     * only this state.
     */
    public ButiModelInstanceDades dataHolder;

    /**
     * The five values below are cached from the first mesh, with byte sizes converted to float
     * counts for Mesh.transform.
     */
    private final VertexAttribute positionAttribute;
    private final int positionOffset;
    private final int vertexSize;
    private final int numComponents;
    private final int numVertices;

    /**
     * Serializable animation state kept apart from the model. Java serialization also needs every
     * object stored in animation and keyframes to be serializable.
     */
    public static class ButiModelInstanceDades implements Serializable {

        private static final long serialVersionUID = -7983255755185143139L;
        private String name;
        private float x;
        private float y;
        private float z;
        private float rotationX;
        private float rotationY;
        private float rotationZ;
        /**
         * Segment being played: target values plus the per-frame step magnitude for each axis.
         */
        private AnimacioParametres animation;
        /**
         * FIFO queue of AnimacioParametres: addKeyframe appends at the end and popKeyframe removes
         * index 0.
         */
        private ArrayList keyframes;
        /**
         * True while update is stepping toward the active segment; it stays false until a queued
         * keyframe is promoted.
         */
        private boolean animating;

        public ButiModelInstanceDades(float x, float y, float z, float rotationX, float rotationY, float rotationZ, AnimacioParametres animation, ArrayList keyframes, boolean animating) {
            super();
            this.x = x;
            this.y = y;
            this.z = z;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
            this.animation = animation;
            this.keyframes = keyframes;
            this.animating = animating;
        }

        public AnimacioParametres getAnimation() {
            return animation;
        }

        public float getRotationX() {
            return rotationX;
        }

        public float getRotationY() {
            return rotationY;
        }

        public float getRotationZ() {
            return rotationZ;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }

        public ArrayList getKeyframes() {
            return keyframes;
        }

        public boolean isAnimating() {
            return animating;
        }

        public void setRotationX(float rotationX) {
            this.rotationX = rotationX;
        }

        public void setRotationY(float rotationY) {
            this.rotationY = rotationY;
        }

        public void setRotationZ(float rotationZ) {
            this.rotationZ = rotationZ;
        }


        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setZ(float z) {
            this.z = z;
        }

        // The rotations and the animation flag under the other names the screens use: rot and
        // angle are the rotations, pitch, yaw and roll those about X, Y and Z.
        public float getRotX() { return rotationX; }
        public float getRotY() { return rotationY; }
        public float getRotZ() { return rotationZ; }
        public void setRotX(float rotationX) { this.rotationX = rotationX; }
        public void setRotY(float rotationY) { this.rotationY = rotationY; }
        public void setRotZ(float rotationZ) { this.rotationZ = rotationZ; }
        public float getAngleX() { return rotationX; }
        public float getAngleY() { return rotationY; }
        public float getAngleZ() { return rotationZ; }
        public float getPitch() { return rotationX; }
        public float getYaw() { return rotationY; }
        public float getRoll() { return rotationZ; }
        public void setPitch(float rotationX) { this.rotationX = rotationX; }
        public void setYaw(float rotationY) { this.rotationY = rotationY; }
        public void setRoll(float rotationZ) { this.rotationZ = rotationZ; }
        public boolean isMoving() { return animating; }

        /** Sets the height (y), as when a trump flag is raised over the table. */
        public void setValue(float y) { this.y = y; }
    }

    public ButiModelInstance(Model model, String name) {
        super(model);
        // The instance starts at the origin with no rotation, an empty queue and no animation
        // running.
        dataHolder = new ButiModelInstanceDades(0, 0, 0, 0, 0, 0, new AnimacioParametres(), new ArrayList(), false);
        dataHolder.setName(name);

        // getVertexSize is in bytes, so dividing by 4 gives floats per vertex; e.g. 100 vertices
        // of 32 bytes need 800 floats. A model without meshes throws here.
        vertices = new float[model.meshes.get(0).getNumVertices() * model.meshes.get(0).getVertexSize() / 4];
        indices = new short[model.meshes.get(0).getNumIndices()];

        // libGDX returns null when the mesh has no position attribute, which would make the next
        // line throw.
        positionAttribute = model.meshes.get(0).getVertexAttribute(VertexAttributes.Usage.Position);
        // Byte offset divided by 4 gives the index of the first position float inside each vertex.
        positionOffset = positionAttribute.offset / 4;
        vertexSize = model.meshes.get(0).getVertexSize() / 4;
        numComponents = positionAttribute.numComponents;
        numVertices = model.meshes.get(0).getNumVertices();
    }

    /**
     * Queues a keyframe whose per-frame steps are the absolute distance from the previous
     * keyframe's target divided by passos. With no earlier queued keyframe, the distance is
     * measured from the current values. E.g. x from 0 to 10 with passos 5 gives stepX 2. Steps are
     * magnitudes only; update chooses the direction.
     */
    private void addKeyframe(float x, float y, float z, float rX, float rY, float rZ, float passos) {
        dataHolder.getKeyframes().add(new AnimacioParametres());
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetX = x;
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetY = y;
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetZ = z;
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetRotationX = rX;
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetRotationY = rY;
        ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).targetRotationZ = rZ;
        float ax, ay, az, arX, arY, arZ;
        // Only the newly added entry is in the queue, so the segment starts from the active
        // segment's target while one is playing, otherwise from the current values.
        if (dataHolder.getKeyframes().size() > 1) {
            ax = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetX;
            ay = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetY;
            az = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetZ;
            arX = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetRotationX;
            arY = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetRotationY;
            arZ = ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 2)).targetRotationZ;
        } else if (dataHolder.isAnimating()) {
            ax = dataHolder.getAnimation().targetX;
            ay = dataHolder.getAnimation().targetY;
            az = dataHolder.getAnimation().targetZ;
            arX = dataHolder.getAnimation().targetRotationX;
            arY = dataHolder.getAnimation().targetRotationY;
            arZ = dataHolder.getAnimation().targetRotationZ;
        } else {
            ax = dataHolder.getX();
            ay = dataHolder.getY();
            az = dataHolder.getZ();
            arX = dataHolder.getRotationX();
            arY = dataHolder.getRotationY();
            arZ = dataHolder.getRotationZ();
        }
        // Zero steps would divide by zero, so that case is logged and every step is made
        // infinite, so the segment snaps to its target in one frame.
        if (passos != 0) {
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepX = Math.abs((x - ax)) / passos;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepY = Math.abs((y - ay)) / passos;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepZ = Math.abs((z - az)) / passos;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationX = Math.abs((rX - arX)) / passos;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationY = Math.abs((rY - arY)) / passos;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationZ = Math.abs((rZ - arZ)) / passos;
        } else {
            Gdx.app.error("init_moviment", "passos = 0 !?");
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepX = Float.POSITIVE_INFINITY;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepY = Float.POSITIVE_INFINITY;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepZ = Float.POSITIVE_INFINITY;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationX = Float.POSITIVE_INFINITY;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationY = Float.POSITIVE_INFINITY;
            ((AnimacioParametres) dataHolder.getKeyframes().get(dataHolder.getKeyframes().size() - 1)).stepRotationZ = Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Copies the oldest keyframe's values field by field into the existing animation object, then
     * drops it from the queue. The queue must not be empty, or get(0) throws
     * IndexOutOfBoundsException.
     */
    private void popKeyframe() {
        dataHolder.getAnimation().targetX = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetX;
        dataHolder.getAnimation().targetY = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetY;
        dataHolder.getAnimation().targetZ = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetZ;
        dataHolder.getAnimation().targetRotationX = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetRotationX;
        dataHolder.getAnimation().targetRotationY = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetRotationY;
        dataHolder.getAnimation().targetRotationZ = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).targetRotationZ;
        dataHolder.getAnimation().stepX = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepX;
        dataHolder.getAnimation().stepY = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepY;
        dataHolder.getAnimation().stepZ = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepZ;
        dataHolder.getAnimation().stepRotationX = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepRotationX;
        dataHolder.getAnimation().stepRotationY = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepRotationY;
        dataHolder.getAnimation().stepRotationZ = ((AnimacioParametres) dataHolder.getKeyframes().get(0)).stepRotationZ;
        dataHolder.getKeyframes().remove(0);
    }

    /**
     * The fifth argument (srZ) becomes the X rotation target, srX the Y target and srY the Z
     * target. dur is turned into a step count by GameConfig.timing.toSteps.
     */
    public void setTarget(float sx, float sy, float sz, float srZ, float srX, float srY, float dur) {

        addKeyframe(sx, sy, sz, srZ, srX, srY, GameConfig.timing.toSteps(dur));

    }


    /**
     * Refreshes vertices and indices from the mesh, then transforms only the position floats in
     * that copy; the GPU mesh is left unchanged. Call this after update so the current transform
     * is applied.
     */
    public void updateVertices() {

        model.meshes.get(0).getVertices(vertices);
        model.meshes.get(0).getIndices(indices);
        // Position floats start positionOffset into each vertexSize-float vertex, and all
        // numVertices vertices are transformed from index 0.
        Mesh.transform(transform, vertices, vertexSize, positionOffset, numComponents, 0, numVertices);

    }

    /**
     * Call once per frame. It moves each value one step toward the active target, switches to the
     * next keyframe when every value has arrived, and always rebuilds the transform.
     */
    public void update() {

        if (dataHolder.isAnimating()) {

            // Snaps to the target when it is closer than one step. E.g. x 9, target 10, step 2
            // gives |1| < 2, so x becomes exactly 10. From x 0 the same step gives x 2.
            if (Math.abs((dataHolder.getAnimation().targetX - dataHolder.getX())) < dataHolder.getAnimation().stepX)
                dataHolder.setX(dataHolder.getAnimation().targetX);
            else if (dataHolder.getAnimation().targetX > dataHolder.getX()) {
                dataHolder.setX(dataHolder.getX() + dataHolder.getAnimation().stepX);
            } else {
                dataHolder.setX(dataHolder.getX() - dataHolder.getAnimation().stepX);
            }

            if (Math.abs((dataHolder.getAnimation().targetY - dataHolder.getY())) < dataHolder.getAnimation().stepY)
                dataHolder.setY(dataHolder.getAnimation().targetY);
            else if (dataHolder.getAnimation().targetY > dataHolder.getY()) {
                dataHolder.setY(dataHolder.getY() + dataHolder.getAnimation().stepY);
            } else {
                dataHolder.setY(dataHolder.getY() - dataHolder.getAnimation().stepY);
            }


            if (Math.abs((dataHolder.getAnimation().targetZ - dataHolder.getZ())) < dataHolder.getAnimation().stepZ)
                dataHolder.setZ(dataHolder.getAnimation().targetZ);
            else if (dataHolder.getAnimation().targetZ > dataHolder.getZ()) {
                dataHolder.setZ(dataHolder.getZ() + dataHolder.getAnimation().stepZ);
            } else {
                dataHolder.setZ(dataHolder.getZ() - dataHolder.getAnimation().stepZ);
            }

            if (Math.abs((dataHolder.getAnimation().targetRotationX - dataHolder.getRotationX())) < dataHolder.getAnimation().stepRotationX)
                dataHolder.setRotationX(dataHolder.getAnimation().targetRotationX);
            else if (dataHolder.getAnimation().targetRotationX > dataHolder.getRotationX()) {
                dataHolder.setRotationX(dataHolder.getRotationX() + dataHolder.getAnimation().stepRotationX);
            } else {
                dataHolder.setRotationX(dataHolder.getRotationX() - dataHolder.getAnimation().stepRotationX);
            }

            if (Math.abs((dataHolder.getAnimation().targetRotationY - dataHolder.getRotationY())) < dataHolder.getAnimation().stepRotationY)
                dataHolder.setRotationY(dataHolder.getAnimation().targetRotationY);
            else if (dataHolder.getAnimation().targetRotationY > dataHolder.getRotationY()) {
                dataHolder.setRotationY(dataHolder.getRotationY() + dataHolder.getAnimation().stepRotationY);
            } else {
                dataHolder.setRotationY(dataHolder.getRotationY() - dataHolder.getAnimation().stepRotationY);
            }

            if (Math.abs((dataHolder.getAnimation().targetRotationZ - dataHolder.getRotationZ())) < dataHolder.getAnimation().stepRotationZ)
                dataHolder.setRotationZ(dataHolder.getAnimation().targetRotationZ);
            else if (dataHolder.getAnimation().targetRotationZ > dataHolder.getRotationZ()) {
                dataHolder.setRotationZ(dataHolder.getRotationZ() + dataHolder.getAnimation().stepRotationZ);
            } else {
                dataHolder.setRotationZ(dataHolder.getRotationZ() - dataHolder.getAnimation().stepRotationZ);
            }

            // Exact float equality works here because the snap above assigns the target value
            // itself.
            if (dataHolder.getX() == dataHolder.getAnimation().targetX && dataHolder.getY() == dataHolder.getAnimation().targetY && dataHolder.getZ() == dataHolder.getAnimation().targetZ
                    && dataHolder.getRotationX() == dataHolder.getAnimation().targetRotationX && dataHolder.getRotationY() == dataHolder.getAnimation().targetRotationY && dataHolder.getRotationZ() == dataHolder.getAnimation().targetRotationZ) {
                if (dataHolder.getKeyframes().size() != 0) {
                    popKeyframe();
                } else {
                    dataHolder.setAnimating(false);
                }
            }
        } else {
            // An idle instance only picks up the next keyframe on this call; movement toward it
            // begins on the following update.
            if (dataHolder.getKeyframes().size() != 0) {
                popKeyframe();
                dataHolder.setAnimating(true);
            }
        }
        // The matrix is rebuilt from identity every frame, so no rounding drift builds up between
        // calls.
        transform.idt();
        // Applied in X, Y, Z order, so vertices are rotated about Z first, then Y, then X; each
        // angle is in degrees.
        transform.rotate(1, 0, 0, dataHolder.getRotationX());
        transform.rotate(0, 1, 0, dataHolder.getRotationY());
        transform.rotate(0, 0, 1, dataHolder.getRotationZ());
        // trn adds to the translation column directly, so the position is applied in world space
        // and is not rotated.
        transform.trn(dataHolder.getX(), dataHolder.getY(), dataHolder.getZ());


    }


}
