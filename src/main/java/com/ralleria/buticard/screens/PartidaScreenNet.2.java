/*
 * Runs a networked card table drawn in 3D, keeping all game progress, selection and animation
 * flags in one PartidaScreenDades object that every method reads and writes. The constructor
 * builds that object, picks the camera height, loads assets and UI, and starts a background timer
 * that asks for redraws. Per frame, dealCards hands out cards seat by seat and raises the anima
 * flag, and updateAnimation steps every model and clears the flag once none is moving. The tap
 * handlers cast a pick ray from the camera and hit-test model triangles, keeping the nearest hit,
 * then spread, return or lift cards looked up by name in cardInstances.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticore.Carta;
import com.ralleria.net.ConnexioGlobal;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import game.GameApp;
import screen.BaseScreen;
import app.storage.GameStateStore;
import widget.ButtonImage;

/**
 * Serves as both the screen and its InputProcessor; each selection method does nothing unless
 * cameraController reports a tap (gestTap) and isPintaPunts is false, so taps while points are
 * being drawn are ignored.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

    LoginDialogs animacions = new LoginDialogs();
    /**
     * Card models keyed by card name; the map is raw, so every read casts to ButiModelInstance,
     * and the keys must match the names held in the lists of dades, because lookups are used
     * without a null check.
     */
    public HashMap cardInstances = new HashMap<>();
    /**
     * Non-card models keyed by name; the board is always looked up as "pissarra3", and both tap
     * handlers call methods on the result directly, so that entry must exist before any tap is
     * handled.
     */
    public HashMap boardInstances = new HashMap<>();
    private boolean avatarPending = false;
    private GameStateStore avatarLoader = new GameStateStore();
    /**
     * The only game state this screen keeps; piles, hands, the selected object and card, the deal
     * countdown and the anima flag all live here.
     */
    public PartidaScreenDades dades;
    /**
     * Set once in the constructor from the platform and screen width.
     */
    private float alcadaCamera;
    /**
     * Seconds reloaded into the deal countdown after each round; at 0 the countdown is already
     * expired on the next call.
     */
    private static float defaultWaitTime = 0;
    /**
     * Starting camera distance, passed into the state object at construction.
     */
    private static float cameraDistance = 35f;
    Timer timer;

    private ConfigDades config;
    /**
     * Static, so each new screen's redraw timer replaces the reference held for any earlier one.
     */
    private static Timer dealTimer;

    public PartidaScreenNet(GameApp game, String nom) {
        super(game, nom);
        Estat estat = Estat.INICIALITZAR;
        // One slot per position, four in all, starting false; the explicit assignments repeat
        // Java's default for a new boolean array.
        boolean[] flagEnviada = new boolean[4];
        flagEnviada[0] = false;
        flagEnviada[1] = false;
        flagEnviada[2] = false;
        flagEnviada[3] = false;
        int[] fletxaEnviada = {0, 0, 0, 0};
        // Empty containers handed to the state object's constructor below; cartesJugadors is later
        // read by seat index, as in the seat-2 hand test.
        ArrayList<ArrayList<String>> cartesJugadors = new ArrayList<>();
        ArrayList<Carta> cartes = new ArrayList<>();
        float[] basaPosX = new float[4];
        float distancia = cameraDistance;
        ArrayList<String> jugadors = new ArrayList<>();
        ArrayList<String> avatars = new ArrayList<>();
        ArrayList<String> info = new ArrayList<>();
        ArrayList<Integer> llista = new ArrayList<>();
        float[] tempsArribada = new float[2];
        ArrayList<String> histMsgRebuts = new ArrayList<>();
        // Arguments are positional, so any change must match the PartidaScreenDades constructor's
        // order exactly; the state starts in INICIALITZAR with the distance taken from
        // cameraDistance.
        dades = new PartidaScreenDades(false, false, false, false, false, false, false, false, 0.0F, false, 0, false,
                estat, false, false, flagEnviada, fletxaEnviada, 0.0F, null, cartesJugadors, 0.0F, cartes, 0, basaPosX,
                false, null, null, false, false, null, false, null, 0, 0, null, distancia, 0, 0, jugadors, avatars,
                info, llista, tempsArribada, histMsgRebuts);
        // Alçada de càmera més gran en tauletes iOS
        if (Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth() > 1500) {
            alcadaCamera = GameConfig.tabletCameraHeight;
        } else {
            // Every platform other than iOS, and iOS screens 1500 pixels wide or narrower, use the
            // standard height.
            alcadaCamera = GameConfig.cameraHeight;
        }
        // Assets are loaded first, then labels, chat, stored config, phase and UI, and finally the
        // remaining resources.
        getGame().getAssets().load();
        loadLabels();
        buildChat();
        config = avatarLoader.loadConfig();
        setPhaseFive();
        createUi();
        loadResources();
        // The sent-message history is global static state; clearing it here makes this screen
        // start with an empty history.
        ConnexioGlobal.histMsgEnviatsCS.clear();
        // Demana un redibuixat periòdic quan el render no és continu
        (dealTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // Scheduled with a 1000 ms delay and a 250 ms period, so up to four extra redraws
                // a second while continuous rendering is off; the task runs on the Timer's own
                // thread, not the render thread.
                if (!Gdx.graphics.isContinuousRendering()) {
                    Gdx.graphics.requestRendering();
                }
            }
        }, 1000L, 250L);
    }

    /**
     * Board-only pick: a hit records "pissarra3" in avatarConfirmar, and because
     * handleTapSelection sets objecteSeleccio to the same string when it lowers the board, the
     * match below raises the scoreboard again. A miss leaves avatarConfirmar as it was, so the
     * comparison uses whatever value it already held.
     */
    private void selectPissarra() {
        Ray r;
        /*
         * Selecció objecte
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat la pissarra
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // getPickRay uses the whole screen from (0,0) as viewport, so r runs from the camera
            // through the touched pixel; esperaInputLliure was already set true above on every
            // qualifying tap, hit or not.
            if (r != null) {
                float prof = Float.MAX_VALUE;
                ButiModelInstance modelInstance;
                // PISSARRA
                modelInstance = (ButiModelInstance) boardInstances.get("pissarra3");
                modelInstance.updateVertices();
                // getVertexSize is in bytes; dividing by 4 gives the stride in floats that
                // intersectRayTriangles expects. On a hit the point is written into the shared
                // intersectionPoint.
                if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                        modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setAvatarConfirmar("pissarra3");
                    }
                }
                if (dades.getObjecteSeleccio().equals(dades.getAvatarConfirmar())) {
                    raiseScoreboard();
                }
            }
        }
    }

    private TextureAttribute atributTexturaFons;

    // Sounds
    private Sound lastTrickSound;
    private Sound dealSound;
    private CameraController cameraController;
    /**
     * Scratch vector shared by every pick test in this class; each intersection overwrites it, so
     * the distance is always read right after the test that filled it.
     */
    private static Vector3 intersectionPoint = new Vector3();
    private TextureAtlas atlas;
    private TextureAtlas atlas2;
    private Texture backgroundTexture;
    private ButtonImage helpButton;
    private Texture fonsTexture;
    private Sprite backgroundSprite;
    private Texture overlayTexture;
    private Texture cardTexture;
    private PerspectiveCamera camera;
    private ButtonImage chatButton;
    private Table chatTable;
    private TextureRegion notebookRegion;
    private ButtonImage actorAvatar;
    private TextureAttribute textureAttribute;
    private ButtonImage settingsButton;
    private ButtonImage exitButton;
    private ButtonImage menuButton;

    /**
     * Steps every card and board model once per call and ORs their isAnimating results. It only
     * ever clears anima; raising it is done by dealCards and the tap handlers, so the flag stays
     * up until one call finds every model idle.
     */
    private void updateAnimation() {
        boolean alguna_anima = false;
        // Actualitzar totes les cartes animades
        Iterator k = cardInstances.values().iterator();
        while (k.hasNext()) {
            ButiModelInstance j = (ButiModelInstance) k.next();
            j.update();
            alguna_anima = (alguna_anima | j.dataHolder.isAnimating());
        }
        // Actualitzar la resta d'objectes animats
        k = boardInstances.values().iterator();
        while (k.hasNext()) {
            ButiModelInstance j = (ButiModelInstance) k.next();
            j.update();
            alguna_anima = (alguna_anima | j.dataHolder.isAnimating());
        }

        // If even one model is still moving, anima is left as it was.
        if (!alguna_anima) {
            dades.setAnima(false);
        }
    }

    private void dealCards() {
        int jugador;
        PartidaScreenNet.PartidaScreenDades d = dades;
        float x;
        float y;
        float z;

        // Compte enrere fins a la següent carta
        d.setTemps_espera(d.getTemps_espera() - Gdx.graphics.getDeltaTime());
        // After a round the countdown is reloaded with defaultWaitTime; while that stays 0, the
        // next call subtracts the frame delta, lands below zero and deals again, so one round goes
        // out per call.
        if (d.getTemps_espera() <= 0) {

            // Generar coordenades random pel nou punt de 'dealing'
            // (-8 +8 )
            x = MathUtils.random(16) - 8;
            // MathUtils.random(16) returns an int from 0 to 16 inclusive, so each coordinate lies
            // in -8..8, and all four cards of this round share the same point.
            y = MathUtils.random(16) - 8;
            z = MathUtils.random(16) - 8;
            // reparteix_j 1..4 selects slot 0..3. Starting from p, the slot holds p+0.75, p+0.5,
            // p+0.25 and p during the four dealCardToPlayer calls, and the final +1 leaves it at
            // p+1, so this seat's next round starts one unit higher.
            d.getReparteix_prof()[d.getReparteix_j() - 1] += 0.75f;
            dealCardToPlayer(20, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(15, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(10, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(05, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] += 1f;

            // Raised once per round; updateAnimation lowers it once no model is moving.
            d.setAnima(true);


            // Reproduir so repartiment
            GameConfig.soundPlayer.play(dealSound, GameConfig.volume);

            // Determinar el proxim jugador (1..4)
            jugador = d.getReparteix_j();
            // Seats cycle 1→2→3→4→1; any other value logs an error and exits the application.
            switch (jugador) {
                case 1:
                    d.setReparteix_j(2);
                    break;
                case 2:
                    d.setReparteix_j(3);
                    break;
                case 3:
                    d.setReparteix_j(4);
                    break;
                case 4:
                    d.setReparteix_j(1);
                    break;
                default:
                    Gdx.app.error("exec_repartir", "reparteix_j invàlid : " + d.getReparteix_j());
                    Gdx.app.exit();
            }



            // Ve temps pel repartiment de la seguent carta
            d.setTemps_espera(defaultWaitTime);
        }

    }

    /**
     * Nearest-hit pick, then an action for whatever was chosen. Candidates are tested in a fixed
     * order: the top of our pile, the top of their pile, every card in seat 2's hand, then the
     * board. Choosing a pile spreads its last four cards in a row and raises the hand; choosing a
     * hand card lifts it; choosing the board lowers it.
     */
    private void handleTapSelection() {
        Ray r;
        /*
         * Selecció objecte
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat algun objecte
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if (r != null) {
                int i, j;
                // Closest hit distance so far; a later candidate replaces the selection only if
                // strictly closer, so on a tie the earlier one in test order wins.
                float prof = Float.MAX_VALUE;
                ButiModelInstance modelInstance;
                // PILOT NOSALTRES
                i = dades.getCartesPilotNosaltres().size();
                if (i != 0) {
                    // Només si tenim cartes al pilot
                    String nom = dades.getCartesPilotNosaltres().get(i - 1);
                    // Recuperar la instància de la carta i actualitzar els vèrtexs
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("pilotNosaltres");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }
                // PILOT ELLS
                i = dades.getCartesPilotElls().size();
                if (i != 0) {
                    // Només si tenim cartes al pilot
                    String nom = dades.getCartesPilotElls().get(i - 1);
                    // Recuperar la instància de la carta i actualitzar els vèrtexs
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("pilotElls");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }

                // Cartes de la ma del seient 2
                ListIterator k = ((ArrayList) dades.getCartesJugadors().get(2)).listIterator();
                while (k.hasNext()) {
                    String nom = (String) k.next();
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("ma");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }

                // PISSARRA
                modelInstance = (ButiModelInstance) boardInstances.get("pissarra3");
                modelInstance.updateVertices();
                if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                        modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setObjecteSeleccio("pissarra3");
                        dades.setCartaSeleccio(null);
                    }
                }
                // Values set above are "pissarra3", "pilotNosaltres", "pilotElls" and "ma"; the
                // final branch treats anything other than the first three as a hand card.
                if (dades.getObjecteSeleccio() != null) {
                    if (dades.getObjecteSeleccio().equals("pissarra3")) {
                        // Pairs with selectPissarra, which raises the scoreboard when the lowered
                        // board is hit again.
                        lowerScoreboard();
                        dades.setAvatarVisible(true);

                    } else if (dades.getObjecteSeleccio().equals("pilotNosaltres")) {
                        // baixar basa de nosaltres
                        Gdx.app.log("init_seleccio", "clickat pilotNosaltres");
                        // Indices i-4 through i-1 are read directly, so the pile must hold at
                        // least four names; with three, j would reach -1.
                        i = dades.getCartesPilotNosaltres().size();

                        // primera carta nosaltres
                        j = i - 4;
                        String nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor rotacio fixe pel pilot
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 145 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // segona carta nosaltres
                        j = i - 3;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 115 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // tercera carta nosaltres
                        j = i - 2;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 85 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);

                        // quarta carta nosaltres
                        j = i - 1;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Last card of the trick, the one on top of the pile, ends nearest at
                        // x+85.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 55 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // The hand is raised while the trick is shown; ultimaBasaNosVisible
                        // records which pile is spread out.
                        raiseHandCards();
                        // cal animar
                        dades.setAnima(true);

                        // Reproduir so
                        GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                        //avisar que mirem la basa de nosaltres
                        dades.setUltimaBasaNosVisible(true);
                    } else if (dades.getObjecteSeleccio().equals("pilotElls")) {
                        // baixar basa dels altres

                        Gdx.app.log("init_seleccio", "clickat pilotElls");
                        // Same rule as our pile: at least four names, read at i-4 through i-1.
                        i = dades.getCartesPilotElls().size();

                        // primera carta
                        j = i - 4;
                        String nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        // Roll starts at 90 here and targets 90-90=0, while yaw targets
                        // 0-180=-180. Positions mirror our pile: from base x the cards go to
                        // x-165, x-135, x-105 and x-75, each with Y+80 and Z+80; confirmUltimaBasa
                        // later applies exactly the negatives of these offsets.
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 145 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // segona carta
                        j = i - 3;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 115 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // tercera carta
                        j = i - 2;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 85 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // quarta carta
                        j = i - 1;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 55 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                        // ultimaBasaEllsVisible records that their pile is the one spread out.
                        raiseHandCards();
                        // cal animar
                        dades.setAnima(true);

                        // Reproduir so
                        GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                        //avisar que mirem la basa dels altres
                        dades.setUltimaBasaEllsVisible(true);
                    } else {
                        // Seleccionar carta
                        modelInstance = (ButiModelInstance) cardInstances.get(dades.getCartaSeleccio());
                        // moure el punt de mira:
                        //set(x, y, z, pitchD, yawD, rollD, intervalT)
                        modelInstance.setTarget(
                                modelInstance.dataHolder.getX(),
                                modelInstance.dataHolder.getY(),
                                modelInstance.dataHolder.getZ() - 15,
                                modelInstance.dataHolder.getPitch(),
                                modelInstance.dataHolder.getYaw(),
                                modelInstance.dataHolder.getRoll(), GameConfig.selectMoveTime);
                        // Hand card: its target keeps X, Y and rotation and moves 15 units along
                        // -Z over selectMoveTime, lifting it out of the hand.
                        dades.setAnima(true);
                    }

                }


            }


        }

    }


    /**
     * Runs while the opponents' last trick is spread out: a tap on any of its four cards sends all
     * four back. The cards are tested from last to first with the same nearest-hit rule, the name
     * of the card hit goes into ultimaBasaConfirmar, and then lowerSeat2Cards brings the hand
     * down.
     */
    private void confirmUltimaBasa() {
        Ray r;
        int j;
        float prof = Float.MAX_VALUE;
        int ultimaCarta;

        /*
         * Selecció d'una carta del pilot dels altres.
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat el pilot dels altres
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if (r != null) {

                // With n names the tested entries are n-1, n-2, n-3 and n-4, so the pile must hold
                // at least four.
                ultimaCarta = (dades.getCartesPilotElls().size() - 1);

                // Cal provar si hem fet clic a la quarta carta.
                int ultimaCartaBasa = 0;
                // ultimaCartaBasa counts back from the last entry: 0, 1, 2, 3.
                ButiModelInstance m0;
                String nom = dades.getCartesPilotElls().get(ultimaCarta);
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    // Only the nearest hit so far replaces the stored name; the final test does
                    // not update prof because nothing is compared after it.
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la tercera carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la segona carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la primera carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Any recorded name triggers the return, and the move always covers the same four
                // entries the spread used, whichever card was hit.
                if (dades.getUltimaBasaConfirmar() != null) {
                    // primera carta
                    j = (ultimaCarta-3);
                    String nomCarta = (String) dades.getCartesPilotElls().get(j);
                    // Offsets are the negatives of the pilotElls spread: X +165, +135, +105, +75,
                    // Y-80 and Z-80, so once the spread has finished each card returns to the X, Y
                    // and Z it left. Rotation targets yaw+180 and roll-90 from the card's current
                    // angles, so yaw goes from -180 back to 0.
                    ButiModelInstance modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 145 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // segona carta
                    j = (ultimaCarta-2);
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 115 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // tercera carta
                    j = (ultimaCarta-1);
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 85 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // quarta
                    j = ultimaCarta;
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 55 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                    // The hand is lowered in step with the returning trick, and anima restarts the
                    // animation updates.
                    lowerSeat2Cards();
                    dades.setAnima(true);

                    // Reproduir so
                    GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                }
            }

        }


    }

}
