/*
 * Runs the table screen of a four-seat card game as a step-by-step state machine over a shared
 * PartidaScreenDades object. actualitzaEstat reads the current Estat, does one step of a hand, and
 * writes the next Estat back into data. The steps are creating the Partida, dealing, choosing
 * trump, the three doubling rounds, playing and collecting tricks, and scoring. Seats are numbered
 * 1 to 4, seat 3 is the human, and seats 1 and 3 form the human's team; the Partida makes the game
 * decisions while this class moves widgets, colours mini slates and updates statistics. Many
 * states take two calls: the first starts a visual step and sets finalRound, and a later one makes
 * the transition once isPendingAnimation() reports true.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticore.Partida;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.dialog.GameConfig;
import effects.Effects;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import app.storage.GameStateStore;
import widgets.ButtonImage;

public class PartidaScreen extends BaseScreen implements InputProcessor {

    /**
     * Static value stored into data as the score delta each time a trick starts in case 17; it is
     * shared by every instance of the screen.
     */
    private static float cameraDistance = 35f;

    /**
     * These attributes are passed to setMiniPissarraColor with a fixed index: attrTrumfoBot with
     * 6, attrTrumfoBotDelega with 7, ambientTexture with 8, attrContrada with 9, attrRecontrada
     * with 10, attrSantvicensBot with 11 and attrCarta with 12. Changing one pairing changes what
     * a state shows on a slate.
     */
    private TextureAttribute ambientTexture;
    private TextureAttribute attrContrada;
    private TextureAttribute attrRecontrada;
    private TextureAttribute attrSantvicensBot;
    private TextureAttribute attrTrumfoBot;

    private ModelBatch modelBatch;
    private SpriteBatch spriteBatch;
    private TextureRegion tableRegion;
    private Sprite backgroundSprite;
    private ButtonImage menuButton;
    /**
     * Played with GameConfig.soundVolume when a match ends and team A has more than 100 points;
     * loseSound is played for every other finished match.
     */
    private Sound winSound;
    private ButtonImage palButton1;
    private Sound loseSound;
    private ButtonImage palButton2;
    private ButtonImage palButton3;
    private ButtonImage bastoButton;
    private ButtonImage butiButton;
    private ButtonImage delegarButton;
    private ButtonImage noButton;
    private ButtonImage contrarButton;
    private ButtonImage recontrarButton;
    private ButtonImage santVicencButton;
    private ButtonImage novaPartidaButton;
    /**
     * cardSlot12 is made touchable when a trick starts and after each last-trick display, and
     * untouchable during dealing, before the last-trick states and at the end of a hand.
     * cardSlot13 and cardSlot14 get an effect and become visible in its place when a hand is
     * scored.
     */
    private ButtonImage cardSlot12;
    private ButtonImage cardSlot13;
    private ButtonImage cardSlot14;
    private TextureRegion backgroundRegion;
    private TextureRegion avatarRegion;
    private Sprite avatarSprite;
    private Texture backgroundTexture;
    private Texture avatarTexture;
    private Texture backgroundTexture2;
    private Texture avatarTexture2;
    private Texture tableTexture;
    private Texture tableTexture2;
    private Texture cardTexture;
    private Texture cardTexture2;
    private Texture iconTexture;
    private Texture iconTexture2;
    private Texture iconTexture3;
    private TextureAttribute attrCarta;
    private TextureAttribute attrTrumfoBotDelega;

    private FrameBuffer frameBuffer = null;

    // Desa les estadístiques del jugador
    private GameStateStore configStore = new GameStateStore();

    /**
     * Guard for case 27: it is set true when the screen switches to StatsScreen, so later calls in
     * the same state do not build another StatsScreen.
     */
    private boolean dragging = false;

    /**
     * Holds all mutable state the machine reads and writes: the current Estat, the Partida, the
     * card lists, flags and text fields. It is public and must be assigned before actualitzaEstat
     * runs, since every case dereferences it.
     */
    public PartidaScreenDades data;

    /**
     * config.sizeIndex is passed to each new Partida and config.reducedMotion changes trick
     * collection. stats is incremented when a match starts or is won, keeps the largest point
     * differences with their dates, and is written through configStore at the end of each hand.
     */
    private ConfigDades config;
    private StatsDades stats;

    /**
     * Decideix el proper estat del gestor d'estats segons l'estat actual i la
     * lògica del joc.
     */
    private void actualitzaEstat() {
        // The cases are Estat ordinals, so they follow the declaration order of the Estat
        // constants, and adding or reordering a constant shifts every case after it. The usual
        // pattern is a first call, while isPendingAnimation() is false, that starts the step and
        // sets finalRound to true. A later call, with isPendingAnimation() true, then picks the
        // next state and resets finalRound to false.
        switch (data.getState().ordinal()) {
            case 0:
                // A Partida is created, and playedCount incremented, only when none exists. Case
                // 27 nulls it before returning here, so a new match is counted, while an existing
                // Partida is kept and not counted again.
                if (data.getPartida() == null) {
                    data.setPartida(new Partida(config.sizeIndex));
                    stats.playedCount++;
                }
                data.setState(Estat.NOVA_MA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 1:
                // Starts a fresh hand. The Partida deals, per-turn flags and card positions are
                // zeroed, and the won and discarded lists are emptied before layoutDeck runs, so
                // nothing from the previous hand is laid out again.
                data.getPartida().novaMa();
                resetBanderetes();
                resetTurnState();
                Arrays.fill(data.getCardPositions(), 0);

                data.getWonCards().clear();
                data.getDiscardCards().clear();
                layoutDeck();

                addElapsedTime(GameConfig.delayStart);

                data.setState(Estat.REPARTIR);
                data.setFinalRound(false);
                return;

            case 2:
                // First phase: touches on cardSlot12 are blocked while dealing. The Partida picks
                // the dealer and the round's points, stored as bidIndex, and the dealer's slate is
                // coloured with attrTrumfoBot unless the dealer is seat 3. After the first round
                // the dealer's wood is also marked.
                if (!data.isPendingAnimation()) {
                    cardSlot12.setTouchable(Touchable.disabled);
                    data.getPartida().calculaQuiReparteix();
                    data.setBidIndex(data.getPartida().calculaPuntsRonda());
                    resetRound();

                    // El jugador humà (3) no té mini pissarra
                    if (data.getPartida().quiReparteix != 3)
                        setMiniPissarraColor(data.getPartida().quiReparteix, attrTrumfoBot, 6);
                    if (!data.getPartida().esPrimeraRonda())
                        setWoodColor(0, data.getPartida().quiReparteix);

                    data.setFinalRound(true);
                    return;
                } else if (data.getBidHistory().size() != 0) {
                    dealCards();
                    return;
                }

                // With dealing over, the dealer's mini slate is lowered again, except for seat 3,
                // whose slate was never raised.
                if (data.getPartida().quiReparteix != 3)
                    lowerMinipissarra(data.getPartida().quiReparteix);

                data.setState(Estat.COLOCAR_INICIAL);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 3:
                // First phase lays out the dealt cards; the second asks the Partida who makes
                // trump. In the first round the wood marking goes to that seat rather than to the
                // dealer.
                if (!data.isPendingAnimation()) {
                    layoutInitialCards();
                    data.setFinalRound(true);
                    return;
                }
                data.getPartida().calculaQuiFaTrumfo();

                if (data.getPartida().esPrimeraRonda())
                    setWoodColor(0, data.getPartida().quiFaTrumfo);

                // For seat 3 all six trump buttons are shown, delegarButton included, and
                // trumpChosen is set true. Case 7 shows the same buttons without delegarButton and
                // with trumpChosen false, which is how the two ways into the human trump state
                // differ.
                if (data.getPartida().quiFaTrumfo == 3) {
                    // El jugador humà fa trumfo
                    resetTurnState();
                    palButton1.setVisible(true);
                    palButton2.setVisible(true);
                    palButton3.setVisible(true);
                    bastoButton.setVisible(true);
                    butiButton.setVisible(true);
                    delegarButton.setVisible(true);
                    data.setTrumpChosen(true);
                    data.setState(Estat.HUMA_FER_TRUMFO);
                } else {
                    data.setState(Estat.BOT_FER_TRUMFO);
                }

                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 4:
                // handleHumaFerTrumfo returns false until the human has picked, so this state
                // repeats on each call until then. On true, the trump buttons are hidden and
                // trumpChosen and the flag are cleared.
                if (handleHumaFerTrumfo()) {
                    if (data.getPartida().teCantPendent())
                        lowerMinipissarra(data.getPartida().quiFaTrumfo);

                    palButton1.setVisible(false);
                    palButton2.setVisible(false);
                    palButton3.setVisible(false);
                    bastoButton.setVisible(false);
                    butiButton.setVisible(false);
                    delegarButton.setVisible(false);
                    data.setTrumpChosen(false);
                    updateFlag(false);

                    // lowerPissarra3 runs and bothPassed is set in two cases: the human made trump
                    // with no pending cant, or seat 1 made it with a pending cant. bothPassed is
                    // later read in cases 8, 19 and 22.
                    if ((data.getPartida().quiFaTrumfo == 3 && !data.getPartida().teCantPendent()) || (data.getPartida().quiFaTrumfo == 1 && data.getPartida().teCantPendent())) {
                        lowerPissarra3();
                        data.setBothPassed(true);
                    }

                    addElapsedTime(GameConfig.delayContra);
                    data.setState(Estat.CONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 5:
                // Bot trump maker. The first phase colours its slate with attrTrumfoBotDelega and
                // adds the trump delay. The second has three outcomes: potCantar() hands the
                // choice to the human, teCantPendent() hands it to the partner bot, and otherwise
                // bidding moves on to contra.
                if (!data.isPendingAnimation()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, attrTrumfoBotDelega, 7);

                    addElapsedTime(GameConfig.delayTrumfo);
                    data.setFinalRound(true);
                    return;
                } else if (data.getPartida().potCantar()) {
                    lowerMinipissarra(data.getPartida().quiFaTrumfo);
                    data.setState(Estat.BOT_FER_TRUMFO_DELEGA_A_HUMA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    lowerMinipissarra(data.getPartida().quiFaTrumfo);

                    if (data.getPartida().teCantPendent()) {
                        data.setState(Estat.BOT_FER_TRUMFO_DELEGA_A_BOT);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        return;
                    }

                    // When isDealer() is true no transition happens, so the state stays the same
                    // and this branch runs again on the next call.
                    if (!data.isDealer()) {
                        updateFlag(false);
                        addElapsedTime(GameConfig.delayTrumfo);
                        data.setState(Estat.CONTRAR);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    }
                }
                return;

            case 6:
                // Trump delegated to a bot. The maker's slate is recoloured with ambientTexture,
                // and after the wait it is lowered and bidding moves to contra.
                if (!data.isPendingAnimation()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, ambientTexture, 8);
                    addElapsedTime(GameConfig.delayTrumfo);

                    data.setFinalRound(true);
                    return;
                }
                lowerMinipissarra(data.getPartida().quiFaTrumfo);

                // Same isDealer() guard as in case 5: while it is true, this call leaves the state
                // unchanged.
                if (!data.isDealer()) {
                    updateFlag(false);
                    addElapsedTime(GameConfig.delayTrumfo);
                    data.setState(Estat.CONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 7:
                // First phase recolours the maker's slate with ambientTexture; the second sends
                // the human back to the trump-choice state with trumpChosen false.
                if (!data.isPendingAnimation()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, ambientTexture, 8);
                    data.setFinalRound(true);
                    return;
                }
                // El jugador humà fa trumfo, però ja no pot delegar
                resetTurnState();
                palButton1.setVisible(true);
                palButton2.setVisible(true);
                palButton3.setVisible(true);
                bastoButton.setVisible(true);

                butiButton.setVisible(true);
                delegarButton.setVisible(false);
                data.setTrumpChosen(false);

                data.setState(Estat.HUMA_FER_TRUMFO);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 8:
                // First phase of the contra round calls resetBidding when case 4 recorded
                // bothPassed, then clears the flag so the reset happens once.
                if (!data.isPendingAnimation()) {
                    if (data.isBothPassed()) {
                        resetBidding();
                        data.setBothPassed(false);
                    }
                    data.setFinalRound(true);
                    return;
                }
                // cardsFaceDown is indexed from 0 while seats are numbered from 1, so slot idx
                // lowers the slate of seat idx + 1. For example, a true cardsFaceDown[2] lowers
                // seat 3's slate.
                for (int idx = 0; idx < 4; idx++) {
                    if (data.getCardsFaceDown()[idx]) {
                        lowerMinipissarra(idx + 1);
                    }
                }

                // After calculaTrumfo, cantA is used as a seat number, with 0 meaning no bot
                // contra. A nonzero value is shown with attrContrada on that seat whichever team
                // made trump. With cantA 0, seats 1 or 3 go straight to play, while seats 2 or 4
                // offer the human the contra buttons.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaTrumfo();
                        if (data.getPartida().cantA != 0) {
                            setMiniPissarraColor(data.getPartida().cantA, attrContrada, 9);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.CONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaTrumfo();
                        if (data.getPartida().cantA != 0) {
                            setMiniPissarraColor(data.getPartida().cantA, attrContrada, 9);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.CONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            resetTurnState();
                            // Mostra l'opció de contrar al humà
                            contrarButton.setVisible(true);
                            noButton.setVisible(true);
                            data.setState(Estat.CONTRAR_HUMA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    // A trump maker outside 1 to 4 is logged and the application exits.
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 9:
                // handleHumaContrar returns false until the human answers, keeping the state. Then
                // both buttons are hidden, and a nonzero cantA leads to the recontra round;
                // otherwise play starts.
                if (!handleHumaContrar())
                    return;

                contrarButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);

                if (data.getPartida().cantA != 0) {
                    data.setState(Estat.RECONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 10:
                // Lowers the slate of seat cantA raised in case 8, then applies the same cantA
                // test as case 9 to choose recontra or play.
                lowerMinipissarra(data.getPartida().cantA);

                if (data.getPartida().cantA != 0) {
                    data.setState(Estat.RECONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 11:
                // Recontra mirrors contra with the teams swapped. When seats 1 or 3 made trump and
                // calculaCantB leaves cantB 0, the human is offered recontra; for seats 2 or 4 a
                // zero cantB goes straight to play.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaCantB();
                        if (data.getPartida().cantB != 0) {
                            setMiniPissarraColor(data.getPartida().cantB, attrRecontrada, 10);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.RECONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                            return;
                        }
                        resetTurnState();
                        // Mostra l'opció de recontrar al humà
                        recontrarButton.setVisible(true);
                        noButton.setVisible(true);
                        data.setState(Estat.RECONTRAR_HUMA);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaCantB();
                        if (data.getPartida().cantB != 0) {
                            setMiniPissarraColor(data.getPartida().cantB, attrRecontrada, 10);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.RECONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 12:
                // Same shape as case 9: it waits on handleHumaReContrar, hides the buttons, and
                // moves to Sant Vicenç when cantB is nonzero.
                if (!handleHumaReContrar())
                    return;

                recontrarButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);

                if (data.getPartida().cantB != 0) {
                    data.setState(Estat.SANTVICENÇ);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 13:
                lowerMinipissarra(data.getPartida().cantB);
                if (data.getPartida().cantB != 0) {
                    data.setState(Estat.SANTVICENÇ);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                // continua directament amb el càlcul del Sant Vicenç

            case 14:
                // The Sant Vicenç round follows the contra pattern. cantC comes from calculaCantC,
                // a nonzero value is shown with attrSantvicensBot on that seat, and with cantC 0
                // the human is offered the option only when seats 2 or 4 made trump.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaCantC();
                        if (data.getPartida().cantC != 0) {
                            setMiniPissarraColor(data.getPartida().cantC, attrSantvicensBot, 11);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.SANTVICENÇ_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaCantC();
                        if (data.getPartida().cantC != 0) {
                            setMiniPissarraColor(data.getPartida().cantC, attrSantvicensBot, 11);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.SANTVICENÇ_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            resetTurnState();
                            // Mostra l'opció de Sant Vicenç al humà
                            santVicencButton.setVisible(true);
                            noButton.setVisible(true);

                            data.setState(Estat.SANTVICENÇ_HUMA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 15:
                // Waits on handleHumaSantVicenc, then always moves to play, since no further
                // doubling round follows.
                if (!handleHumaSantVicenc())
                    return;

                santVicencButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);
                data.setState(Estat.NOVA_BASA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 16:
                // Lowers the Sant Vicenç slate of seat cantC before the first trick.
                lowerMinipissarra(data.getPartida().cantC);
                data.setState(Estat.NOVA_BASA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 17:
                // Starts a trick: cardSlot12 becomes touchable, the own and played lists are
                // emptied, and the score delta is set to cameraDistance (35). cardsPlayed takes
                // getIndexMa() before reiniciaMa runs, so the value recorded is the one before the
                // reset.
                cardSlot12.setTouchable(Touchable.enabled);
                data.getOwnCards().clear();
                data.getPlayedCards().clear();
                data.setScoreDelta(cameraDistance);

                data.setCardsPlayed(data.getPartida().getIndexMa());
                data.getPartida().reiniciaMa();
                data.setState(Estat.QUI_JUGA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 18:
                // While blocked is set this state does nothing; case 26 sets it at the end of a
                // hand.
                if (data.isBlocked()) return;
                if (!data.isPendingAnimation()) {
                    // First phase. Once more than four cards are down, the tricksWon seat is
                    // darkened with 0, lowered, and the last-card delay applies. Otherwise
                    // darkening uses the current seat, and any seat except 3 gets the attrCarta
                    // slate and the card delay.
                    if (data.getPartida().haJugatMesDeQuatre()) {
                        setBlackColor(data.getTricksWon(), 0);

                        lowerMinipissarra(data.getTricksWon());
                        addElapsedTime(GameConfig.delayLast);

                    } else {
                        setBlackColor(data.getTricksWon(), data.getCardsPlayed());
                        lowerMinipissarra(data.getTricksWon());
                        if (data.getCardsPlayed() != 3) {
                            setMiniPissarraColor(data.getCardsPlayed(), attrCarta, 12);
                            addElapsedTime(GameConfig.delayCard);
                        }
                    }
                    data.setFinalRound(true);
                }

                // Second phase: more than four cards played means the trick is complete and goes
                // to collection.
                if (data.getPartida().haJugatMesDeQuatre()) {
                    data.setState(Estat.RECOLLIR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    return;
                }

                // tricksWon takes the current seat before the seat advances, and the test below
                // uses that old value. For example, cardsPlayed 3 gives tricksWon 3, cardsPlayed
                // 4, and then SELECCIONAR. cardsPlayed 4 gives tricksWon 4, wraps cardsPlayed to
                // 1, and then TIRADA_CONTRARI.
                data.setTricksWon(data.getCardsPlayed());
                // Calculem el següent jugador en sentit horari
                switch (data.getCardsPlayed()) {
                    case 1:
                        data.setCardsPlayed(2);
                        break;
                    case 2:
                        data.setCardsPlayed(3);
                        break;
                    case 3:
                        data.setCardsPlayed(4);
                        break;
                    case 4:
                        data.setCardsPlayed(1);
                        break;
                    // A seat outside 1 to 4 is logged and the application exits; the switch then
                    // falls out to the tricksWon test.
                    default:
                        Gdx.app.error("actualitzaEstat", "proximTornJugador invàlid : " + data.getCardsPlayed());
                        Gdx.app.exit();
                }

                // All five text fields are cleared before entering SELECCIONAR because cases 19,
                // 20, 22 and 23 treat a null field as "not picked yet", and a leftover value would
                // skip their pick handler.
                if (data.getTricksWon() == 3) {
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setTrumpName(null);
                    data.setMessage(null);
                    data.setLastPlay(null);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.TIRADA_CONTRARI);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 19:
                // First phase darkens and lowers seat 2's slate. In the same call handlePilotPick
                // runs while status is null. Once status is set, bothPassed, handOver and
                // roundOver are tested in that order, so bothPassed takes precedence.
                if (!data.isPendingAnimation()) {
                    setBlackColor(2, 3);
                    lowerMinipissarra(2);

                    data.setFinalRound(true);
                }

                if (data.getStatus() == null) {
                    handlePilotPick();
                }

                if (data.getStatus() != null) {
                    if (data.isBothPassed()) {
                        data.setState(Estat.AMAGAR_AVATAR);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    } else {
                        // Both last-trick states disable cardSlot12 first; cases 20 and 21 enable
                        // it again when they finish.
                        if (data.isHandOver()) {
                            data.setState(Estat.ULTIMA_BASA_NOS);
                            data.setFinalRound(false);
                            cardSlot12.setTouchable(Touchable.disabled);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else if (data.isRoundOver()) {
                            data.setState(Estat.ULTIMA_BASA_ELLS);
                            data.setFinalRound(false);
                            cardSlot12.setTouchable(Touchable.disabled);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.CONFIRMAR_SELECCIO);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                    }
                }
                return;

            case 20:
                // Cases 20, 21 and 22 share one shape: the pick handler runs while its field is
                // null. On the call that finds the field set, the field and a related flag are
                // cleared and the state returns to SELECCIONAR; here those are lastPlay and
                // handOver.
                if (data.getLastPlay() == null) {
                    liftSeatsFromSideI();
                }

                if (data.getLastPlay() != null) {
                    data.setHandOver(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setLastPlay(null);
                    cardSlot12.setTouchable(Touchable.enabled);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 21: {
                // Same shape as case 20, keyed on lastPlay, with roundOver cleared instead of
                // handOver.
                if (data.getLastPlay() == null) {
                    liftSeatsFromHand();
                }

                if (data.getLastPlay() != null) {
                    data.setRoundOver(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setLastPlay(null);
                    cardSlot12.setTouchable(Touchable.enabled);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;
            }

            case 22:
                // Same shape keyed on message; it also clears bothPassed, which was set in case 4.
                if (data.getMessage() == null) {
                    onTouchPissarra();
                }

                if (data.getMessage() != null) {
                    data.setBothPassed(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setMessage(null);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 23:
                // handleCardPick runs until trumpName is set. Then playerLabel is compared with
                // it: equal values continue to QUI_JUGA and different ones return to SELECCIONAR.
                // getPlayerLabel() must be non-null at that point, or equals throws
                // NullPointerException.
                if (data.getTrumpName() == null) {
                    handleCardPick();
                }

                if (data.getTrumpName() != null) {
                    if (!data.getPlayerLabel().equals(data.getTrumpName())) {
                        data.setState(Estat.SELECCIONAR);
                    } else {
                        data.setState(Estat.QUI_JUGA);
                    }

                    data.setFinalRound(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setTrumpName(null);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 24:
                // The opponent plays the card named by repartirCarta(); the second phase hands
                // control back to QUI_JUGA, which advances the seat.
                if (!data.isPendingAnimation()) {
                    playOpponentCard(data.getPartida().repartirCarta().getNom());
                    data.setFinalRound(true);
                    return;
                }

                data.setState(Estat.QUI_JUGA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 25:
                // First phase darkens the tricksWon seat's slate, lowers it unless it is seat 3,
                // and collects the trick. With reducedMotion, userName is set from
                // getNumeroCartes() and animationTime to 150.
                if (!data.isPendingAnimation()) {
                    setBlackColor(data.getTricksWon(), 0);

                    if (data.getTricksWon() != 3) {
                        lowerMinipissarra(data.getTricksWon());
                    }

                    collectTrick();
                    data.setFinalRound(true);

                    if (config.reducedMotion) {
                        data.setUserName(data.getPartida().getNumeroCartes());
                        data.setAnimationTime(150.0F);
                    }
                    return;
                }

                // Si la mà del jugador humà ja és buida, s'ha acabat la mà
                if (data.getHand().get(2).size() == 0) {
                    data.setState(Estat.FINAL_MA);
                    Gdx.graphics.requestRendering();
                } else {
                    data.setState(Estat.NOVA_BASA);
                }
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 26:
                // End of hand, first phase: the Partida moves the round on, stats and the notebook
                // are refreshed, and blocked is set so trick play stays idle. cardSlot13 and
                // cardSlot14 replace cardSlot12 with an effect.
                if (!data.isPendingAnimation()) {
                    data.getPartida().passaRonda();
                    updateStats();
                    data.setCurrentPlayer(0);
                    refreshNotebook();
                    data.setBlocked(true);

                    Effects.applyEffect(cardSlot13);
                    cardSlot13.setVisible(true);
                    Effects.applyEffect(cardSlot14);
                    cardSlot14.setVisible(true);
                    cardSlot12.setVisible(false);

                    if (data.getPartida().esPartidaAcabada()) {
                        // A match counts as won only when team A has more than 100 points; exactly
                        // 100 falls to the loss branch. For example, A 108 and B 92 adds a win and
                        // stores 16 as maxDiffFav, with the date, if larger. A 60 and B 104 stores
                        // 44 against maxDiffCon when larger.
                        if (Partida.puntsEquipA > 100) {
                            GameConfig.audioPlayer.play(winSound, GameConfig.soundVolume);
                            stats.wonCount++;
                            int diff = Partida.puntsEquipA - Partida.puntsEquipB;
                            if (diff > stats.maxDiffFav) {
                                stats.maxDiffFav = diff;
                                stats.maxDiffFavDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                            }
                        } else {
                            GameConfig.audioPlayer.play(loseSound, GameConfig.soundVolume);
                            int diff = Partida.puntsEquipB - Partida.puntsEquipA;
                            if (diff > stats.maxDiffCon) {
                                stats.maxDiffCon = diff;
                                stats.maxDiffConDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                            }
                        }
                    }
                    // Stats are saved after every scored hand, whether or not the match has ended.
                    configStore.saveStats(stats);
                    data.setFinalRound(true);
                    return;
                }

                // Second phase waits for isRoundFinished(). A finished match shows the new-match
                // and no buttons; otherwise all four seat woods are reset to 0 and a new hand
                // starts.
                if (isRoundFinished()) {
                    cardSlot12.setTouchable(Touchable.disabled);
                    if (data.getPartida().esPartidaAcabada()) {
                        resetTurnState();
                        // Mostra el botó de nova partida al humà
                        novaPartidaButton.setVisible(true);
                        noButton.setVisible(true);
                        data.setState(Estat.NOVA_PARTIDA);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        Gdx.graphics.requestRendering();
                    } else {
                        setWoodColor(1, 0);
                        setWoodColor(2, 0);
                        setWoodColor(3, 0);
                        setWoodColor(4, 0);
                        data.setState(Estat.NOVA_MA);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    }
                }
                return;

            case 27: {
                // handleHumaReparteixo returns false until the human answers. isCanBid restarts at
                // INICIALITZAR with a null Partida, so case 0 creates and counts a new match.
                // isCanPlay opens StatsScreen once, guarded by dragging, and turns continuous
                // rendering back on.
                if (!handleHumaReparteixo())
                    return;

                novaPartidaButton.setVisible(false);
                noButton.setVisible(false);
                if (data.isCanBid()) {
                    data.setPartida(null);
                    data.setState(Estat.INICIALITZAR);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                if (data.isCanPlay() && !dragging) {
                    StatsScreen statsScreen = new StatsScreen(getGame(), "Stats Screen");
                    getGame().setScreen(statsScreen);
                    Gdx.graphics.setContinuousRendering(true);
                    dragging = true;
                }
                return;
            }

            case 28:
                // A state with no work: each call returns without changing anything.
                return;

            default:
                // An ordinal with no case is logged with the state name and the application exits.
                Gdx.app.error("actualitzaEstat", "renderEstat desconegut: " + data.getState());
                Gdx.app.exit();
        }
    }
}
