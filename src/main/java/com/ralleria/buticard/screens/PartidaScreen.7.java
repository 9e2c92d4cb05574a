/*
 * Runs a card-table screen in libGDX. A perspective camera looks down on 3D card models, taps are
 * picked against the human's cards, opponents' plays are animated out of their fanned hands, and
 * finished tricks are swept onto one of two piles. Cards are handled as name strings: data holds
 * the four hands (list index 2 is the human's), and cardInstances maps each name to the model
 * whose setTarget calls move it. Each play appends the card name to the own-cards list and a
 * player tag to the played list (1, 2 or 4 for opponents, 3 for the human). collectTrick then
 * reads those lists pairwise. persistProgress snapshots button state before saving an unfinished
 * game.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticore.Carta;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.dialog.GameConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import app.storage.GameStateStore;
import widgets.ButtonImage;

/**
 * The screen is itself an InputProcessor and is registered first in the multiplexer, so it sees
 * raw input before the stage and the gesture detector.
 */
public class PartidaScreen extends BaseScreen implements InputProcessor
{
    /**
     * Used by resetRound as the starting value for the points left, so a new round starts from 0.
     */
    private static float defaultDelay = 0f;
    private static Color alertColor = new Color(Color.RED);
    private GestureDetector gestureDetector;
    private CameraGestures gestureListener;
    private TextureAtlas atlas;
    private ButtonImage buttonActorR, buttonActorS, buttonActorT, bastoButton, butiButton;
    private ButtonImage buttonActorW, buttonActorX, buttonActorY, buttonActorZ;
    private ButtonImage buttonActorA, buttonActorB;
    private ButtonImage cardSlot12, cardSlot13;
    /**
     * The public game-state holder that every method reads and writes: hands, play lists, pile
     * heights, the shared stacking height and the various turn flags.
     */
    public PartidaScreenDades data;
    private TextureRegion backgroundRegion;
    private TextureRegion backRegion;
    private Texture cardTexture;
    private Texture cardBackTexture;
    private Texture borderTexture;
    private Texture bastosTexture;
    private Texture botifarraTexture;
    private Texture iconTexture;
    private Texture messageTexture;
    private Texture glowTexture;
    private Environment environment;
    private PerspectiveCamera camera;
    private InputMultiplexer inputMultiplexer;
    private float cameraHeight;
    private TextureAttribute ambientTexture;
    private String labelMa;
    private String hintText;
    private String botName;
    private String bonusText;
    private String alternateText;
    /**
     * Raw map from card name to ButiModelInstance; every lookup casts the result. The names stored
     * in the hands, ownCards and trumpName must all be keys here.
     */
    public HashMap cardInstances = new HashMap();
    public HashMap namedInstances = new HashMap();
    private GameStateStore configStore = new GameStateStore();
    private ConfigDades config;
    private Sound cardSound1;
    private Sound cardSound2;
    private Sound foldTrickSound;
    /**
     * A scratch vector shared by all instances; intersectRayTriangles writes the hit position into
     * it during picking, and it is read immediately afterwards.
     */
    private static Vector3 hitPoint = new Vector3();
    private TextureAttribute attrCarta, cardTexAttrF, attrTrumfoBotDelega;
    private StatsDades stats;

    /**
     * Captures each button's visibility and touchability so a saved game can restore the controls
     * as they were.
     */
    private void saveActorStates()
    {
        // The two arrays are positional: index i in both refers to the same button. Adding,
        // removing or reordering a button means changing both lists together and in the same
        // order.
        data.setSelectedCards(new boolean[] {
                buttonActorR.isVisible(), buttonActorS.isVisible(), buttonActorT.isVisible(), bastoButton.isVisible(), butiButton.isVisible(),
                buttonActorW.isVisible(), buttonActorX.isVisible(), buttonActorY.isVisible(), buttonActorZ.isVisible(),
                buttonActorA.isVisible(), buttonActorB.isVisible(), cardSlot12.isVisible(), cardSlot13.isVisible(),
        });
        data.setCardActors(new Touchable[] {
                buttonActorR.getTouchable(), buttonActorS.getTouchable(), buttonActorT.getTouchable(), bastoButton.getTouchable(), butiButton.getTouchable(),
                buttonActorW.getTouchable(), buttonActorX.getTouchable(), buttonActorY.getTouchable(), buttonActorZ.getTouchable(),
                buttonActorA.getTouchable(), buttonActorB.getTouchable(), cardSlot12.getTouchable(), cardSlot13.getTouchable(),
        });
    }

