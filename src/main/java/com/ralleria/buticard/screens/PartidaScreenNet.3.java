/*
 * Runs one networked card game screen in 3D: it builds the camera and input chain, lays out each
 * player's hand, and turns taps into picks by casting a ray from the camera through the card
 * meshes. A tap on the human hand first selects a card; a second tap on the same card checks it
 * against the rules, plays it and sends it to the server. Finished tricks are animated into the
 * winning team's pile, and a tap on the last four cards of our pile fans them out for review. All
 * game state lives in the shared dades object, and cardInstances maps each card name to the 3D
 * instance that is moved by setting animation targets and raising the anima flag.
 */
package com.ralleria.buticard.screens;

import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticore.Basa;
import com.ralleria.buticore.Carta;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import game.ButiCardGame;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Timer;
import ui.ButtonImage;
import util.GameLogger;

/**
 * Screen that is also the first input processor in its own multiplexer, so it sees raw input
 * before the stage and the gesture detector.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

    private CameraController cameraController;
    private PerspectiveCamera camera;
    /**
     * Static scratch vector reused by every ray test to receive the hit point, so picks allocate
     * no new vector.
     */
    private static Vector3 intersectionPoint = new Vector3();
    private InputMultiplexer inputMux;
    private int humanPlayer;

    private float cardWidth = 40f;
    public PartidaScreenDades dades;
    private float alcadaCamera;
    private static float defaultWaitTime = 0f;

    private Texture atributTexturaFonsTexture;
    private TextureAttribute atributTexturaFons;
    private ButtonImage boardActor;
    private ButtonImage botoTrumfo;
    private ButtonImage botoContrar;
    private ButtonImage botoRecontrar;
    private ButtonImage botoSantVicenc;
    private ButtonImage botoNo;
    private ButtonImage botoNovaPartida;
    private ButtonImage botoPausa;
    private ButtonImage botoXat;

    private TextureAttribute textureAttribute;
    private Sound foldTrickSound;
    private Sound lastTrickSound;
    private Sound cardSound1;

    /**
     * Keyed by card name, the same strings stored in the hand, played and pile lists of dades;
     * every lookup casts the value back to ButiModelInstance.
     */
    public HashMap cardInstances = new HashMap <String, ButiModelInstance>();

    private Texture overlayTexture;
    private Sprite sprite;

    private GestureDetector detectorGestos;

    private static float cameraAngle = 0f;
    /**
     * The division is done on ints before the float conversion, so an odd height such as 1081
     * gives 540.
     */
    final float halfScreenHeight = Gdx.graphics.getHeight()/2;
    LoginDialogs animacions = new LoginDialogs();
    DadesLogin dadesLogin = ButiCardGame.getInstance().getDadesLogin();
    private Object pendingMsg;
    private boolean chatPending = false;
    Timer timer;

    /**
     * Mostra la darrera basa guanyada per NOSALTRES quan es clica sobre una de les seves cartes.
     */
    private void confirmarBasa() {
        // Runs only for a tap while the score view is not shown, so drags or flings never trigger
        // the review.
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            dades.setEsperaInputLliure(true);
            Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            boolean intersects;
            float distIntersect;
            if (ray != null) {
                float minDistIntersect = Float.MAX_VALUE;
                // les quatre darreres cartes del munt de NOSALTRES són la darrera basa guanyada
                int ultima3 = dades.getCartesPilotNosaltres().size()-1;

                // Tests the four newest pile cards from the top down and keeps the hit nearest the
                // ray origin; the pile must hold at least four cards or the index goes out of
                // range.
                for (int i = ultima3; i > ultima3-4; i--) {
                    String carta = dades.getCartesPilotNosaltres().get(i);
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.updateVertices();
                    // The vertex size is in bytes, so dividing by 4 gives the stride in floats
                    // expected by the triangle test.
                    intersects = Intersector.intersectRayTriangles(ray, instance.vertices, instance.indices,
                            instance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint);
                    if (intersects) {
                        distIntersect = Vector3.dst(ray.origin.x, ray.origin.y, ray.origin.z, intersectionPoint.x, intersectionPoint.y, intersectionPoint.z);
                        if (distIntersect < minDistIntersect) {

                            dades.setUltimaBasaConfirmar(carta);
                            minDistIntersect = distIntersect;
                        }
                    }
                }

                // Each card is moved down by 80 and forward by 75, turned a further -180 on Y, and
                // spread on X by 85, 115, 145 and 175 so the four do not overlap.
                if (dades.getUltimaBasaConfirmar() != null) {
                    String carta = dades.getCartesPilotNosaltres().get(ultima3);
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 55f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-1);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 85f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-2);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 115f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-3);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 145f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    // Raises anima so the render loop plays the moves just queued.
                    lowerSeat2Cards();
                    dades.setAnima(true);
                    GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                }
            }
        }
    }

    /**
     * Converts the raw press time through the game time scale before adding it, so the pause total
     * is in the same units as the other game timers.
     */
    private void acumularTempsPausa(float press) {
        dades.setTemps_pausa(dades.getTemps_pausa() + GameConfig.timeScale.scale(press));
    }

    /**
     * Formats seconds as minutes and zero padded seconds, both truncated: 125.7 gives "2:05"
     * (125.7 / 60 is 2, and 125.7 % 60 is 5.7, shown as 05), 45.9 gives "0:45", and any negative
     * value gives "0:00".
     */
    private String formatTemps(float tempsInactiu) {
        if (tempsInactiu < 0) return "0:00";
        StringBuilder tempsStringBuilder = new StringBuilder();
        float tempsSegonsFloat = tempsInactiu;
        if (tempsSegonsFloat >= 60f) {
            tempsStringBuilder.append(Integer.toString((int) (tempsSegonsFloat/60f)));
            tempsSegonsFloat = tempsSegonsFloat % 60f;
        } else tempsStringBuilder.append("0");
        tempsStringBuilder.append(":");
        DecimalFormat format = new DecimalFormat("00");
        // DOWN keeps 59.9 seconds from rounding up to "60".
        format.setRoundingMode(RoundingMode.DOWN);
        tempsStringBuilder.append(format.format(tempsSegonsFloat)  );
        return tempsStringBuilder.toString();
    }

    /**
     * Construeix la càmera 3d i els adaptadors d'events.
     */
    private void initCamera() {

        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The small z offset keeps the view direction from lying exactly on the default up axis,
        // which would leave lookAt with no usable orientation when looking straight down at the
        // origin.
        camera.position.set(0f, alcadaCamera, .1f);
        camera.lookAt(0f,0f,0f);
        camera.near = 1f;
        camera.far = 200f;
        camera.update();

        // Order matters: the multiplexer offers each event to this screen, then the stage, then
        // the gesture detector, and stops at the first one that reports it handled.
        inputMux = new InputMultiplexer();
        inputMux.addProcessor(this);
        inputMux.addProcessor(getStage());
        cameraController = new CameraController();
        // Half tap square size 20 pixels, tap count interval 0.5 s, long press 2 s and max fling
        // delay 0.15 s; the gestures go to cameraController, whose gestTap flag the pick methods
        // read.
        detectorGestos = new GestureDetector(20, 0.5f, 2, 0.15f, cameraController);
        inputMux.addProcessor(detectorGestos);
        Gdx.input.setInputProcessor(inputMux);
    }

    private void resetBotons() {
        // The trump button uses a blank char as its "nothing clicked" value, while the other
        // buttons use false.
        dades.setBotoTrumfoClickat(' ');
        dades.setBotoContrarClickat(false);
        dades.setBotoRecontrarClickat(false);
        dades.setBotoSantVicençClickat(false);
        dades.setBotoNoClickat(false);
        dades.setBotoNovaPartidaClickat(false);
    }

    /**
     * Ordena les cartes de cada jugador i les col·loca al seu seient.
     */
    private void colocarCartesInicials () {
        // Bubble sort of each of the four hands so that cards with a higher Y come first, which
        // puts the list order in line with how the cards are stacked.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < dades.getCartesJugadors().get(j).size(); i++) {
                for (int k = 0; k < dades.getCartesJugadors().get(j).size()-1; k++) {
                    String carta1 = dades.getCartesJugadors().get(j).get(k);
                    ButiModelInstance instance1 = (ButiModelInstance) cardInstances.get(carta1);
                    String carta2 = dades.getCartesJugadors().get(j).get(k+1);
                    ButiModelInstance instance2 = (ButiModelInstance) cardInstances.get(carta2);
                    if (instance1.dataHolder.getY() < instance2.dataHolder.getY()) { //ordenar per alçada
                        String carta = dades.getCartesJugadors().get(j).get(k+1);
                        dades.getCartesJugadors().get(j).set(k+1, dades.getCartesJugadors().get(j).get(k));
                        dades.getCartesJugadors().get(j).set(k, carta);
                    }
                }
            }
        }
        // The human hand at seat index 2 is then overwritten in the order given by the game's own
        // hand, so its order follows the rules model instead of the height order.
        int posicio = 0;
        for (Carta carta : dades.getPartida().obtenirMaJugador()) {
            dades.getCartesJugadors().get(2).set(posicio++, carta.getNom());
        }

        // Each card's target comes from fan offset tables indexed by hand size minus one and the
        // card's position, so a hand of 8 cards uses row 7 and columns 0 to 7.
        for (int j = 0; j < 4; j++) {
            int k = dades.getCartesJugadors().get(j).size();
            ListIterator<String> it = dades.getCartesJugadors().get(j).listIterator();
            int i = 0;
            while (it.hasNext()) {
                String carta = it.next();
                ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                switch (j) {
                    case 0:
                        // Seats 0 and 2 lie across the table from each other and seats 1 and 3
                        // along the other axis; 1 and 3 scale one table by 1.5 and rotate by -90
                        // and -270 so their cards face inward.
                        instance.setTarget(fanOffsetsSmall[k - 1][i], instance.dataHolder.getY() + 15f, fanOffsetsLeftLarge[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    case 1:
                        instance.setTarget(fanOffsetsLeftLarge[k - 1][i] * 1.5f, instance.dataHolder.getY() + 15f, -fanOffsetsSmall[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), -90f + fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    case 2:
                        // The human hand is placed at a fixed height of 50 plus 0.25 per card, so
                        // later cards sit slightly above earlier ones, and is turned 180 on Y.
                        instance.setTarget(fanOffsetsWide[k - 1][i], 50f + (i+1)*0.25f, -10f + fanOffsetsRightLarge[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY() + 180f, fanOffsetsCompact[k - 1][i], GameConfig.animColocar);
                        break;
                    case 3:
                        instance.setTarget(-fanOffsetsLeftLarge[k - 1][i] * 1.5f, instance.dataHolder.getY() + 15f, fanOffsetsSmall[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), -270f + fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    default:
                        Gdx.app.error("init_colocar_inicial", "j invàlid : " + j);
                        // Any index outside 0 to 3 is treated as a broken state and closes the
                        // app.
                        Gdx.app.exit();
                }
                i++;
            }
        }
        dades.setAnima(true);
    }

    /**
     * Tria la carta clicada de la mà pròpia; si és la mateixa que ja estava seleccionada,
     * es juga i s'envia al servidor.
     */
    private void jugarCartaSeleccionada() {
        if (cameraController.gestTap && dades.isPintaPunts() == false) {
            dades.setEsperaInputLliure(true);
            Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            boolean intersects;
            float distIntersect;
            if (ray != null) {
                // Only cards in the human hand (index 2) can be hit; among all hits the one
                // nearest the camera becomes cartaConfirmar.
                ListIterator<String> it = dades.getCartesJugadors().get(2).listIterator();
                float minDistIntersect = Float.MAX_VALUE;
                while (it.hasNext()) {
                    String carta = it.next();
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.updateVertices();
                    intersects = Intersector.intersectRayTriangles(ray, instance.vertices, instance.indices,
                            instance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint);
                    if (intersects) {
                        distIntersect = Vector3.dst(ray.origin.x, ray.origin.y, ray.origin.z, intersectionPoint.x, intersectionPoint.y, intersectionPoint.z);
                        if (distIntersect < minDistIntersect) {
                            dades.setCartaConfirmar(carta);
                            minDistIntersect = distIntersect;
                        }
                    }
                }

                // A tap on a card other than the one already selected lowers the selected card
                // back by 15 on Z and stores the "no confirmada" marker, so the next tap has to
                // select again.
                if (dades.getCartaSeleccio().equals(dades.getCartaConfirmar()) == false) {
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(dades.getCartaSeleccio());
                    instance.setTarget(instance.dataHolder.getX(), instance.dataHolder.getY(), instance.dataHolder.getZ() + 15f,
                            instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animBaixar);
                    dades.setAnima(true);
                    dades.setCartaConfirmar("no confirmada");
                } else { //és la mateixa que acabas de seleccionar, per tant tires la carta. Comprova que sigui correcte
                    // The move is checked with the game rules before anything is sent, so an
                    // invalid card never reaches the server.
                    if (dades.getPartida().siCartaHumaValida(dades.getCartaConfirmar()) == true) {
                        Carta carta = dades.getPartida().creaCarta(dades.getCartaConfirmar());
                        ((Basa)dades.getPartida().Mans.get(dades.getPartida().nmans).Bases.get(dades.getPartida().Mans.get(dades.getPartida().nmans).nbases)).afegeixCartaBasa(carta, dades.getTornJugador());
                        dades.getPartida().jugarCarta(carta);
                        // enviar al servidor la carta jugada
                        Protocol.msgRespostaCartaJugada msgCarta = new Protocol.msgRespostaCartaJugada();
                        // The sent message is kept in pendingMsg as well as being sent.
                        pendingMsg = msgCarta;
                        msgCarta.usuari = ConnexioGlobal.client.getUsuari();
                        msgCarta.carta = carta;
                        ConnexioGlobal.enviarMsg(pendingMsg, false, true);
                        GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta carta jugada: " + carta.getNom());

                        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(dades.getCartaConfirmar());
                        // MathUtils.random(int) includes both ends, so X falls in -8 to 8, Z in 6
                        // to 14 and the Z rotation in -5 to 5, giving a loose look to the middle
                        // pile.
                        float randomXizquierda = MathUtils.random(16)-8;
                        // Each played card sits 0.25 higher than the one before, so newer cards
                        // draw on top.
                        dades.setTiradesProf(dades.getTiradesProf() + .25f);
                        instance.setTarget(randomXizquierda, dades.getTiradesProf(), 10 - (MathUtils.random(8)-4),
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), MathUtils.random(10)-5,
                                GameConfig.animTirar);
                        dades.setAnima(true);
                        GameConfig.soundPlayer.play(cardSound1, GameConfig.volume);
                        // The card leaves the hand, is added to the played list and its seat is
                        // recorded, with both added at the same index; recollirBasa reads both
                        // lists together by index.
                        dades.getCartesJugadors().get(convertSeat(humanPlayer) - 1).remove(dades.getCartaConfirmar());
                        dades.getCartesTirades().add(dades.getCartaConfirmar());
                        dades.getTiradesOrdre().add(convertSeat(humanPlayer));
                        // Re-fans the rest of the hand so no gap is left where the played card
                        // was.
                        repositionCards(convertSeat(humanPlayer) - 1);
                        cameraController.camRecentra = true;
                    } else {
                        Gdx.app.log("init_confirmar_seleccio", "no es pot jugar carta escollida : " + dades.getCartaConfirmar());
                        // An invalid card is shaken and the confirmation is cleared to null, so
                        // the next tap starts a new selection.
                        shakeInstance(dades.getCartaConfirmar());
                        dades.setCartaConfirmar(null);
                    }
                }
            }
        }
    }

    private void recollirBasa () {

        float finalProfunditat;
        float posicio;
        int costatEqui;
        // A result of 0 means the other team won the trick; any other value means our team did.
        // The value also indexes guanyadesProf.
        costatEqui = dades.getPartida().quiHaGuanyatBasa();

        if (costatEqui == 0) { //han guanyat la basa ELLS
            Gdx.app.log("init_recollir", "Han guanyat la basa ELLS");
            finalProfunditat = 120;
            posicio = -80;
        } else {
            Gdx.app.log("init_recollir", "Hem guanyat la basa NOSALTRES");
            finalProfunditat = -130;
            posicio = 75;
        }
        // Pile height bookkeeping: starting from d, the pile is raised to d+0.75 and the four
        // cards land at d+0.75, d+0.5, d+0.25 and d, leaving d-0.25; the increment at the end
        // brings it to d+0.75, so each trick adds 0.75.
        dades.getGuanyadesProf()[costatEqui]+=.75f;

        // cada carta primer s'aixeca i després va al munt de l'equip guanyador
        float newY = 0;
        float newRotX = 0;
        float newRotY = 0;
        float newRotZ = 0;
        float destiX = 0;
        float destiY = 0;
        float destiZ = 0;
        float destiRotX = 0;
        float destiRotY = 0;
        float destiRotZ = 0;

        // Takes exactly the first four played cards, so it must run only once a trick is complete.
        for (int r = 0; r < 4; r++) {
            String carta = dades.getCartesTirades().get(r);
            ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
            // The pose depends on the seat that played the card, read from the same index in
            // tiradesOrdre; seat 4 carries an extra -180 on Z so its card ends the same way up as
            // the others.
            switch (dades.getTiradesOrdre().get(r)) {
                case 1:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = 90f;
                    destiRotY = 180f;
                    // Gives -90 for the other team's pile and 0 for ours, matching the sides
                    // chosen above.
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 2:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = 0f;
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 3:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = 0f;
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 4:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = -180f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = -360f;
                    destiRotZ = (costatEqui - 1) * 90f - 180f;
                    break;
                default:
                    Gdx.app.error("init_recollir", "tiradesOrdre.get(r) no vàlid : " + dades.getTiradesOrdre().get(r));
                    Gdx.app.exit();
            }
            instance.setTarget(0, newY, 0, newRotX, newRotY, newRotZ, GameConfig.animRecollir);
            instance.setTarget(destiX, destiY, destiZ, destiRotX, destiRotY, destiRotZ, GameConfig.animRecollir);
            // Records the card in the winning team's pile list, which confirmarBasa later reads
            // from its end.
            if (costatEqui == 0)
                dades.getCartesPilotElls().add(carta);
            else
                dades.getCartesPilotNosaltres().add(carta);
            dades.setAnima(true);
            GameConfig.soundPlayer.play(foldTrickSound, GameConfig.volume);
        }

        // Must come after the loop; see the bookkeeping above.
        dades.getGuanyadesProf()[costatEqui]++;
    }

    private void resetRepartiment() {
        // Resets the wait timer and the per-seat deal heights before a new deal.
        dades.setTemps_espera(defaultWaitTime);
        Arrays.fill(dades.getReparteix_prof(), 0f);
        // Rebuilds four empty hands in seat order 0 to 3, the indexes used by
        // colocarCartesInicials and the human seat at index 2.
        dades.getCartesJugadors().clear();
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
    }

}
