/*
 * Drives the networked match screen by advancing a per-frame state machine kept in a
 * PartidaScreenDades object. actualitzaEstat reads the current render state and runs one step of
 * it, such as dealing, choosing trump, answering a challenge, selecting and playing a card,
 * collecting a trick or ending the hand. Most states run in two phases using the
 * renderEstatInitFet flag: the first call does the setup and raises the flag, and a later call
 * finishes the step and clears the flag. When the local player answers, the matching Protocol
 * message is built in pendingMsg and sent through ConnexioGlobal. Most steps then hand control
 * back to ESPERA to wait for the next event.
 */
package com.ralleria.buticard.screens;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticore.Arbitre;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.PartidaNet;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import app.dialog.GameConfig;
import widgets.ButtonImage;
import effects.Effects;
import base.BaseScreen;
import logging.GameLogger;
import java.util.Arrays;

/**
 * Screen that also receives input events directly. The playing buttons and board actor declared
 * below are shown, hidden and enabled from actualitzaEstat as the state changes.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

	/**
	 * One-shot guard for the final actions in states 28 and 29, which can be reached again on
	 * later frames.
	 */
	private boolean actionDone = false;
	/**
	 * When true, the delegate button stays hidden when the trump buttons are offered.
	 */
	private boolean delegat = false;
	/**
	 * Shared game and render state read and written on every step of actualitzaEstat.
	 */
	public PartidaScreenDades dades;
	private ConfigDades config;
	private ButtonImage orosButton, copesButton, espasesButton, bastosButton, botifarraButton, delegarButton;
	private ButtonImage passButton, contrarButton, recontrarButton, santVicencButton;
	private ButtonImage menuButton, boardActor, notebookActor, notebookPageActor, avatarButton, chatButton;
	private TextField campText;
	private ScrollPane scrollPane;
	private TextureAtlas atlas;
	private Texture backTexture, goldTextTexture, cupsTextTexture;
	private Texture overlayTexture = null;
	private Texture backgroundTexture = null;
	
	private Sound lostGameSound;

	/**
	 * Most recent outgoing reply; reused for each answer type and cast to its concrete Protocol
	 * class while being filled.
	 */
	private Object pendingMsg;

	private TextureAttribute textureAttribute, attrAvatarTint2, attrAvatarTint3, attrAvatarTint7;
	private TextureRegion notebookFlippedRegion;

	/**
	 * Seat number of the local player, compared against quiReparteix, quiFaTrumfo and turn numbers
	 * to decide whether the local player or a remote one acts.
	 */
	private int humanPlayer;

	private boolean initialized = false;
	private boolean chatOpen = false;
	private boolean paused = false;
	/**
	 * getHeight returns an int, so the halving is integer division before widening. A height of
	 * 721 gives 360.0, not 360.5.
	 */
	final float halfScreenHeight = Gdx.graphics.getHeight() / 2;
	private boolean fading = false;
	private float fadeAlpha = 0.0F;
	private float fadeTarget = 1.0F;
	private float fadeStep = 0.05F;

	private FrameBuffer frameBuffer = null;
	
	/**
	 * Initial depth given to the played-cards stack each time a new trick starts in state 18.
	 */
	private static float    cameraDistance = 35.0F;

	private void actualitzaEstat() {
		// Dispatch uses the ordinal of the Estat value, so the case numbers depend on the
		// declaration order of Estat. Reordering its constants changes which block runs.
		switch (this.dades.getRenderEstat().ordinal()) {
			case 0:
				break;
			case 1:
				// assignSeat runs before a PartidaNet is built from humanPlayer. An existing match
				// object is kept, so re-entering this state does not replace it.
				assignSeat();
				
				if (dades.getPartida() == null) {
					dades.setPartida(new PartidaNet(humanPlayer,
							ConnexioGlobal.msgIniciPartida.variant));
				}
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;

			case 2: {
				// Start of a new hand: clears markers, buttons, stacking depths and both teams'
				// pile lists before a fresh deck is dealt. A pause is then queued so the deal is
				// not shown at once.
				resetBanderetes();
				resetBotons();
				Arrays.fill(dades.getGuanyadesProf(), 0.0F);
				dades.getCartesPilotElls().clear();
				dades.getCartesPilotNosaltres().clear();
				dealDeck();
				acumularTempsPausa(GameConfig.pauseNewHand);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
			}
				break;
			case 3:
				if (!dades.isRenderEstatInitFet()) {
					boardActor.setTouchable(Touchable.disabled);
					// calculem qui reparteix.
					int repartidor = dades.getPartida().quiReparteix + 1;
					if (repartidor > 4) {
						repartidor = 1;
					}
					dades.setReparteix_j(convertSeat(repartidor));
					resetRepartiment();
					// The avatar board is shown only for a remote dealer. The same test at the end
					// of dealing hides it again.
					if (dades.getPartida().quiReparteix != humanPlayer) {
						setMiniPissarraAvatar(convertSeat(dades.getPartida().quiReparteix),
								attrAvatarTint7, 6);
					}

					if (!dades.getPartida().siPrimeraMa()) {
						// ja sabem qui comença a jugar. Ho indiquem.
						highlightWood(0, convertSeat(dades.getPartida().quiReparteix));
					}
					dades.setRenderEstatInitFet(true);
				} else {
					// Mentre quedin cartes a la baralla, continuem repartint
					if (dades.getBaralla().size() != 0) {
						dealCards();
					} else {
						// Repartició feta.
						if (dades.getPartida().quiReparteix != humanPlayer) {
							hideMiniPissarra(convertSeat(dades.getPartida().quiReparteix));
						}

						dades.setRenderEstat(Estat.ESPERA);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
				}
				break;
			case 4:
				if (!dades.isRenderEstatInitFet()) {
					colocarCartesInicials();
					dades.setRenderEstatInitFet(true);
				} else {
					// The second call decides who chooses trump. The local player waits in ESPERA
					// for its own prompt, while a remote chooser moves to REMOT_FER_TRUMFO.
					if (dades.getPartida().siPrimeraMa()) {
						// es la 1a ma: indiquem qui fa trumfo.
						highlightWood(0, convertSeat(dades.getPartida().quiFaTrumfo));
					}
					if(this.dades.getPartida().quiFaTrumfo == this.humanPlayer) {
						dades.setRenderEstat(Estat.ESPERA);
						}else {
						dades.setRenderEstat(Estat.REMOT_FER_TRUMFO);
						}
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
				case 5:
				// Fer trumfo o passar
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						// animació t'ha tocat fer.
						resetBotons();

						orosButton.setVisible(true);
						copesButton.setVisible(true);
						espasesButton.setVisible(true);
						bastosButton.setVisible(true);
						botifarraButton.setVisible(true);
						// The delegate option is offered only when delegation has not already
						// happened. mostraDelegar is kept in step with the button's visibility.
						if (delegat) {
							delegarButton.setVisible(false);
							dades.setMostraDelegar(false);
						} else {
							delegarButton.setVisible(true);
							dades.setMostraDelegar(true);
						}
						dades.setRenderEstatInitFet(true);
					} else {
						// handleTrumfo is polled each frame until it reports a choice. Only then
						// is the reply sent and the buttons hidden.
						if (handleTrumfo()) {
							// enviam-ho al servidor...
							if (dades.getPartida().getTrumfoDelegat()) {
								hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
							}

							pendingMsg = new Protocol.msgRespostaFerTrumfo();
							((Protocol.msgRespostaFerTrumfo) pendingMsg).usuari = ConnexioGlobal.client
									.getUsuari();
							((Protocol.msgRespostaFerTrumfo) pendingMsg).trumfo = dades.getPartida()
									.getTrumfo();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta fer trumfo: " + dades.getPartida().getTrumfo());
							// anim botons
							orosButton.setVisible(false);
							copesButton.setVisible(false);
							espasesButton.setVisible(false);
							bastosButton.setVisible(false);
							botifarraButton.setVisible(false);
							delegarButton.setVisible(false);
							dades.setMostraDelegar(false);

							// If the local player chose trump after delegation, the chooser and
							// the seat from Arbitre.getCompany2 are highlighted and control
							// returns to ESPERA. Every other choice goes on to show the chosen
							// suit.
							if (dades.getPartida().getTrumfoDelegat() && dades.getPartida().quiFaTrumfo == humanPlayer) {
								highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo),
									convertSeat(Arbitre.getCompany2(dades.getPartida().quiFaTrumfo)));
								dades.setRenderEstat(Estat.ESPERA);
								dades.setRenderEstatInitFet(false);
								Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
							} else {
								dades.setRenderEstat(Estat.HUMA_MOSTRAR_TRUMFO_ESCOLLIT);
								dades.setRenderEstatInitFet(false);
								Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
							}
						}
					}
				}
				break;
				case 6:
				// animacion que mostra el pal triat
				showTrumpBanner(false);

				// baixem marcador
				lowerScoreboard();
				dades.setAvatarVisible(true);
				acumularTempsPausa(GameConfig.pauseTrumpShown);
				dades.setRenderEstat(Estat.PRECONTRAR);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;

			case 7:
				// animacio pensar
				setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint2,
						7);
				acumularTempsPausa(GameConfig.pauseThinking);
				dades.setRenderEstatInitFet(true);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 8:
				if (!dades.isRenderEstatInitFet()) {
					// Two-phase step: the first call shows the chooser's avatar with the third
					// tint, and the next call returns to ESPERA.
					setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint3,
							8);
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 9:
				// After delegation the chooser's avatar board was left open, so it is closed
				// before the trump banner appears.
				if (dades.getPartida().getTrumfoDelegat()) {
					hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
				}
				showTrumpBanner(false);
				acumularTempsPausa(GameConfig.pauseThinking);
				dades.setRenderEstat(Estat.PRECONTRAR);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 10:
				// animacion que muestra el delegat
				if (!dades.isRenderEstatInitFet()) {
					setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint3,
							8);
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.HUMA_FER_TRUMFO);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 11:
				if (!dades.isRenderEstatInitFet()) {
					// The first call raises the scoreboard only if it was lowered, keeping the
					// avatar flag and the scoreboard position in agreement.
					if (dades.isAvatarVisible()) {
						raiseScoreboard();
						dades.setAvatarVisible(false);
					}
					dades.setRenderEstatInitFet(true);
				} else {
					// ocultar totas las miniPissarras
					for(int refEquip = 0; refEquip<4; refEquip++) {
						if(dades.getMiniPissarraVisible()[refEquip]) {
							hideMiniPissarra(refEquip+1);
						}
					}

						// inicializar las teselas de color
						for (int refEquip = 1; refEquip <= 4; refEquip++) {
							// Clears the highlight on every seat by passing 0 as the second seat.
							highlightBlack(convertSeat(refEquip), 0);
						}
						dades.setRenderEstat(Estat.ESPERA);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
					break;
					case 12:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						contrarButton.setVisible(true);
						passButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// handleContra is polled until the local player answers. The value sent is
						// read back from the current hand, Mans at index nmans.
						if (handleContra()) {
							pendingMsg = new Protocol.msgRespostaContrar();
							((Protocol.msgRespostaContrar) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaContrar) pendingMsg).contro = dades.getPartida().Mans.get(dades.getPartida().nmans).getContro();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta contrar: " + ((Protocol.msgRespostaContrar) pendingMsg).contro);

							contrarButton.setVisible(false);
							passButton.setVisible(false);

							// Clears the highlight of the challenging seat and queues a pause
							// before control returns to ESPERA.
							highlightBlack(convertSeat(dades.getPartida().quiHaContrat), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}
				break;
			// Closes the avatar board of whoever challenged and clears its highlight. States 15
			// and 17 do the same for the two later answers.
			case 13:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaContrat));
				highlightBlack(convertSeat(dades.getPartida().quiHaContrat), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 14:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						recontrarButton.setVisible(true);
						passButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// Same pattern as the first challenge: poll for an answer, send the
						// current hand's value, hide the two buttons and pause.
						if (handleRecontra()) {
							pendingMsg = new Protocol.msgRespostaReContrar();
							((Protocol.msgRespostaReContrar) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaReContrar) pendingMsg).recontro = dades.getPartida().Mans.get(dades.getPartida().nmans).getRecontro();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta recontrar: " + ((Protocol.msgRespostaReContrar) pendingMsg).recontro);

							recontrarButton.setVisible(false);
							passButton.setVisible(false);

							highlightBlack(convertSeat(dades.getPartida().quiHaReContrat), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}

				break;
			case 15:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaReContrat));
				highlightBlack(convertSeat(dades.getPartida().quiHaReContrat), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 16:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						santVicencButton.setVisible(true);
						passButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// Third answer step. The reply again carries the value stored on the
						// current hand, Mans at index nmans.
						if (handleSantVicenc()) {
							pendingMsg = new Protocol.msgRespostaSantVicenue7();
							((Protocol.msgRespostaSantVicenue7) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaSantVicenue7) pendingMsg).santvicenç = dades.getPartida().Mans.get(dades.getPartida().nmans).getSantVicenc();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta Sant Vicenç: " + ((Protocol.msgRespostaSantVicenue7) pendingMsg).santvicenç);

							santVicencButton.setVisible(false);
							passButton.setVisible(false);

							highlightBlack(convertSeat(dades.getPartida().quiHaFetSantVicenç), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}
				break;
			case 17:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaFetSantVicenç));
				highlightBlack(convertSeat(dades.getPartida().quiHaFetSantVicenç), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 18:
				// New trick: the board accepts touches again, the played-card lists are emptied
				// and their depth is reset before the match object starts the trick.
				boardActor.setTouchable(Touchable.enabled);
				dades.getCartesTirades().clear();
				dades.getTiradesOrdre().clear();
				dades.setTiradesProf(cameraDistance);
				dades.getPartida().novaBasa();
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 19:
				if(!dades.isRenderEstatInitFet()) {
					// The first call moves the highlight from the seat that just played to the
					// next one. A thinking avatar and a pause appear only when the next seat is
					// remote.
					highlightBlack(convertSeat(dades.getTornJugador()),convertSeat(dades.getProximTornJugador()));
					hideMiniPissarra(convertSeat(dades.getTornJugador()));
					if(dades.getProximTornJugador() != humanPlayer) {
						setMiniPissarraAvatar(convertSeat(dades.getProximTornJugador()), textureAttribute, 12);
						acumularTempsPausa(GameConfig.pauseTurn);
					}
					dades.setRenderEstatInitFet(true);
				}
				
				// Advances the turn by one seat in the order 1, 2, 3, 4, 1. Any other value stops
				// the application, since no seat could be mapped.
				dades.setTornJugador(dades.getProximTornJugador());
				switch (dades.getProximTornJugador()) {
				case 1:
					dades.setProximTornJugador(2);
					break;
				case 2:
					dades.setProximTornJugador(3);
					break;
				case 3:
					dades.setProximTornJugador(4);
					break;
				case 4:
					dades.setProximTornJugador(1);
					break;
				default:
					Gdx.app.error("actualitzaEstat",
							"proximTornJugador invàlid : " + dades.getProximTornJugador());
					Gdx.app.exit();
				}

				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 20:
				if (!dades.isRenderEstatInitFet()) {
					// Uses fixed seat numbers 2 and 3 here instead of convertSeat, unlike the
					// other states.
					highlightBlack(2, 3);
					hideMiniPissarra(2);
					dades.setRenderEstatInitFet(true);
				}
				// handleTapSelection is polled only until something is selected. The selection is
				// then kept for the confirmation state chosen below.
				if(dades.getObjecteSeleccio() == null) {
					handleTapSelection();
				}

				if (dades.getObjecteSeleccio()!= null) {
					// Priority order for a tap: an open avatar is hidden first, then our last
					// trick, then theirs, and only otherwise is a card confirmed. The last-trick
					// views disable board touches while shown.
					if (dades.isAvatarVisible()) {
						dades.setRenderEstat(Estat.AMAGAR_AVATAR);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else if (dades.isUltimaBasaNosVisible()) {
						dades.setRenderEstat(Estat.ULTIMA_BASA_NOS);
						dades.setRenderEstatInitFet(false);
						boardActor.setTouchable(Touchable.disabled);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else if (dades.isUltimaBasaEllsVisible()) {
						dades.setRenderEstat(Estat.ULTIMA_BASA_ELLS);
						dades.setRenderEstatInitFet(false);
						boardActor.setTouchable(Touchable.disabled);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else {
						dades.setRenderEstat(Estat.CONFIRMAR_SELECCIO);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
				}
				break;
			case 21:
				// Polls for confirmation, then closes our last-trick view, clears all selection
				// fields and turns board touches back on before returning to card selection.
				if (dades.getUltimaBasaConfirmar() == null) {
					confirmarBasa();
				}
				if (dades.getUltimaBasaConfirmar() != null) {
					dades.setUltimaBasaNosVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setUltimaBasaConfirmar(null);
					boardActor.setTouchable(Touchable.enabled);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 22:
				// Same as the previous state for the other team's last-trick view.
				if (dades.getUltimaBasaConfirmar() == null) {
					confirmUltimaBasa();
				}
				if (dades.getUltimaBasaConfirmar() != null) {
					dades.setUltimaBasaEllsVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setUltimaBasaConfirmar(null);
					boardActor.setTouchable(Touchable.enabled);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 23:
				// Once the avatar tap is confirmed, the avatar is hidden and selection starts
				// over. Board touches were never disabled on this path, so they are not
				// re-enabled.
				if (dades.getAvatarConfirmar() == null) {
					selectPissarra();
				}
				if (dades.getAvatarConfirmar() != null) {
					dades.setAvatarVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setAvatarConfirmar(null);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 24:
				if (dades.getCartaConfirmar() == null) {
					jugarCartaSeleccionada();
				}
				
				// A confirmation of a different card from the one selected sends play back to
				// SELECCIONAR, while a match goes to ESPERA. cartaSeleccio must be non-null at
				// this point because equals is called on it.
				if (dades.getCartaConfirmar()!= null) {
					if (!dades.getCartaSeleccio().equals(dades.getCartaConfirmar())) {
						dades.setRenderEstat(Estat.SELECCIONAR);
					} else {
						dades.setRenderEstat(Estat.ESPERA);
					}
					dades.setRenderEstatInitFet(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setCartaConfirmar(null);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 25:
				if (!dades.isRenderEstatInitFet()) {
					// Shows the card a remote player played, using the card name stored in the
					// match. The next call returns to ESPERA.
					playOpponentCard(dades.getPartida().cartaJugada.getNom());
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 26:
				if (!dades.isRenderEstatInitFet()) {
					// The highlight is cleared from the last player to act, and its avatar board
					// is closed when that player is remote, before the trick is gathered.
					highlightBlack(convertSeat(dades.getTornJugador()),0);
					if(dades.getTornJugador() != humanPlayer) {
						hideMiniPissarra(convertSeat(dades.getTornJugador()));
					}

					recollirBasa();
					dades.setRenderEstatInitFet(true);
					// When the configuration asks for it, the trick's points are copied from the
					// match and their on-screen display is started at 150.0F.
					if (config.showTrickPoints) {
						dades.setPuntsUltimaBasa(dades.getPartida().getPuntsUltimaBasa());
						dades.setPintaPuntsUltimaBasa(150.0F);
					}
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 27:
				// End of hand: the match closes the hand, the notebook opens on its first page and
				// the board is hidden and locked. pintaPunts set here holds back all answer states
				// until the score view is dismissed.
				dades.getPartida().finalMa();
				dades.setPaginaLlibreta(0);
				updateNotebook();
				dades.setPintaPunts(true);
				Effects.animateIn(notebookActor);
				notebookActor.setVisible(true);
				Effects.animateIn(notebookPageActor);
				notebookPageActor.setVisible(true);
				boardActor.setVisible(false);
				boardActor.setTouchable(Touchable.disabled);

				// ocultar totes les banderetes
				highlightWood(1, 0);
				highlightWood(2, 0);
				highlightWood(3, 0);
				highlightWood(4, 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 28:
				// This state never changes the render state. It waits for the score view to close,
				// then exits the finished game once, with actionDone stopping a repeat on later
				// frames.
				if (!dades.isPintaPunts()) {
					if (!actionDone) {
						
						exitFinishedGame();
						Gdx.graphics.setContinuousRendering(true);
						actionDone = true;
					}
				}
				break;
			case 29:
				// actionDone is shared with state 28 and is never cleared in this method, so
				// whichever final action runs first prevents the other.
				if (!actionDone) {

					GameConfig.soundPlayer.play(lostGameSound, GameConfig.soundVolume);

					showOpponentLeftDialog();

					Gdx.graphics.setContinuousRendering(true);
					actionDone = true;
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			default:
				// An ordinal with no case means the enum and this switch disagree. The screen logs
				// it and closes the application instead of continuing.
				Gdx.app.error("actualitzaEstat", "renderEstat desconegut: " + dades.getRenderEstat());
				Gdx.app.exit();
				break;
		}
	}
}
