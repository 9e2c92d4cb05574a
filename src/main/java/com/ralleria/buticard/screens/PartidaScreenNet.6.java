/*
 * Runs the network side of a card-game screen as a state machine keyed on the shared client's
 * connection state, and is meant to be called repeatedly. On CONNECTAT it builds and sends a login
 * request carrying the last received sequence number and a fresh session id. On LOGIN_EN_CURS it
 * waits for the server's reply, resending unacknowledged outbound messages when the client type
 * calls for it. On PARTIDA_EN_CURS each call takes at most one queued message, checks its session
 * and sequence, records it, then updates the game data in `dades` and switches its render state.
 * All connection data lives in static ConnexioGlobal fields and is read under the client's lock.
 */
package com.ralleria.buticard.screens;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticore.Arbitre;
import com.ralleria.buticore.Basa;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.MissatgeChat;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import game.ButiCardGame;
import widget.ButtonImage;
import base.BaseScreen;
import util.Identificador;
import java.util.UUID;
import log.GameLogger;

public class PartidaScreenNet extends BaseScreen implements InputProcessor {
    /**
     * lockDeal holds the message most recently polled from the shared queue; pendingMsg holds the
     * login request built on connection.
     */
    private Object lockDeal, pendingMsg;
    /**
     * Filled from a msgJugadorHaAbandonat message just before the screen moves to
     * JUGADOR_HA_ABANDONAT.
     */
    private String nomJugadorAbandonat;
    /**
     * Taken from the game singleton when the screen is created; it supplies the login data and the
     * user name fields sent on every connection.
     */
    DadesLogin dadesLogin = ButiCardGame.getInstance().getDadesLogin();
    private Window chatWindow;
    private TextField campText;
    private Texture background, counterTextTexture, avatarTexture = null, avatarSeat4 = null;
    private boolean avatarSeat2Loaded = false;
    /**
     * Reset to 40 each time the client reaches CONNECTAT.
     */
    private float cardWidth = 40;
    private ButtonImage botoImatge;

    private TextureAttribute atributContra, atributRecontra, atributSantVicenc;

    final float halfScreenHeight = Gdx.graphics.getHeight() / 2;
    LoginDialogs animacions = new LoginDialogs();

    private FrameBuffer frameBuffer = null;
    /**
     * dialegObert is set when a login rejection dialog is shown; delegat keeps the obligat flag of
     * the latest msgFerTrumfo message.
     */
    private boolean dialegObert = false, delegat = false;

    private static float cameraAngle = 0;
    private Sound soMaGuanyada, lostGameSound;
    /**
     * Seat number of the local player, compared with the seat numbers the server sends; the
     * end-of-hand sound checks treat 1 and 3 as one team and 2 and 4 as the other.
     */
    private int humanPlayer;

    // Dades de la partida
    public PartidaScreenDades dades;