    /**
     * Stats are always saved. A game in progress is saved together with its control state;
     * otherwise only the saved-game flag is cleared.
     */
    private void persistProgress()
    {
        configStore.saveStats(stats);
        if (data.getPartida() != null && !data.getPartida().isFinished()) {
            // The snapshot must be taken before savePartida(this), because that call receives the
            // screen and its data, which now hold the snapshot.
            saveActorStates();
            configStore.savePartida(this);
            // Runs at most once per stored state: after the first save with the flag false, both
            // the in-memory flag and the preference key are true, so later saves skip this block.
            // flush() writes the preference out at that point.
            if (!config.vibrationEnabled) {
                Preferences preferences = Gdx.app.getPreferences("BUTICARD");
                config.vibrationEnabled = true;
                preferences.putBoolean("dades.partidesFormatNou", true);
                preferences.flush();
            }
            return;
        }
        configStore.clearSavedFlag();
    }

    private void initCameraAndInput()
    {
        // 67-degree field of view, with the viewport sized to the current window.
        camera = new PerspectiveCamera(67f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The camera sits straight above the origin at cameraHeight. The 0.1 z offset keeps the
        // view direction from being exactly parallel to the default up axis (Y) when lookAt aims
        // it at the origin.
        camera.position.set(0f, cameraHeight, 0.1f);
        camera.lookAt(0f, 0f, 0f);
        camera.near = 1f;
        camera.far = 200f;
        camera.update();
        // The multiplexer offers each event to its processors in the order they were added and
        // stops at the first that returns true. The stage and gesture detector therefore only see
        // events this screen does not consume.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(getStage());
        gestureListener = new CameraGestures();
        // The libGDX arguments are, in order: tap square half-size 20 px, tap count interval 0.5
        // s, long-press duration 2 s and max fling delay 0.15 s. The CameraGestures listener sets
        // the tapped and cameraMoving flags that handleCardPick reads and writes.
        gestureDetector = new GestureDetector(20f, 0.5f, 2f, 0.15f, gestureListener);
        inputMultiplexer.addProcessor(gestureDetector);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private void resetTurnState()
    {
        // A space character stands for "no suit chosen yet", since a char cannot be null.
        data.setSuit(' ');
        data.setPaused(false);
        data.setHumanTurn(false);
        data.setBotTurn(false);
        data.setCanPlay(false);
        data.setCanBid(false);
    }

    /**
     * Sorts the four hands, replaces the human's hand with the game's own card order, then fans
     * every hand out around the table.
     */
    private void layoutInitialCards()
    {
        int r;
        // order each hand by descending height
        for (int q = 0; q < 4; q++) {
            // A bubble sort by the model's current height, highest first. Each pass swaps
            // neighbours whose first card is lower, and size passes are enough to finish. Example
            // with heights [1,3,2]: the first pass gives [3,1,2], then [3,2,1].
            for (r = 0; r < ((ArrayList<String>) data.getHand().get(q)).size(); r++) {
                for (int s = 0; s < ((ArrayList<String>) data.getHand().get(q)).size() - 1; s++) {
                    ButiModelInstance first = (ButiModelInstance) cardInstances.get(((ArrayList<String>) data.getHand().get(q)).get(s));
                    ButiModelInstance second = (ButiModelInstance) cardInstances.get(((ArrayList<String>) data.getHand().get(q)).get(s + 1));
                    if (first.dataHolder.getY() < second.dataHolder.getY()) {
                        String key = ((ArrayList<String>) data.getHand().get(q)).get(s + 1);
                        ((ArrayList<String>) data.getHand().get(q)).set(s + 1, ((ArrayList<String>) data.getHand().get(q)).get(s));
                        ((ArrayList<String>) data.getHand().get(q)).set(s, key);
                    }
                }
            }
        }
        // Hand 2 is overwritten, position by position, with the names from getCards(3). The
        // human's displayed order therefore follows the game model, not the height sort. set()
        // throws if getCards(3) returns more cards than hand 2 holds.
        r = 0;
        Iterator cards = ((ArrayList<Carta>) data.getPartida().getCards(3)).iterator();
        while (cards.hasNext()) {
            Carta card = (Carta) cards.next();
            ((ArrayList<String>) data.getHand().get(2)).set(r, card.getNom());
            r++;
        }
        for (int player = 0; player < 4; player++) {
            // The offset tables are indexed [handSize-1][index], so each row covers one hand size
            // and each column one position within it. An empty hand never enters the inner loop.
            int handSize = ((ArrayList<String>) data.getHand().get(player)).size();
            int index = 0;
            Iterator dealer = ((ArrayList<String>) data.getHand().get(player)).listIterator();
            while (dealer.hasNext()) {
                String cardName = (String) dealer.next();
                ButiModelInstance model = (ButiModelInstance) cardInstances.get(cardName);
                if (player != 0) {
                    if (player == 1) {
                        // Players 1 and 3 mirror each other: x is plus or minus 1.5 times B, z
                        // swaps the sign of A, and the base z rotation is -90 versus -270. Both
                        // lift the card 15 above where it is now.
                        model.setTarget(
                                1.5f * fanOffsetsB[handSize - 1][index],
                                15f + model.dataHolder.getY(),
                                -fanOffsetsA[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY(),
                                -90f + fanOffsetsC[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else if (player == 2) {
                        // The human's hand is placed at a fixed height that rises 0.25 per card,
                        // so later cards sit on top. For example, index 0 lands at 50.25 and index
                        // 2 at 50.75. The extra 180 on the y rotation turns these cards the other
                        // way up from the rest.
                        model.setTarget(
                                fanOffsetsD[handSize - 1][index],
                                (index + 1) * 0.25f + 50f,
                                -10f + fanOffsetsF[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY() + 180f,
                                fanOffsetsG[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else if (player == 3) {
                        model.setTarget(
                                1.5f * -fanOffsetsB[handSize - 1][index],
                                15f + model.dataHolder.getY(),
                                fanOffsetsA[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY(),
                                -270f + fanOffsetsC[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else {
                        // The loop bounds 0..3 mean this branch is not reached from here.
                        Gdx.app.error("init_colocar_inicial", "j invàlid : " + player);
                        Gdx.app.exit();
                    }
                } else {
                    model.setTarget(
                            fanOffsetsA[handSize - 1][index],
                            15f + model.dataHolder.getY(),
                            fanOffsetsB[handSize - 1][index],
                            model.dataHolder.getAngleX(),
                            model.dataHolder.getAngleY(),
                            fanOffsetsC[handSize - 1][index],
                            GameConfig.dealDuration
                    );
                }
                index++;
            }
        }
        // Raised after queuing the deal moves, as every method here does after moving cards.
        data.setDealer(true);
    }

    /**
     * Handles a tap on the human's hand: it ray-picks the nearest card, then either confirms it as
     * a play or rejects it.
     */
    private void handleCardPick()
    {
        if (gestureListener.tapped && !data.isBlocked()) {
            data.setStarted(true);
            // The pick ray is built from the touch position over a viewport covering the whole
            // screen from (0,0).
            Ray inRay = camera.getPickRay((float) Gdx.input.getX(), (float) Gdx.input.getY(), 0f, 0f,
                    Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            if (inRay != null) {
                float min_distance = Float.MAX_VALUE;
                Iterator checker = ((ArrayList<String>) data.getHand().get(2)).listIterator();
                while (checker.hasNext()) {
                    String current = (String) checker.next();
                    ButiModelInstance cards = (ButiModelInstance) cardInstances.get(current);
                    // The vertices are refreshed first so the triangle test uses the card's
                    // current animated position, not a stale one.
                    cards.updateVertices();
                    if (Intersector.intersectRayTriangles(inRay, cards.vertices, cards.indices,
                            cards.model.meshes.get(0).getVertexSize() / Float.BYTES, hitPoint)) {
                        float distance = Vector3.dst(inRay.origin.x, inRay.origin.y, inRay.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                        // Where cards overlap in the fan, the hit closest to the ray origin wins,
                        // which is the card nearest the camera. If nothing is hit, trumpName keeps
                        // its previous value.
                        if (distance < min_distance) {
                            data.setTrumpName(current);
                            min_distance = distance;
                        }
                    }
                }
                int player = 2;
                // When the picked name differs from the player label, the card named by the label
                // is pushed 15 along z and trumpName becomes the "no confirmada" marker instead of
                // playing anything. A play happens only when the two names match.
                if (!data.getPlayerLabel().equals(data.getTrumpName())) {
                    ButiModelInstance objWollSwitch = (ButiModelInstance) cardInstances.get(data.getPlayerLabel());
                    objWollSwitch.setTarget(
                            objWollSwitch.dataHolder.getX(),
                            objWollSwitch.dataHolder.getY(),
                            15f + objWollSwitch.dataHolder.getZ(),
                            objWollSwitch.dataHolder.getAngleX(),
                            objWollSwitch.dataHolder.getAngleY(),
                            objWollSwitch.dataHolder.getAngleZ(),
                            GameConfig.selectDuration);
                    data.setDealer(true);
                    data.setTrumpName("no confirmada");
                } else if (data.getPartida().canPlay(data.getTrumpName())) {
                    data.getPartida().playCard(data.getTrumpName());
                    ButiModelInstance iner = (ButiModelInstance) cardInstances.get(data.getTrumpName());
                    // MathUtils.random(16) returns an integer from 0 to 16, so the landing x lies
                    // between -8 and 8. Likewise z lies between 6 and 14 and the z rotation
                    // between -5 and 5, which scatters the pile.
                    float _x = MathUtils.random(16) - 8;
                    // scoreDelta is the shared stacking height for cards played to the centre.
                    // Each play, human or opponent, raises it by 0.25, so a new card lands above
                    // the previous one.
                    data.setScoreDelta(data.getScoreDelta() + 0.25f);
                    iner.setTarget(
                            _x,
                            data.getScoreDelta(),
                            10f - (MathUtils.random(8) - 4),
                            iner.dataHolder.getAngleX(),
                            iner.dataHolder.getAngleY(),
                            MathUtils.random(10) - 5,
                            GameConfig.playDuration
                    );
                    data.setDealer(true);
                    GameConfig.soundPlayer.play(cardSound1, GameConfig.soundVolume);
                    Iterator remaining = ((ArrayList<String>) data.getHand().get(player)).listIterator();
                    while (remaining.hasNext()) {
                        String handCard = (String) remaining.next();
                        if (handCard.equals(data.getTrumpName())) {
                            ((ArrayList<String>) data.getHand().get(player)).remove(handCard);
                            break;
                        }
                    }
                    data.getOwnCards().add(data.getTrumpName());
                    // 3 is the human's player tag. collectTrick reads it, paired with the name
                    // just added to ownCards, to pick how the card is turned on the pile.
                    data.getPlayedCards().add(3);
                    // Re-lays the human's remaining cards (hand index 2) now that one has left.
                    placeCardsRow(2);
                    gestureListener.cameraMoving = true;
                } else {
                    Gdx.app.log("init_confirmar_seleccio", "no es pot jugar carta escollida : " + data.getTrumpName());
                    // Rejected choices shake the card and clear the selection, so the next tap
                    // starts a fresh pick.
                    shakeInstance(data.getTrumpName());
                    data.setTrumpName(null);
                }
            }
        }
    }

    /**
     * Sends the four trick cards to the winner's pile: each is lifted above the centre, then laid
     * on the pile. The winner's height counter is adjusted so the cards stack.
     */
    private void collectTrick()
    {
        int winner = data.getPartida().getTrickWinner();
        float winnerPileX;
        float winnerPileZ;
        // Winner 0 collects at (120, -80); any other value collects at (-130, 75). Winner 0's
        // cards also go to wonCards, all others to discardCards.
        if (winner == 0) {
            Gdx.app.log("init_recollir", "Han guanyat la basa ELLS");
            winnerPileX = 120.0F;
            winnerPileZ = -80.0F;
        } else {
            Gdx.app.log("init_recollir", "Hem guanyat la basa NOSALTRES");
            winnerPileX = -130.0F;
            winnerPileZ = 75.0F;
        }
        // Pile height trace from a counter h: +0.75 here, then each card takes the current value
        // and lowers it by 0.25. The cards therefore land at h+0.75, h+0.5, h+0.25 and h, with the
        // first card collected on top, and the final +1.0 leaves the counter at h+0.75.
        data.getCardPositions()[winner] += 0.75F;
        // with an invalid order the values of the previous card are kept
        float liftY = 0.0F;
        float liftRotX = 0.0F;
        float liftRotY = 0.0F;
        float liftRotZ = 0.0F;
        float pileX = 0.0F;
        float pileY = 0.0F;
        float pileZ = 0.0F;
        float pileRotX = 0.0F;
        float pileRotY = 0.0F;
        float pileRotZ = 0.0F;
        for (int r = 0; r < 4; r++) {
            // Reads entries 0..3 of ownCards and playedCards as pairs, so both lists must hold at
            // least four entries, in the same order.
            String cardName = (String) data.getOwnCards().get(r);
            ButiModelInstance card = (ButiModelInstance) cardInstances.get(cardName);
            // The order value is the player tag stored when the card was played: 1, 2 or 4 from
            // playOpponentCard and 3 from handleCardPick.
            int order = (Integer) data.getPlayedCards().get(r);
            if (order != 1) {
                if (order != 2) {
                    if (order == 3) {
                        liftY = card.dataHolder.getY() + 20f;
                        liftRotX = card.dataHolder.getAngleX();
                        liftRotY = card.dataHolder.getAngleY();
                        pileY = data.getCardPositions()[winner];
                        data.getCardPositions()[winner] -= 0.25F;
                        // (winner-1)*90 turns the pile by the winner's seat: winner 0 gives -90
                        // and winner 1 gives 0.
                        pileRotZ = 0f + (winner - 1) * 90;
                        pileX = winnerPileX;
                        pileZ = winnerPileZ;
                        pileRotX = -90.0F;
                        pileRotY = 0.0F;
                        liftRotZ = 0.0F;
                    } else if (order != 4) {
                        Gdx.app.error("init_recollir", "tiradesOrdre.get(r) no vàlid : " + data.getPlayedCards().get(r));
                        Gdx.app.exit();
                    } else {
                        liftY = card.dataHolder.getY() + 20f;
                        liftRotX = card.dataHolder.getAngleX();
                        liftRotY = card.dataHolder.getAngleY();
                        pileY = data.getCardPositions()[winner];
                        data.getCardPositions()[winner] -= 0.25F;
                        // Tag 4 cards get an extra half-turn on z during the lift and on the pile,
                        // plus a full turn on y, to match how that player's card lay when it was
                        // played.
                        pileRotZ = -180f + (winner - 1) * 90;
                        pileRotY = -360.0F;
                        pileX = winnerPileX;
                        pileZ = winnerPileZ;
                        pileRotX = -90.0F;
                        liftRotZ = -180.0F;
                    }
                } else {
                    liftY = card.dataHolder.getY() + 20f;
                    liftRotX = card.dataHolder.getAngleX();
                    liftRotY = card.dataHolder.getAngleY();
                    pileY = data.getCardPositions()[winner];
                    data.getCardPositions()[winner] -= 0.25F;
                    pileRotZ = 0f + (winner - 1) * 90;
                    pileX = winnerPileX;
                    pileZ = winnerPileZ;
                    pileRotX = -90.0F;
                    pileRotY = 0.0F;
                    liftRotZ = 0.0F;
                }
            } else {
                liftY = card.dataHolder.getY() + 20f;
                liftRotX = card.dataHolder.getAngleX();
                liftRotY = card.dataHolder.getAngleY();
                pileY = data.getCardPositions()[winner];
                data.getCardPositions()[winner] -= 0.25F;
                pileRotZ = 0f + (winner - 1) * 90;
                // Tag 1 cards are turned with x 90 and y 180, unlike the -90 and 0 used for the
                // other tags, to match their orientation when played.
                pileRotX = 90.0F;
                pileRotY = 180.0F;
                pileX = winnerPileX;
                pileZ = winnerPileZ;
                liftRotZ = 0.0F;
            }
            // The lift target (the table centre, 20 above the card) is set before the pile target,
            // so the pile target is the last one issued and the card ends on the pile.
            card.setTarget(0f, liftY, 0f, liftRotX, liftRotY, liftRotZ, GameConfig.collectDuration);
            card.setTarget(pileX, pileY, pileZ, pileRotX, pileRotY, pileRotZ, GameConfig.collectDuration);
            if (winner == 0) {
                data.getWonCards().add(cardName);
            } else {
                data.getDiscardCards().add(cardName);
            }
            data.setDealer(true);
            // Plays once per card, four times per trick.
            GameConfig.soundPlayer.play(foldTrickSound, GameConfig.soundVolume);
        }
        data.getCardPositions()[winner] += 1.0F;
    }

    /**
     * Clears per-round state. The hand list is rebuilt with four empty lists because the other
     * methods index it directly by 0..3.
     */
    private void resetRound()
    {
        data.setPointsLeft(defaultDelay);
        Arrays.fill(data.getTrickScores(), 0f);
        data.getHand().clear();
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
    }

    /**
     * Animates an opponent's play of the named card. getTricksWon() serves as the 1-based player
     * number: hand index = value - 1, and the switch handles players 1, 2 and 4. The human (3)
     * plays through handleCardPick.
     */
    private void playOpponentCard(String name)
    {
        int index = 0;
        // Linear search for the card's position in that hand. index counts the cards passed before
        // the match and is used both to look the card up and to decide whether it needs sliding
        // out.
        Iterator iterador = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).listIterator();

        while (true) {
            if (!iterador.hasNext()) {
                Gdx.app.error("init_tirada_contrari", "carta no trobada: " + name);
                Gdx.app.exit();
                break;
            }
            String valor = (String) iterador.next();
            if (valor.equals(name)) {
                Gdx.app.log("init_tirada_contrari", "carta trobada: " + name);
                break;
            }
            ++index;
        }
        String candidat = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).get(index);
        ButiModelInstance referentCarta = (ButiModelInstance) cardInstances.get(candidat);
        float firstX = 0.0F;
        float firstY = 0.0F;
        float firstZ = 0.0F;
        float firstRotX = 0.0F;
        float firstRotY = 0.0F;
        float firstRotZ = 0.0F;
        float secondX = 0.0F;
        float secondY = 0.0F;
        float secondZ = 0.0F;
        float secondRotX = 0.0F;
        float secondRotY = 0.0F;
        float secondRotZ = 0.0F;
        float finalX = 0.0F;
        float finalY = 0.0F;
        float finalZ = 0.0F;
        float finalRotX = 0.0F;
        float finalRotY = 0.0F;
        float finalRotZ = 0.0F;

        // Each case sets two slide-out steps, 25 units away from the hand, then a final spot at
        // the table centre. Player 1 lands at x -8..8, z -14..-6; player 2 at x -35..-25; player 4
        // at x 25..35. All take their y from the shared scoreDelta.
        switch (data.getTricksWon()) {
            case 1:
                firstX = referentCarta.dataHolder.getX() + 25f;
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ();
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() + 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() + 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                // As in handleCardPick, random(16) - 8 gives a whole number from -8 to 8.
                int rnd = MathUtils.random(16);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = -10f - (MathUtils.random(8) - 4);
                finalRotY = referentCarta.dataHolder.getAngleY();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalX = rnd - 8;
                finalRotX = 90.0F;
                break;
            case 2:
                firstX = referentCarta.dataHolder.getX();
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ() - 25f;
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() + 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() - 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                finalX = -30f - (MathUtils.random(10) - 5);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = MathUtils.random(16) - 8;
                finalRotX = referentCarta.dataHolder.getAngleX();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalRotY = 180.0F;
                break;
            case 4:
                firstX = referentCarta.dataHolder.getX();
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ() + 25f;
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() - 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() + 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                finalX = 30f - (MathUtils.random(10) - 5);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = MathUtils.random(16) - 8;
                finalRotX = referentCarta.dataHolder.getAngleX();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalRotY = -180.0F;
                break;
            default:
                Gdx.app.error("init_tirada_contrari", "tornJugador invàlid : " + data.getTricksWon());
                Gdx.app.exit();
                break;
        }

        // a card not at the edge of the hand is first slid out of it
        if (index != 0) {
            // Each slide step takes a third of opponentPlayDuration. The move to the centre is
            // given the full duration.
            referentCarta.setTarget(firstX, firstY, firstZ, firstRotX, firstRotY, firstRotZ, GameConfig.opponentPlayDuration / 3.0F);
            referentCarta.setTarget(secondX, secondY, secondZ, secondRotX, secondRotY, secondRotZ, GameConfig.opponentPlayDuration / 3.0F);
        }
        referentCarta.setTarget(finalX, finalY, finalZ, finalRotX, finalRotY, finalRotZ, GameConfig.opponentPlayDuration);
        data.setDealer(true);
        GameConfig.soundPlayer.play(cardSound2, GameConfig.soundVolume);
        Iterator lp = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).listIterator();

        while (lp.hasNext()) {
            String handCard = (String) lp.next();
            if (handCard.equals(candidat)) {
                ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).remove(handCard);
                break;
            }
        }
        data.getOwnCards().add(candidat);
        // Stores this player's tag (1, 2 or 4) beside the card name for collectTrick.
        data.getPlayedCards().add(data.getTricksWon());
        // Re-lays the opponent's remaining cards once the played card has left the hand.
        placeCardsRow(data.getTricksWon() - 1);
    }

    private void applyConfig()
    {
        // Copies the saved colour choice into the static GameConfig, where it applies to
        // everything that reads it.
        GameConfig.colorIndex = this.config.colorIndex;
    }

    /**
     * Caches the five localized strings from GameConfig.texts by key. Texts loaded later are not
     * picked up until this runs again.
     */
    public void loadLabels()
    {
        labelMa = GameConfig.texts.get("Ma");
        hintText = GameConfig.texts.get("Nosaltres");
        botName = GameConfig.texts.get("Ells");
        bonusText = GameConfig.texts.get("Guanyat_Nos");
        alternateText = GameConfig.texts.get("Guanyat_Ells");
    }
}
