/*
 * Animates the 3D table of a networked card game and keeps the shared PartidaScreenDades state in
 * step with what moves on screen. Card and board models are looked up by name and handed target
 * poses and durations through ButiModelInstance.setTarget. Dealing takes cards off the end of the
 * copied deck into a seat's hand. An opponent's play removes a card from a hand, appends it to the
 * round lists and re-fans the hand that is left. Seat numbers go through convertSeat and then
 * minus 1 to index the 0-based hands. Avatars come either from the asset manager or from image
 * bytes received over the connection.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticore.Carta;
import com.ralleria.net.ConnexioGlobal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import app.dialog.GameConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import logging.GameLogger;
import widgets.ButtonImage;

/**
 * Almost all game state is read and written through dades, so the methods below depend on it and
 * on the two model maps staying consistent with the hands it holds.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

    private BitmapFont font;

    private SpriteBatch spriteBatch;

    private PerspectiveCamera camera;

    private FrameBuffer frameBuffer = null;

    private Texture cardTexture;

    private Texture backTexture;

    private Sound cardSound;

    private Texture delegateTextTexture;

    private Texture counterTextTexture;

    private TextureAttribute textureAttribute;

    private TextureAttribute atributPissarra;

    private Sprite overlaySprite;

    private Sprite backgroundSprite;

    private Texture overlayTexture;

    /**
     * Keyed by card name, the same strings that dealDeck takes from Carta.getNom() and that the
     * hands store. A name with no entry yields null, and the next dataHolder access then throws.
     */
    public HashMap<String, ButiModelInstance> cardInstances = new HashMap<>();
    /**
     * Keyed by "pissarra" or "minipissarra" followed by a seat number from 1 to 4, as built in
     * drawPlayerNames, the avatar loaders and setMiniPissarraAvatar.
     */
    public HashMap<String, ButiModelInstance> boardInstances = new HashMap<>();

    private ButtonImage primaryButton, secondaryButton;

    /**
     * Set only by assignSeat, from the seat in the start-of-game message.
     */
    private int humanPlayer;

    /**
     * Filled by refreshSeatAvatar from received image bytes, one texture per seat 1, 2 and 4.
     */
    private Texture avatarSeat1 = null, avatarSeat2 = null, avatarSeat4 = null;
    /**
     * Set to true by refreshSeatAvatar for seats 1 and 2 respectively, while seat 4 sets
     * avatarPending.
     */
    private boolean avatarSeat1Loaded = false, avatarSeat2Loaded = false, avatarPending = false;

    /**
     * The integer division happens before the conversion to float, so an odd height of 1081 gives
     * 540.0, not 540.5. It is evaluated once, when the screen object is created.
     */
    final float halfScreenHeight = Gdx.graphics.getHeight() / 2;

    /**
     * Moves the card cartaID of the seat whose turn it is onto the table, then records the play.
     * Every step derives the seat from getTornJugador, so the turn must not advance until this
     * returns.
     */
    private void playOpponentCard(String cartaID) {

        // Localitza l'índex en la llista del jugador X de la carta tirada pel contrari i genera la retirada en pantalla.
        // La X es el seient del contrari - 1: seient 1 -> l'index de la seva llista es 0, etc.
        int index = 0;
        ListIterator<String> cartesContrari = (dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1)).listIterator();
        // Linear search: index counts the cards before the match, so a hand [a, b, c] with cartaID
        // c gives index 2.
        boolean trobada = false;
        while(cartesContrari.hasNext()) {
            String c = cartesContrari.next();
            if (c.equals(cartaID)) {
                Gdx.app.log("init_tirada_contrari", "carta trobada: " + cartaID);
                trobada = true;
                break;
            } else {
                index++;
            }
        }
        // La carta l'ha d'haver trobat
        if (!trobada) {
            // A card missing from the hand logs an error and asks the application to quit.
            Gdx.app.error("init_tirada_contrari", "carta no trobada: " + cartaID);
            Gdx.app.exit();
        }

        // Obte la carta corresponent a index
        String carta0contr = dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1).get(index);

        // Obté la ModelInstance de la carta tirada pel contrari
        ButiModelInstance button = cardInstances.get(carta0contr);

        // Three poses: from is the start point, via0 is the same point raised by 1 in Y, and to is
        // the resting place on the table. Only converted seats 1, 2 and 4 have cases, so seat 3
        // reaches the default branch.
        float from_x = 0f, from_y = 0f, from_z = 0f, from_rx = 0f, from_ry = 0f, from_rz = 0f,
                via0_x = 0f, via0_y = 0f, via0_z = 0f, via0_rx = 0f, via0_ry = 0f, via0_rz = 0f,
                to_x = 0f, to_y = 0f, to_z = 0f, to_rx = 0f, to_ry = 0f, to_rz = 0f;
        switch (convertSeat(dades.getTornJugador())) {
            case 1:
                from_x = button.dataHolder.getX() + 25f;
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ();
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + 25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + 25f;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                // MathUtils.random(16) returns an int from 0 to 16 inclusive, so to_x falls
                // between -8 and 8.
                to_x = MathUtils.random(16) - 8;
                // The shared pile height grows by 0.25 before each read, so later cards rest above
                // earlier ones. Starting from h, the fourth card played lands at h + 1.0.
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                // random(8) - 4 spans -4..4, so to_z lies between -14 and -6.
                to_z = -10 - (MathUtils.random(8) - 4);
                to_rx = 90f;
                to_ry = button.dataHolder.getRotY();
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            case 2:
                from_x = button.dataHolder.getX();
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ() + -25;
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + 25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + -25;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                // The offset spans -5..5, so to_x lies between -35 and -25; seat 4 mirrors this
                // with 25..35.
                to_x = -30 - (MathUtils.random(10) - 5);
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                to_z = MathUtils.random(16) - 8;
                to_rx = button.dataHolder.getRotX();
                to_ry = 180f;
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            case 4:
                from_x = button.dataHolder.getX();
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ() + 25f;
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + -25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + 25f;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                to_x = 30 - (MathUtils.random(10) - 5);
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                to_z = MathUtils.random(16) - 8;
                to_rx = button.dataHolder.getRotX();
                to_ry = -180f;
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            default:
                Gdx.app.error("init_tirada_contrari", "tornJugador inv\u00e0lid : " + convertSeat(dades.getTornJugador()));
                Gdx.app.exit();
        }

        // When the card is first in the hand (index 0), the from and via0 legs are skipped and the
        // model goes straight to its resting pose. Otherwise those two legs each take a third of
        // throwDuration before the full-length final leg.
        if (index != 0) {
            button.setTarget(
                    from_x,
                    from_y,
                    from_z,
                    from_rx,
                    from_ry,
                    from_rz,
                    GameConfig.throwDuration / 3f);
            button.setTarget(
                    via0_x,
                    via0_y,
                    via0_z,
                    via0_rx,
                    via0_ry,
                    via0_rz,
                    GameConfig.throwDuration / 3f);
        }
        button.setTarget(
                to_x,
                to_y,
                to_z,
                to_rx,
                to_ry,
                to_rz,
                GameConfig.throwDuration);

        // Marks in dades that an animation has started; setMiniPissarraAvatar sets the same flag.
        dades.setAnima(true);

        // Sona les targetes contra la taula
        GameConfig.soundPlayer.play(cardSound, GameConfig.soundVolume);

        // Actualitzar l'estat de l'aplicació com si el contrari hagues tirat la carta
        // Treu l'identificador de carta del jugador corresponent (x -1 per la indexació)
        (dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1)).remove(carta0contr);

        // Afegeix l'identificador de la carta a la llista de cartes de la ronda
        dades.getCartesTirades().add(carta0contr);

        // Afegeix al jugador corresponent (sense x -1) de la llista de tirades de la ronda
        dades.getTiradesOrdre().add(convertSeat(dades.getTornJugador()));

        // Reposiciona les cartes del contrari
        repositionCards(convertSeat(dades.getTornJugador()) - 1);
    }

    // Passa a fase 5
    private void setPhaseFive() {
        // GameConfig.phase is static, so the new phase is seen by every reader of GameConfig, not
        // just this screen.
        GameConfig.phase = 5;
    }

    /**
     * Puts texture ta on every material of minipissarra<seat> whose id contains "default", raises
     * the board 6 in Z, and records codiMissatge for that seat. A seat of 0 skips everything.
     */
    private void setMiniPissarraAvatar(int seat, TextureAttribute ta, int codiMissatge) {
        if (seat != 0) {
            ButiModelInstance miniPissarra = boardInstances.get("minipissarra" + seat);
            // Carrega la textura a la minipissarra del seient indicat
            for (int i = 0; i < miniPissarra.materials.size; i++) {
                // Cerca el material que es diu "default"
                if (miniPissarra.materials.get(i).id.contains("default")) {
                    miniPissarra.materials.get(i).set(ta);
                }
            }
            // Marca la minipissarra per apujar-la
            miniPissarra.setTarget(
                    miniPissarra.dataHolder.getX(),
                    miniPissarra.dataHolder.getY(),
                    miniPissarra.dataHolder.getZ() + 6,
                    miniPissarra.dataHolder.getRotX(),
                    miniPissarra.dataHolder.getRotY(),
                    miniPissarra.dataHolder.getRotZ(),
                    GameConfig.miniPissarraDuration);
            dades.setAnima(true);

            // Desa que a la minipissarra del seient seient-1 cal mostrar el missatge codiMissatge
            dades.getMiniPissarraVisible()[seat - 1] = true;
            // Both arrays are indexed by seat - 1, so seat 4 writes slot 3.
            dades.getMiniPissarraCodiMissatge()[seat - 1] = codiMissatge;
        }
    }

    // Baixa les cartes de la llista d'índex 2
    private void lowerSeat2Cards() {
        String carta;
        ListIterator<String> cartes;
        ButiModelInstance boto;

        // Index 2 is the third hand. Each card keeps its pose except Z, which drops by 25 over 1.5
        // × lowerDuration; a lowerDuration of 0.4 gives 0.6.
        cartes = (dades.getCartesJugadors().get(2)).listIterator();
        while(cartes.hasNext()) {
            carta = cartes.next();
            boto = cardInstances.get(carta);
            boto.setTarget(
                    boto.dataHolder.getX(),
                    boto.dataHolder.getY(),
                    boto.dataHolder.getZ() - 25,
                    boto.dataHolder.getRotX(),
                    boto.dataHolder.getRotY(),
                    boto.dataHolder.getRotZ(),
                    GameConfig.lowerDuration * 1.5f);
        }
    }

    // Pinta el nom de cada jugador sota la respectiva pissarra
    private void drawPlayerNames() {
        // i runs over seats 1–4 as the server numbers them. The name comes from usuariNomSeient[i
        // - 1], while the colour and board come from convertSeat(i), so each name sits under its
        // converted seat's board.
        spriteBatch.begin();
        GlyphLayout layout;
        for (int i = 1; i <= 4; i++) {
            layout = new GlyphLayout();
            layout.setText(font, ConnexioGlobal.msgIniciPartida.usuariNomSeient[i - 1]);
            switch (convertSeat(i)) {
                case 1:
                    font.setColor(GameConfig.colorSeat1);
                    break;
                case 2:
                    font.setColor(GameConfig.colorSeat2);
                    break;
                case 3:
                    font.setColor(GameConfig.colorSeat3);
                    break;
                case 4:
                    font.setColor(GameConfig.colorSeat4);
                    break;
            }
            ButiModelInstance tf = boardInstances.get("pissarra" + convertSeat(i));
            Vector3 proj = new Vector3(tf.dataHolder.getX(), tf.dataHolder.getY(), tf.dataHolder.getZ());
            // camera.project turns the board's world position into screen coordinates with the
            // origin at the bottom left, the same space SpriteBatch draws in.
            camera.project(proj);
            // Centres the text on the board horizontally.
            float fx = proj.x - (layout.width / 2);
            // Drops the text 2.15 line heights below the board's projected centre; a layout height
            // of 20 puts it 43 pixels lower.
            float fy = proj.y - (layout.height * 2.15f);
            font.draw(spriteBatch, ConnexioGlobal.msgIniciPartida.usuariNomSeient[i - 1], fx, fy);
        }
        spriteBatch.end();
    }

    // Copia la baralla de la partida i apila les cartes al centre
    private void dealDeck() {
        // Appends to dades' deck, so anything already in it stays there, ahead of the copied
        // cards.
        for (Carta c : dades.getPartida().getBaralla()) {
            dades.getBaralla().add(c);
        }
        // Stacks the cards from y 20 upward in steps of 0.25; with 48 cards, the last one sits at
        // 20 + 47 × 0.25 = 31.75.
        float z = 20f;
        for (Carta carta : dades.getBaralla()) {
            ButiModelInstance pb = cardInstances.get(carta.getNom());
            pb.dataHolder.setX(0);
            pb.dataHolder.setY(z);
            pb.dataHolder.setZ(0);
            pb.dataHolder.setRotX(-90);
            pb.dataHolder.setRotY(0);
            pb.dataHolder.setRotZ(-90);
            // The pose is written straight into dataHolder rather than through setTarget, and
            // update is called after it for each card.
            pb.update();
            z += .25;
        }
    }

    // Recalcula les posicions de les cartes de la llista donada
    private void repositionCards(int seient) {
        int fila, columna;
        ListIterator<String> cartesJugXOrig = (dades.getCartesJugadors().get(seient)).listIterator();
        int numCartes = (dades.getCartesJugadors().get(seient)).size();

        switch (seient) {
            case 0:
                fila = numCartes - 1;
                columna = 0;
                while(cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    boto.setTarget(
                            fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getY(),
                            fanOffsetsLeftLarge[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 1:
                columna = 0;
                fila = numCartes - 1;
                while (cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    // Hand 1 uses the same tables as hand 0 with X scaled by 1.5, Z negated and
                    // the Z rotation based at -90. Hand 3 mirrors it with the signs swapped and a
                    // base of -270.
                    boto.setTarget(
                            fanOffsetsLeftLarge[fila][columna] * 1.5f,
                            boto.dataHolder.getY(),
                            -fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            -90f + fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 2:
                fila = numCartes - 1;
                columna = 0;
                while(cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    // Hand 2 uses its own tables, with Z shifted back by 10.
                    boto.setTarget(
                            fanOffsetsTight[fila][columna],
                            boto.dataHolder.getY(),
                            fanOffsetsRightLarge[fila][columna] - 10f,
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            fanOffsetsCompact[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 3:
                columna = 0;
                fila = numCartes - 1;
                while (cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    boto.setTarget(
                            -fanOffsetsLeftLarge[fila][columna] * 1.5f,
                            boto.dataHolder.getY(),
                            fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            -270f + fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            default:
                // Un error per cada carta de la llista
                while (cartesJugXOrig.hasNext()) {
                    cartesJugXOrig.next();
                    Gdx.app.error("recolocar_cartes", "index inv\u00e0lid : " + seient);
                    Gdx.app.exit();
                }
        }
    }

    // Reparteix carta a un jugador
    private void dealCardToPlayer(float distancia, float centreXPartida, float centreZPartida, float rotacioBase) {

        // The last element is the card dealDeck placed highest on the stack, so cards come off the
        // top.
        String sCarta = dades.getBaralla().get(dades.getBaralla().size() - 1).getNom();
        dades.getBaralla().remove(dades.getBaralla().size() - 1);

        // Afegir l'id de la carta a la llista de cartes del jugador indicat (x -1 perquè dades.getReparteix_j() va de 1 a 4 i la llista de 0 a 3)
        (dades.getCartesJugadors().get(dades.getReparteix_j() - 1)).add(sCarta);

        ButiModelInstance boto = cardInstances.get(sCarta);

        switch(dades.getReparteix_j()) {
            case 1:
                // First leg: the card lifts 10 and shifts 1.5 × distancia toward the seat; a
                // distancia of 10 moves it 15 in Z for seat 1.
                boto.setTarget(
                        boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ() - (1.5f * distancia),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                // Second leg: the card rests 75 or 100 from the centre, spread along one axis by
                // distancia, at that seat's depth. Its Z rotation is rotacioBase minus 90 for each
                // seat after the first.
                boto.setTarget(
                        centreXPartida + distancia + 0f,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + -75,
                        -90f,
                        0f,
                        rotacioBase + 0f,
                        GameConfig.dealDuration);
                break;
            case 2:
                boto.setTarget(
                        boto.dataHolder.getX() - (1.5f * distancia),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ(),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + -100,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + distancia + 0f,
                        -90f,
                        0f,
                        rotacioBase + -90f,
                        GameConfig.dealDuration);
                break;
            case 3:
                boto.setTarget(
                        boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ() + (1.5f * distancia),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + distancia + 0f,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + 75,
                        -90f,
                        0f,
                        rotacioBase + -180f,
                        GameConfig.dealDuration);
                break;
            case 4:
                boto.setTarget(
                        (1.5f * distancia) + boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ(),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + 100,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + distancia + 0f,
                        -90f,
                        0f,
                        rotacioBase + -270f,
                        GameConfig.dealDuration);
                break;
            default:
                Gdx.app.error("reparteix_prepara_carta", "reparteix_j inv\u00e0lid : " + dades.getReparteix_j());
                Gdx.app.exit();
        }

    }

    // Carrega els avatars
    private void loadAvatars() {
        // If the avatar list is missing or empty, fills it with six paths and shuffles it. Entries
        // 0, 1 and 2 then go to boards 1, 2 and 4. AssetManager.get requires those textures to be
        // loaded already.
        ModelInstance seat1b;
        ModelInstance smb;
        Texture tex;
        TextureAttribute texAtrib;

        // Crea la llista d'avatars si no existeix
        if (dades.getAvatarList() == null) dades.setAvatarList(new ArrayList<>());

        if (dades.getAvatarList().size() == 0) {
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            // Barreja la llista
            Collections.shuffle(dades.getAvatarList());
        }

        // Per al seient 1
        seat1b = boardInstances.get("pissarra1");
        tex = getAssetManager().get(dades.getAvatarList().get(0), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        // Material index 1 is the avatar slot; refreshSeatAvatar writes the same slot, so
        // whichever runs last decides the image.
        seat1b.materials.get(1).set(texAtrib);

        // Per al seient 2
        smb = boardInstances.get("pissarra2");
        tex = getAssetManager().get(dades.getAvatarList().get(1), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        smb.materials.get(1).set(texAtrib);

        // Per al seient 4
        smb = boardInstances.get("pissarra4");
        tex = getAssetManager().get(dades.getAvatarList().get(2), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        smb.materials.get(1).set(texAtrib);
    }

    /**
     * Decodes received image bytes into a Pixmap, builds a Texture from it for seat 1, 2 or 4, and
     * sets the texture on material 1 of that seat's board.
     */
    private void refreshSeatAvatar(int seient, byte[] missatgeFoto, boolean desa) {
        Pixmap avatar0 = new Pixmap(missatgeFoto,0,  missatgeFoto.length);    // Extrau la imatge del missatge rebut
        Texture avatarTex = null;
        TextureAttribute texAtrib = null;
        ModelInstance seat = null;

        switch (seient) {
            case 1:
                avatarSeat1 = new Texture(avatar0);
                avatarSeat1Loaded = true;
                avatarTex = avatarSeat1;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra1");
                break;
            case 2:
                avatarSeat2 = new Texture(avatar0);
                avatarSeat2Loaded = true;
                avatarTex = avatarSeat2;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra2");
                break;
            case 4:
                avatarSeat4 = new Texture(avatar0);
                avatarPending = true;
                avatarTex = avatarSeat4;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra4");
                break;
            default:
                Gdx.app.error("refrescaAvatarSeient", "seient inv\u00e0lid : " + seient);
                Gdx.app.exit();
        }
        seat.materials.get(1).set(texAtrib);

        // The file name has the seat number appended and no extension; seat 2 writes "PSN_2" to
        // local storage.
        if (desa) PixmapIO.writePNG(Gdx.files.local("PSN_" + Integer.toString(seient)) , avatar0);

        // The Pixmap is released only after both the Texture and the optional PNG have been made
        // from it.
        avatar0.dispose();
    }

    // Assigna el seient corresponent al jugador
    private void assignSeat() {
        // Takes the seat from the server's start-of-game message and logs it together with the
        // connected user's name.
        humanPlayer = ConnexioGlobal.msgIniciPartida.seient;
        GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] estic al seient " + humanPlayer);
    }

    /**
     * Shared game state that every method here reads and writes; it must be assigned before any of
     * them runs.
     */
    public PartidaScreenDades dades;
}