    /**
     * Advances the client protocol by one step per call, so progress depends on being called again
     * and again; the partida-in-progress branch handles at most one message each time.
     */
    private void actualitzaEstatClient() {
        // Locking the shared client keeps reading the state and moving to the next one as a single
        // step for any other code that locks the same object.
        synchronized (ConnexioGlobal.client) {
            switch (ConnexioGlobal.client.getEstatClient()) {
                case CONNECTAT:
                    // Arribem aquí després de connexió
                    ConnexioGlobal.cua.clear();
                    cardWidth = 40;

                    // The request is built field by field in pendingMsg and sent once; the state
                    // change below keeps it from being rebuilt on the next call.
                    pendingMsg = new Protocol.msgPeticioLogin();
                    ((Protocol.msgPeticioLogin) pendingMsg).dadesLogin = dadesLogin;
                    ((Protocol.msgPeticioLogin) pendingMsg).idioma = GameConfig.idioma.codi();
                    ((Protocol.msgPeticioLogin) pendingMsg).tipus = 'T';
                    ((Protocol.msgPeticioLogin) pendingMsg).idUsuariHash = Identificador.idUsuari.toString();
                    ((Protocol.msgPeticioLogin) pendingMsg).usuari = dadesLogin.Mail();
                    ((Protocol.msgPeticioLogin) pendingMsg).usuariNom = dadesLogin.MailPerMostrar();
                    ((Protocol.msgPeticioLogin) pendingMsg).origen = 'P';
                    // The last received sequence number is 0 when the received history is empty,
                    // otherwise the seq of its last entry; with entries numbered 1 to 5 it sends
                    // 5, so the server can continue from 6.
                    int tmpUltimSeq = ConnexioGlobal.histMsgRebutsSC.size();
                    if (tmpUltimSeq != 0) tmpUltimSeq = ((Protocol.msgGeneric) ConnexioGlobal.histMsgRebutsSC.get(tmpUltimSeq - 1)).seq;
                    ((Protocol.msgPeticioLogin) pendingMsg).ultimSeq = tmpUltimSeq;

                    // A new session id is made for every connection; during the partida only
                    // messages whose sessio string equals this id are handled, so anything tagged
                    // with an older session is ignored.
                    ConnexioGlobal.sessio = UUID.randomUUID();

                    ConnexioGlobal.enviarMsg(pendingMsg, false, false);
                    // The state changes only after the send, so the next call polls for the
                    // server's answer instead of logging in again.
                    ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.LOGIN_EN_CURS);

                    Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());

                    break;
                case LOGIN_EN_CURS:
                    // Arribem aquí després d'enviar la petició de login, esperant resposta
                    lockDeal = ConnexioGlobal.cua.poll();
                    if (lockDeal != null && lockDeal instanceof Protocol.msgResposta) {
                        // Status 0 is the only value that moves the client into the partida; any
                        // other value keeps it in LOGIN_EN_CURS and only shows the server's text.
                        if (((Protocol.msgResposta) lockDeal).status == 0) {
                            // Only clients of type 'R' resend; the others go straight to the
                            // partida state.
                            if (ConnexioGlobal.client.getTipus() == 'R') {
                                // Reenviem missatges no rebuts
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] ultimSeq+1: " + (((Protocol.msgResposta) lockDeal).ultimSeq + 1));
                                // Every sent message whose seq is above the server's ultimSeq is
                                // sent again, in history order; if the server reports 7 and the
                                // history holds 5 to 9, messages 8 and 9 go out again.
                                for (int i = 0; i < ConnexioGlobal.histMsgEnviatsCS.size(); i++) {
                                    if (((Protocol.msgGeneric) ConnexioGlobal.histMsgEnviatsCS.get(i)).seq > ((Protocol.msgResposta) lockDeal).ultimSeq)
                                        ConnexioGlobal.enviarMsg(ConnexioGlobal.histMsgEnviatsCS.get(i), true, false);
                                }
                            }

                            // From here on every call takes the PARTIDA_EN_CURS branch.
                            ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.PARTIDA_EN_CURS);
                            Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());

                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) lockDeal).missatge);
                        } else {
                            // The check on getDialogShowing keeps a second rejection from opening
                            // another dialog on top of one still open.
                            if (!(animacions.getDialogShowing())) {
                                dialegObert = true;
                                animacions.showInfo(String.format(((Protocol.msgResposta) lockDeal).missatge), this);
                                GameLogger.warn("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) lockDeal).missatge);
                            }
                        }
                    }

                    break;
                case PARTIDA_EN_CURS:
                    // Arribem aquí indefinidament durant la partida
                    lockDeal = ConnexioGlobal.cua.poll();
                    // A null poll means nothing arrived and the call ends; every queued message is
                    // cast to msgGeneric, so the queue is expected to hold only that type and its
                    // subclasses.
                    if(lockDeal != null)
                        if(((Protocol.msgGeneric)lockDeal).sessio.equals(ConnexioGlobal.sessio.toString())) {
                            // Comprova que el missatge segueix la seqüència dels ja rebuts
                            if (((Protocol.msgGeneric) lockDeal).seq != 0) {
                                tmpUltimSeq = ConnexioGlobal.histMsgRebutsSC.size();
                                if (tmpUltimSeq != 0)
                                    tmpUltimSeq = ((Protocol.msgGeneric) ConnexioGlobal.histMsgRebutsSC.get(tmpUltimSeq - 1)).seq;
                                // The incoming seq must be exactly one more than the last stored;
                                // with 12 stored, 13 is accepted and 14 disconnects, and the break
                                // leaves the switch so the message is neither recorded nor
                                // handled.
                                if (((Protocol.msgGeneric) lockDeal).seq != tmpUltimSeq + 1) {
                                    Gdx.app.error("actualitzaEstatClient", "MISSATGE FORA DE SEQUENCIA! DESCONNECTO! tmpUltimSeq: " + tmpUltimSeq +
                                            " msgIn.seq: " + ((Protocol.msgGeneric) lockDeal).seq);
                                    Gdx.app.error("actualitzaEstatClient", lockDeal.getClass().getName());
                                    ConnexioGlobal.client.desconnectar();
                                    break;
                                }
                                // Storing the message right after the check makes its seq the base
                                // for the next comparison and for the ultimSeq sent on a later
                                // reconnection.
                                ConnexioGlobal.histMsgRebutsSC.add((Protocol.msgGeneric) lockDeal);
                            }

                            // The checks below are separate ifs, not else-ifs; each message is
                            // handled by the block matching its runtime type, and all seat numbers
                            // from the server go through convertSeat before any display call.
                            if (lockDeal instanceof Protocol.msgEnviaAvatarClient) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebut fitxer avatar seient " + ((Protocol.msgEnviaAvatarClient) lockDeal).seient);
                                refreshSeatAvatar(convertSeat(((Protocol.msgEnviaAvatarClient) lockDeal).seient),
                                        ((Protocol.msgEnviaAvatarClient) lockDeal).dades, true);
                            }

                            // Chat from the user "ButiSala" is not added here; other chat lines
                            // are copied into a MissatgeChat, appended to the shared list, flagged
                            // with a notice, and redrawn only when the chat window is visible.
                            if (lockDeal instanceof Protocol.msgChat && !((Protocol.msgChat) lockDeal).usuari.equals("ButiSala")) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] PARTIDA - rebut missatge chat: " + ((Protocol.msgChat) lockDeal).missatge);
                                MissatgeChat msgChat = new MissatgeChat();
                                msgChat.quiHaEnviat = ((Protocol.msgChat) lockDeal).qui;
                                msgChat.usuari = ((Protocol.msgChat) lockDeal).usuari;
                                msgChat.usuariNom = ((Protocol.msgChat) lockDeal).usuariNom;
                                msgChat.missatge = ((Protocol.msgChat) lockDeal).missatge;
                                ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                                showChatNotice();
                                if (chatWindow.isVisible())
                                    refreshChat();
                            }

                            if (lockDeal instanceof Protocol.msgNovaMa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació inici nova ma " + ((Protocol.msgNovaMa) lockDeal).id);
                            }

                            // novaMa() runs first, and the deck is then attached to the hand at
                            // index nmans as it stands after that call.
                            if (lockDeal instanceof Protocol.msgComunicarBaralla) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda baralla.");
                                dades.getPartida().novaMa();
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setBaralla(((Protocol.msgComunicarBaralla) lockDeal).baralla);
                                // Each transition sets the new render state and resets the
                                // init-done flag to false, which every handler below repeats so
                                // the new state's setup is not treated as already done.
                                dades.setRenderEstat(Estat.NOVA_MA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgQuiReparteix) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiReparteix " + ((Protocol.msgQuiReparteix) lockDeal).quiReparteix);
                                // Stores the dealer seat before moving to REPARTIR.
                                dades.getPartida().quiReparteix = ((Protocol.msgQuiReparteix) lockDeal).quiReparteix;
                                dades.setRenderEstat(Estat.REPARTIR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgAssignaCartaRepartida) {
                                // Dealt cards arrive one per message and are only added to the
                                // local player's hand; the render state is left unchanged.
                                dades.getPartida().jugadorHuma.afegeixCarta(((Protocol.msgAssignaCartaRepartida) lockDeal).carta);
                            }

                            if (lockDeal instanceof Protocol.msgQuiFaTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiFaTrumfo " + ((Protocol.msgQuiFaTrumfo) lockDeal).quiFaTrumfo);
                                dades.getPartida().quiFaTrumfo = ((Protocol.msgQuiFaTrumfo) lockDeal).quiFaTrumfo;
                                // Records who names trumps and moves to COLOCAR_INICIAL.
                                highlightBlack(0, convertSeat(dades.getPartida().quiFaTrumfo));
                                dades.setRenderEstat(Estat.COLOCAR_INICIAL);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFerTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició fer trumfo. Obligat: " + ((Protocol.msgFerTrumfo) lockDeal).obligat);
                                // The obligat flag decides between two paths: true means the
                                // partner has passed trumps to the local player, false means the
                                // local player chooses trumps directly.
                                delegat = ((Protocol.msgFerTrumfo) lockDeal).obligat;
                                if (((Protocol.msgFerTrumfo) lockDeal).obligat) {
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                    // The highlight moves from the original trump maker to that
                                    // seat's partner, as given by Arbitre.company.
                                    highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), convertSeat(Arbitre.company(dades.getPartida().quiFaTrumfo)));
                                    dades.setRenderEstat(Estat.REMOT_FER_TRUMFO_DELEGA_A_HUMA);
                                    dades.setRenderEstatInitFet(false);
                                    Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                                } else {
                                    highlightBlack(0, convertSeat(dades.getPartida().quiFaTrumfo));
                                    dades.setRenderEstat(Estat.HUMA_FER_TRUMFO);
                                    dades.setRenderEstatInitFet(false);
                                    Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                                }
                            }

                            // Another seat passed trumps to its partner; the display moves from
                            // the original maker to the partner and the screen waits for a remote
                            // choice.
                            if (lockDeal instanceof Protocol.msgComunicarHaDelegat) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació " + ((Protocol.msgComunicarHaDelegat) lockDeal).quiHaDelegat +
                                        " ha delegat fer trumfo al company " + ((Protocol.msgComunicarHaDelegat) lockDeal).quiHaDelegatCompany);
                                hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), convertSeat(Arbitre.company(dades.getPartida().quiFaTrumfo)));
                                dades.setRenderEstat(Estat.REMOT_FER_TRUMFO_DELEGA_A_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació trumfo " + ((Protocol.msgComunicarTrumfo) lockDeal).trumfo);
                                // The original maker's mini board is hidden and its highlight
                                // cleared only when that maker is not the local player.
                                if (dades.getPartida().quiFaTrumfo != humanPlayer) {
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                    highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), 0);
                                }
                                // The current hand records the suit, who made it, whether it was
                                // delegated, and the team of the original maker from
                                // Arbitre.equip.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setState(((Protocol.msgComunicarTrumfo) lockDeal).trumfo, ((Protocol.msgComunicarTrumfo) lockDeal).quiHaFetTrumfo, ((Protocol.msgComunicarTrumfo) lockDeal).delegat, Arbitre.equip(dades.getPartida().quiFaTrumfo));
                                dades.setRenderEstat(Estat.REMOT_MOSTRAR_TRUMFO_ESCOLLIT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            // The server asks the local player whether to double; CONTRAR_HUMA
                            // takes the answer.
                            if (lockDeal instanceof Protocol.msgContrar) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per contrar");
                                dades.setRenderEstat(Estat.CONTRAR_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarContrada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà contrada: " + ((Protocol.msgComunicarContrada) lockDeal).contrada);

                                // The decision is stored on the current hand even when it is
                                // false; only a true result records who doubled, shows the
                                // atributContra marker with 9, and adds tempsPausaCant to the
                                // pause time.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setDecided(((Protocol.msgComunicarContrada) lockDeal).contrada);
                                if (((Protocol.msgComunicarContrada) lockDeal).contrada) {
                                    dades.getPartida().quiHaContrat = ((Protocol.msgComunicarContrada) lockDeal).quiHaContrat;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaContrat),
                                            atributContra, 9);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.CONTRADA_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            // All four seats are cleared first, then only the seat named in quiCRS
                            // is highlighted, so exactly one seat stays marked.
                            if (lockDeal instanceof Protocol.msgQuiContraRecontraSantvicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació QuiContraRecontraSantvicenç: " + ((Protocol.msgQuiContraRecontraSantvicenue7) lockDeal).quiCRS);
                                for (int i = 1; i <= 4; i++)
                                    highlightBlack(convertSeat(i), 0);

                                highlightBlack(0, convertSeat(((Protocol.msgQuiContraRecontraSantvicenue7) lockDeal).quiCRS));
                            }

                            if (lockDeal instanceof Protocol.msgReContrar) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per recontrar");
                                // The doubler's mini board is hidden before the local player is
                                // asked to redouble.
                                hideMiniPissarra(convertSeat(dades.getPartida().quiHaContrat));
                                dades.setRenderEstat(Estat.RECONTRAR_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarReContrada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà recontrada: " + ((Protocol.msgComunicarReContrada) lockDeal).recontrada);
                                // Same pattern as the double: a false result only stores the flag,
                                // a true one records who redoubled, shows atributRecontra with 10
                                // and adds the pause.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setReContra(((Protocol.msgComunicarReContrada) lockDeal).recontrada);
                                if (((Protocol.msgComunicarReContrada) lockDeal).recontrada) {
                                    dades.getPartida().quiHaReContrat = ((Protocol.msgComunicarReContrada) lockDeal).quiHaReContrat;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaReContrat),
                                            atributRecontra, 10);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.RECONTRADA_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgSantVicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per fer Sant Vicenç");
                                // The redoubler's mini board is hidden before the local player is
                                // asked about Sant Vicenç.
                                hideMiniPissarra(convertSeat(dades.getPartida().quiHaReContrat));
                                dades.setRenderEstat(Estat.SANTVICENÇ_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarSantVicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà feta Sant Vicenç: " + ((Protocol.msgComunicarSantVicenue7) lockDeal).quiHaFetSantVicenç);
                                // A true result records who called it, shows atributSantVicenc
                                // with 11 and adds the pause; a false result only stores the flag
                                // on the hand.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setSantvicen(((Protocol.msgComunicarSantVicenue7) lockDeal).santvicenç);
                                if (((Protocol.msgComunicarSantVicenue7) lockDeal).santvicenç) {
                                    dades.getPartida().quiHaFetSantVicenç = ((Protocol.msgComunicarSantVicenue7) lockDeal).quiHaFetSantVicenç;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaFetSantVicenç),
                                            atributSantVicenc, 11);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.SANTVICENÇ_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgTaulaPunts) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda taula de punts");
                                // Highlights on seats 1 to 4 are cleared, then the points table
                                // and both team totals are copied from the message as sent.
                                for (int i = 1; i <= 4; i++)
                                    highlightBlack(convertSeat(i), 0);
                                dades.getPartida().taulaPunts = ((Protocol.msgTaulaPunts) lockDeal).taulaPunts;
                                dades.getPartida().punts_1_3 = ((Protocol.msgTaulaPunts) lockDeal).punts_1_3;
                                dades.getPartida().punts_2_4 = ((Protocol.msgTaulaPunts) lockDeal).punts_2_4;
                            }

                            if (lockDeal instanceof Protocol.msgNovaBasa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació nova basa. idBasa: " + ((Protocol.msgNovaBasa) lockDeal).idBasa);
                                // The Sant Vicenç caller's mini board is hidden at a new trick,
                                // except when no seat is recorded (0) or it is the local player's
                                // own seat.
                                if (dades.getPartida().quiHaFetSantVicenç != 0 && dades.getPartida().quiHaFetSantVicenç != humanPlayer)
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiHaFetSantVicenç));
                                dades.setRenderEstat(Estat.NOVA_BASA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgQuiJuga) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiJuga: " + ((Protocol.msgQuiJuga) lockDeal).quiJuga);
                                // The server's seat is stored as the next turn, not the current
                                // turn; QUI_JUGA handles the change.
                                dades.setProximTornJugador(((Protocol.msgQuiJuga) lockDeal).quiJuga);
                                dades.setRenderEstat(Estat.QUI_JUGA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarCartaJugada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació carta jugada: " + ((Protocol.msgComunicarCartaJugada) lockDeal).carta.getNom());
                                dades.getPartida().cartaJugada = ((Protocol.msgComunicarCartaJugada) lockDeal).carta;
                                ((Basa) dades.getPartida().Mans.get(dades.getPartida().nmans).tricks.get(dades.getPartida().Mans.get(dades.getPartida().nmans).numTricks)).afegeixCartaBasa(((Protocol.msgComunicarCartaJugada) lockDeal).carta, dades.getTornJugador());
                                dades.setRenderEstat(Estat.TIRADA_CONTRARI);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgJugarCarta) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició jugar carta");
                                // The turn is set to the local player's seat, and SELECCIONAR lets
                                // that player pick a card.
                                dades.setTornJugador(humanPlayer);
                                dades.setRenderEstat(Estat.SELECCIONAR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalBasa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la basa");
                                highlightBlack(convertSeat(dades.getTornJugador()), 0);
                                // The last player's highlight is cleared, and its mini board is
                                // hidden only for a remote seat.
                                if (dades.getTornJugador() != humanPlayer)
                                    hideMiniPissarra(convertSeat(dades.getTornJugador()));
                                // Moving the trick index forward here is what sends later cards
                                // into a new trick.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).numTricks++;
                                // tempsPausaBasa is added to the pause before the trick is
                                // collected.
                                acumularTempsPausa(GameConfig.tempsPausaBasa);
                                dades.setRenderEstat(Estat.RECOLLIR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalMa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la mà");
                                dades.getPartida().finalPartida = ((Protocol.msgFinalMa) lockDeal).finalPartida;
                                // Sounds play only when the message ends the partida; totals must
                                // be strictly above puntsGuanyar, so a total equal to it counts as
                                // not won.
                                if (dades.getPartida().finalPartida) {
                                    // Team 1-3 is checked first; a player on seat 1 whose team is
                                    // not above the limit falls through to the team 2-4 check,
                                    // which fails on the seat test, so the losing sound plays.
                                    if (dades.getPartida().punts_1_3 > GameConfig.puntsGuanyar &&
                                            (humanPlayer == 1 || humanPlayer == 3)) {
                                        GameConfig.so.reprodueix(soMaGuanyada, GameConfig.volumEfectes);
                                    } else {
                                        if (dades.getPartida().punts_2_4 > GameConfig.puntsGuanyar &&
                                                (humanPlayer == 2 || humanPlayer == 4)) {
                                            GameConfig.so.reprodueix(soMaGuanyada, GameConfig.volumEfectes);
                                        } else {
                                            GameConfig.so.reprodueix(lostGameSound, GameConfig.volumEfectes);
                                        }
                                    }
                                }
                                dades.setRenderEstat(Estat.FINAL_MA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalPartida) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la partida");
                                // Moves straight to FINAL_PARTIDA without touching the game data.
                                dades.setRenderEstat(Estat.FINAL_PARTIDA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgJugadorHaAbandonat) {
                                // Only the name from quiNom is kept for the abandon screen.
                                nomJugadorAbandonat = ((Protocol.msgJugadorHaAbandonat) lockDeal).quiNom;
                                dades.setRenderEstat(Estat.JUGADOR_HA_ABANDONAT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }
                        }
                    break;
                // Any other client state is left alone, and the call does nothing.
                default:
                    break;
            }
        }
    }
}
