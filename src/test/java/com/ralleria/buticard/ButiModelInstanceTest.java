/*
 * Drives one ButiModelInstance, built on a single-triangle mesh, toward a queued position and
 * rotation. The frame time is averaged at 1/50 s, and the test checks that the card needs exactly
 * ten update steps to arrive. It then checks that the card stays there for later frames and that
 * its transform follows.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;

import app.dialog.GameConfig;
import game.FrameTimeAverager;

public class ButiModelInstanceTest {

    @Test
    public void reachesItsTargetInTheStepsTheGameTimingGivesAndStaysThere() {
        // Loads libGDX's native code, which Mesh and its vertex buffers use.
        GdxNativesLoader.load();
        Mesh mesh = new Mesh(Mesh.VertexDataType.VertexArray, true, 3, 0, VertexAttribute.Position());
        mesh.setVertices(new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0});
        Model model = new Model();
        model.meshes.add(mesh);
        ButiModelInstance card = new ButiModelInstance(model, "1o");

        // frames of 1/50 s at normal speed: 0.2 s of animation is 10 steps
        GameConfig.colorIndex = 3;
        GameConfig.frameTimer = new FrameTimeAverager();
        // Every sample is 0.02 s, so any average the timer takes of them is 0.02 s.
        for (int i = 0; i < 5; i++)
            GameConfig.frameTimer.addSample(0.02f);
        card.setTarget(10f, -20f, 5f, 90f, 0f, -45f, 0.2f);

        card.update(); // takes up the queued target
        // Steps 1 to 9 must each still fall short of x = 10, which proves the card does not arrive
        // early.
        for (int step = 1; step < 10; step++) {
            card.update();
            assertNotEquals("step " + step, 10f, card.dataHolder.getX(), 0f);
        }
        // The first update in this loop is step 10. It and the four after it must find every
        // coordinate exactly on target, with zero tolerance, so the card neither overshoots nor
        // drifts.
        for (int frame = 0; frame < 5; frame++) {
            card.update();
            assertEquals(10f, card.dataHolder.getX(), 0f);
            assertEquals(-20f, card.dataHolder.getY(), 0f);
            assertEquals(5f, card.dataHolder.getZ(), 0f);
            assertEquals(90f, card.dataHolder.getRotX(), 0f);
            assertEquals(0f, card.dataHolder.getRotY(), 0f);
            assertEquals(-45f, card.dataHolder.getRotZ(), 0f);
        }
        // Once the card is there, the holder reports no movement, and the transform's translation
        // matches the held position.
        assertFalse(card.dataHolder.isMoving());
        assertEquals(new Vector3(10f, -20f, 5f), card.transform.getTranslation(new Vector3()));
    }
}
