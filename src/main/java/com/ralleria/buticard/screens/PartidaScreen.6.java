/*
 * Handles taps on the 3D card table during a game screen. Each handler casts a pick ray from the
 * current touch point and runs it against the triangles of candidate card models. The nearest hit
 * is recorded in the shared PartidaScreenDades object through its status, player label or last
 * play. The chosen cards are then given animation targets through setTarget, using offsets from
 * each card's dataHolder position and rotation. Every handler does nothing unless
 * gestureListener.tapReady is set and data is not blocked, and the pile handlers expect the
 * relevant pile to hold at least four card labels. addElapsedTime feeds the scaled frame time into
 * the same data object.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import app.dialog.GameConfig;
import ui.ButtonImage;
import base.BaseScreen;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class PartidaScreen extends BaseScreen implements InputProcessor
{

    /**
     * Raw map from a card label (String) to its ButiModelInstance, so every read needs a cast.
     * Each label taken from the discard pile, the won pile or the hand is expected to have an
     * entry here; a missing one yields null and the next call on it fails.
     */
    public HashMap cardInstances = new HashMap<>();
    /**
     * Raw map from a fixed name to a non-card model. handlePilotPick looks up "pissarra3" on every
     * accepted tap, so that entry must exist before taps are handled.
     */
    public HashMap namedInstances = new HashMap<>();



    private PerspectiveCamera camera;

    private BitmapFont font;
    private TextureAtlas atlas;
    private ButtonImage buttonActorS;
    private ButtonImage buttonActorX;
    private ButtonImage bastoButton;
    private TextureRegion backgroundRegion;

    private Texture avatarTexture, backgroundTexture2, avatarTexture2, tableTexture, tableTexture2;
    public PartidaScreenDades data;
    private Sound clickSound;






    /**
     * Built as a copy of Color.RED, so changing this instance leaves the library's shared RED
     * constant alone; being static, every screen instance shares this one copy.
     */
    private static Color alertColor = new Color(Color.RED);
    /**
     * Scratch output for every ray test, shared by all instances. Each successful
     * intersectRayTriangles call overwrites it, and the distance is read right after, so its value
     * only means something between those two lines.
     */
    private static Vector3 hitPoint = new Vector3();
    private FrameBuffer frameBuffer = null;
    private GestureHandler gestureListener;
    private TextureAttribute attrBottom, attrContrada, attrRecontrada;

    /**
     * Finds the nearest tapped object among four candidates: the top of the discard pile, the top
     * of the won pile, every card in hand list 2, and the "pissarra3" model. It records the winner
     * in data's status and player label, then acts on that status: it lowers pissarra3, fans out
     * the last four cards of a pile, or nudges a hand card. Candidates are tested in that order,
     * and a later one replaces an earlier one only when its hit is strictly closer.
     */
    private void handlePilotPick() {
// handle pilot pick
        if(gestureListener.tapReady && data.isBlocked()==false){  // continue only if gesture valid and allowed
            // Marked as started as soon as a tap is accepted, even if the ray then misses every
            // model.
            data.setStarted(true);
            // The viewport is the whole screen (origin 0,0 with the full graphics width and
            // height), so raw touch coordinates map straight onto the camera.
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null){

                // Running nearest distance. Starting at Float.MAX_VALUE means the first hit always
                // wins; a later hit must be strictly smaller, so on a tie the earlier candidate is
                // kept.
                float minDist= Float.MAX_VALUE;
                int pileSize=0;
                pileSize=data.getDiscardCards().size();
                // An empty pile is skipped. Otherwise only its last label, the top card, is
                // hit-tested here.
                if(pileSize!=0){
                    String playerLabel=(String) data.getDiscardCards().get(pileSize-1);
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // Runs before the intersection test, which reads this instance's vertices and
                    // indices arrays.
                    currentModelTarget.updateVertices();
                    // The mesh vertex size is in bytes; dividing by 4 gives floats per vertex,
                    // which is the stride intersectRayTriangles expects. For example, 32 bytes
                    // gives a stride of 8 floats.
                    if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                        // Distance from the ray origin (the camera side) to the hit, so the model
                        // in front wins over one behind it.
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist= itemDist;
                            data.setStatus("pilotNosaltres");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                // pileSize is reused for the won pile and is not reassigned afterwards; the
                // pilotElls branch below depends on it still holding the won-pile size.
                pileSize=data.getWonCards().size();
                if(pileSize!=0){
                    String playerLabel=(String) data.getWonCards().get(pileSize-1);
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.updateVertices();
                    if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist = itemDist;
                            data.setStatus("pilotElls");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                // Unlike the piles, every card in hand entry 2 is tested, and the closest hit
                // among them can replace a pile hit.
                for (ListIterator litr = ((ArrayList) data.getHand().get(2)).listIterator(); litr.hasNext(); ) {
                    String playerLabel = (String) litr.next();
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                    currentModelTarget.updateVertices();
                    if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)) {
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist = itemDist;
                            data.setStatus("ma");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                //pissarra3
                ButiModelInstance currentModelTarget = (ButiModelInstance) namedInstances.get("pissarra3");
                // The same hit test is applied to the board model, which is found by name rather
                // than by card label.
                currentModelTarget.updateVertices();
                if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                    float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                    // The board wins only if it is strictly closer than the best card hit; minDist
                    // is not updated because no candidate follows.
                    if (itemDist < minDist) {
                        data.setStatus("pissarra3");
                        data.setPlayerLabel(null);
                    }
                }

// re-position cards for pilot screen
                if(data.getStatus()!=null) {
                    if (data.getStatus().equals("pissarra3") == true) {
                        // Board hit: the player label was cleared above, so no card is moved, and
                        // both-passed is flagged.
                        lowerPissarra3();
                        data.setBothPassed(true);
                    } else if (data.getStatus().equals("pilotNosaltres") == true) { // pilot seats
                        Gdx.app.log("init_seleccio", "clickat pilotNosaltres");
                        int ddSize = data.getDiscardCards().size();

                        // Needs at least four discard labels. The four most recent are fanned out
                        // with x offsets of +175, +145, +115 and +85, 30 units apart, so the
                        // oldest of the four (ddSize-4) travels farthest. All four also get y +80
                        // and z -75.
                        String playerLabel = (String) data.getDiscardCards().get(ddSize-4);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        // Rotation is reset in dataHolder before the target is built, so the
                        // target always ends at X -90, Y 180, Z 0, whatever the card's earlier
                        // orientation.
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 145f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-3);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 115f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-2);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 85f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-1);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 55f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        // Runs after all four targets are set and before the dealer, sound and
                        // hand-over flags are updated.
                        liftCards();

                        data.setDealer(true);
                        GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                        // This branch sets hand-over; the won-pile branch sets round-over instead.
                        data.setHandOver(true);
                    } else if (data.getStatus().equals("pilotElls") == true) { // pilot seats
                        Gdx.app.log("init_seleccio", "clickat pilotElls");
                        // pileSize still holds the won-pile size from the check above, so it must
                        // be at least four here.
                        int wcSize = pileSize;
                        // Mirror of the discard case: x offsets are -165, -135, -105 and -75, with
                        // y +80 and z +80.
                        String playerLabel = (String) data.getWonCards().get(wcSize-4);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        // Z is set to 90 and the target subtracts 90, so the final Z is 0. Y is
                        // reset to 0 and the target gives -180.
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 145f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-3);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 115f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-2);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 85f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-1);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 55f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);


                        liftCards();
                        data.setDealer(true);
                        GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);

                        data.setRoundOver(true);
                    } else { // if card

                        // Hand card hit ("ma"): the card keeps its rotation and only moves 15
                        // units toward negative z, using the shorter nudge interpolation.
                        currentModelTarget = (ButiModelInstance) cardInstances.get(data.getPlayerLabel());
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX(), currentModelTarget.dataHolder.getY(), currentModelTarget.dataHolder.getZ() - 15, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY(), currentModelTarget.dataHolder.getRotationZ(), GameConfig.nudgeInterpolation);
                        // The dealer flag is set here too, but no sound plays and no hand-over or
                        // round-over flag is set.
                        data.setDealer(true);

                    }
                }


            }
        }
    }

    /**
     * Tests the four most recent won-pile cards, newest first, and stores the nearest one hit as
     * data's last play. If lastPlay is non-null, it moves all four aside and plays the click
     * sound.
     */
    private void liftSeatsFromHand() {
        // Lift seats from trick piles
        if(gestureListener.tapReady && data.isBlocked()==false){  // continue only if gesture valid and allowed
            data.setStarted(true);
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null) {

                float minDist = Float.MAX_VALUE;
                // Precondition: at least four won labels. With fewer, the index wcSize-4 or
                // earlier goes below zero.
                int wcSize = data.getWonCards().size();

                // Newest first: because a later card must be strictly closer, the newer card wins
                // when two distances are equal.
                String playerLabel = (String) data.getWonCards().get(wcSize - 1);
                ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getWonCards().get(wcSize - 2);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }

                playerLabel = (String) data.getWonCards().get(wcSize - 3);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getWonCards().get(wcSize - 4);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                // Last candidate, so minDist is not updated after this test.
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        data.setLastPlay(playerLabel);
                    }
                }

                // lastPlay is not cleared at the start of this method, so a value left from an
                // earlier call also lets the move run.
                if (data.getLastPlay() != null) {
                    // one of the four was touched: move all four aside
                    playerLabel = (String) data.getWonCards().get(wcSize - 4);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // The x, y and z offsets here (+165/+135/+105/+75, y -80, z -80) are the
                    // negation of those used in the pilotElls branch of handlePilotPick. Rotation
                    // Y gets +180 and Z gets -90, both relative to the current dataHolder values.
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 145f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 3);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 115f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 2);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 85f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 1);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 55f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);


                    // Called only after all four targets have been assigned.
                    lowerStackedCards();

                    data.setDealer(true);
                    GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                }

            }

        }

    }

    /**
     * Same flow as liftSeatsFromHand, but for the last four discard-pile cards, and it also needs
     * at least four of them. The move offsets (x -175/-145/-115/-85, y -80, z +75, rotation Y
     * -180) are the negation of the pilotNosaltres offsets in handlePilotPick.
     */
    private void liftSeatsFromSideI() {
        // Lift seats from trick piles
        if(gestureListener.tapReady && data.isBlocked()==false){  // continue only if gesture valid and allowed
            data.setStarted(true);
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null) {

                float minDist = Float.MAX_VALUE;
                int ddSize = data.getDiscardCards().size();

                // Newest discard card first; on equal distances the newer card is kept.
                String playerLabel = (String) data.getDiscardCards().get(ddSize - 1);
                ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getDiscardCards().get(ddSize - 2);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }

                playerLabel = (String) data.getDiscardCards().get(ddSize - 3);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getDiscardCards().get(ddSize - 4);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                // Last candidate, so the running minimum does not need updating.
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        data.setLastPlay(playerLabel);
                    }
                }

                // As in liftSeatsFromHand, a lastPlay value left from an earlier call also lets
                // this move run.
                if (data.getLastPlay() != null) {
                    // one of the four was touched: move all four aside
                    playerLabel = (String) data.getDiscardCards().get(ddSize - 4);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // Rotation Z is passed through unchanged here, unlike the won-pile move, which
                    // subtracts 90.
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 145f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 3);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 115f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 2);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 85f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 1);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 55f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    lowerStackedCards();

                    data.setDealer(true);
                    GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                }

            }

        }

    }

    /**
     * Adds the frame delta, after GameConfig.timeScaler converts it, to the value stored as time
     * left. The stored value grows by that amount each call and is not clamped here, so a scaler
     * that returns 0 leaves it unchanged.
     */
    private void addElapsedTime(float rawDelta) {

        // add the scaled frame delta to the stored time
        float currentTime = data.getTimeLeft();
        currentTime += GameConfig.timeScaler.scale(rawDelta);
        data.setTimeLeft(currentTime);

    }

}
