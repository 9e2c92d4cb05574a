/*
 * Runs the networked card match screen: it draws the 3D table and the chat panel, picks cards
 * under the pointer, and handles every way of leaving a match. Each exit path (confirm dialog,
 * opponent-left dialog, finished game, return to room) sends a message through ConnexioGlobal,
 * clears the shared chat list, puts the client in state A_SALA, sets dialegObert and switches to
 * SalaPartidesScreen. hide reads dialegObert to decide whether to end the connection, then frees
 * the GL resources. actionDone stops onBack from starting a second exit while one is under way.
 * pause starts a one-second timer that sends an abandonment once a turn's worth of paused seconds
 * has passed.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticore.Arbitre;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import logging.GameLogger;
import screen.BaseScreen;
import widgets.ButtonImage;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class PartidaScreenNet extends BaseScreen implements InputProcessor {
	/**
	 * Static and shared by every instance; hide cancels it unconditionally, so it must be assigned
	 * before hide runs.
	 */
	private static Timer gameTimer;
	/**
	 * Scratch output vector passed to Intersector in hitTestCards; static, so all instances share
	 * it.
	 */
	private static Vector3 intersectionPoint = new Vector3();

	LoginDialogs animacions = new LoginDialogs( );


	/**
	 * Seconds counted while paused; pause seeds it with the turn time already used, and the timer
	 * thread then adds one per tick.
	 */
	float pausedSeconds = 0;
	/**
	 * Compared with GameConfig.timeoutUnset in pause; when set, turnTimeout - cardSpeed is the
	 * starting pause count. For example, turnTimeout 30 and cardSpeed 20 start the count at 10, so
	 * abandonment comes 20 ticks later.
	 */
	private float cardSpeed = GameConfig.timeoutUnset;

	//dades de partida, informació de la partida
	public PartidaScreenDades dades;

	//dades de renderització
	private PerspectiveCamera camera;
	private CameraController cameraController;
	/**
	 * Static. onBack sets it to 0.2 when it closes the chat, and only offers the exit when it is
	 * <= 0, so one back press cannot both close the chat and open the exit prompt.
	 */
	private static float cameraAngle = 0;

	private TextureAtlas atlas,atlas2;

	private ModelBatch modelBatch;
	/**
	 * Raw maps keyed by card or board piece name; lookups are cast to ButiModelInstance.
	 * hitTestCards expects an entry for every card name held in dades.
	 */
	public HashMap cardInstances = new HashMap<String, ButiModelInstance>();
	public HashMap boardInstances = new HashMap<String, ButiModelInstance>();
	private Environment environment;
	private SpriteBatch spriteBatch;
	private BitmapFont fontGran,font;
	private String headerLine1;

	/**
	 * Each Loaded/FromFile/Pending flag decides whether hide disposes the matching texture.
	 */
	private Texture avatarSeat1 = null, avatarSeat2 = null, avatarTexture = null, avatarSeat4 = null;
	private boolean avatarSeat1Loaded = false, avatarSeat2Loaded = false, avatarFromFile = false, avatarPending = false;
	/**
	 * Chat message width is 760/960 of the screen width, computed in int arithmetic before
	 * widening. For 1280 px: 1280*760/960 = 1013 (the fraction is dropped).
	 */
	final float amplada = Gdx.graphics.getWidth()*760/960;
	private boolean chatPending = false;
	private boolean animant = false;
	private float animScale = 1.0f;
	private ButtonImage chatButton,actionButton;
	private Window chatWindow;
	private Table chatTable;
	private ScrollPane scrollPane;
	TimerTask refreshTask ;
	private TextField.TextFieldStyle chatInputStyle;
	private int humanPlayer;
	Timer timer;
	/**
	 * Last outgoing protocol message, filled in by the exit paths before it is sent.
	 */
	private Object pendingMsg; //missatge a enviar
	private String nomJugadorAbandonat;
	private Texture background,buttonBackTexture,goldTextTexture,cupsTextTexture,overlayTexture,clubsTextTexture,botifarraTextTexture;
	private TextureAttribute textureAttribute;
	private FrameBuffer frameBuffer = null;
	/**
	 * actionDone is true while an exit action is under way and blocks onBack; the No answer resets
	 * it. dialegObert marks a voluntary exit, so hide keeps the connection open.
	 */
	private boolean actionDone = false;
	private boolean dialegObert = false;
	private boolean disposed = false;


	//Demana confirmació abans d'abandonar la partida
	public void showAbandonConfirm() {
		// A fresh Skin is built on every call, with its styles registered under "default" so the
		// Dialog and its TextButtons can find them.
		Skin skin = new Skin();

		TextureAtlas.AtlasRegion buttonRegion = atlas.findRegion("boto_buit");

		Drawable buttonDrawable = new TextureRegionDrawable(buttonRegion);
		// Above scale 1, the button background's minimum size is multiplied by scale + scale/2.
		// For example, scale 2 gives 3x.
		if (GameConfig.scale>1) {
			buttonDrawable.setMinWidth(buttonDrawable.getMinWidth() *(GameConfig.scale+GameConfig.scale/2));
			buttonDrawable.setMinHeight(buttonDrawable.getMinHeight() * (GameConfig.scale+GameConfig.scale/2));
		}
		skin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, buttonDrawable));
		skin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
		final TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();
		textStyle.font = AssetLoader.fontMedium;
		skin.add("default", textStyle);

		Dialog dialog = new Dialog("", skin) {
			@Override
			protected void result (Object object) {
				// The object is the value given to dialog.button: true from Yes, false from No.
				if ((boolean)object == true) {
					this.setVisible(false);
					// Sends the abandonment first, then clears chat and sets A_SALA. dialegObert
					// is set before the screen switch so hide does not end the connection.
					pendingMsg = new Protocol.msgJugadorAbandona();
					((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
					((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
					ConnexioGlobal.enviarMsg(pendingMsg, false, true);
					GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
					ConnexioGlobal.llistaMissatgeChat.clear();
					ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
					dialegObert=true;
					SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
					getGame().setScreen(sala);
				} else {
					// No closes the dialog and clears actionDone so that back can offer the prompt
					// again.
					actionDone=false;
				}
			}
		};
		dialog.text(GameConfig.texts.get("abandonar_partida_net"));
		TextButton textButtonSi = new TextButton(GameConfig.texts.get("si"), skin);
		textButtonSi.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Plays the click sound on touch down, then lets ClickListener do its normal
				// handling so the dialog still gets its result.
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonSi, true); //sends "true" as the result

		// An empty cell at least 100 wide keeps the Yes and No buttons apart.
		dialog.getButtonTable().add().minWidth(100).fillX();

		TextButton textButtonNo = new TextButton( GameConfig.texts.get("no"), skin);
		textButtonNo.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonNo, false); //sends "false" as the result

		dialog.show(getStage());
	}

	/**
	 * Rebuilds the whole chat table from ConnexioGlobal.llistaMissatgeChat on every call. Each
	 * message is one row of four cells: spacer, sender name in the sender's colour, spacer, and
	 * the wrapped text.
	 */
	public void refreshChat() {
		final Label.LabelStyle labelStyle1 = new Label.LabelStyle(AssetLoader.fontSmall, Color.WHITE);
		// Clears the new-message flag and puts the chat button back at scale 1.
		if (chatPending) {
			chatPending = false;

			animScale=1.0f;
			chatButton.setScale(animScale);
		}
			chatTable.clearChildren();
			for (int i = 0; i < ConnexioGlobal.llistaMissatgeChat.size(); i++) {
				final Label nouMissatge = new Label(" ", labelStyle1); //espai


				chatTable.add(nouMissatge);

				Label.LabelStyle labelStyle;

				// Name colour by seat relative to humanPlayer: 0 uses default, own seat uses
				// colorOwn, partner (Arbitre.getCompany2) uses colorPartner, then right, then
				// left, and any other value uses default. For example, quiHaEnviat == humanPlayer
				// gives colorOwn.
				if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat == 0) labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorDefault);
				else if  (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == humanPlayer)
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorOwn);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getCompany2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorPartner);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getJugadorDreta2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorRight);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getJugadorEsquerra2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorLeft);
				else labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorDefault);

				chatTable.add(new Label(ConnexioGlobal.llistaMissatgeChat.get(i).usuariNom, labelStyle)).expand().top(); //Añado el nombre en color

				final Label nouMissatge2 = new Label(" ", labelStyle1); //espai
				chatTable.add(nouMissatge2);

				Label nouMissatge3 = new Label(ConnexioGlobal.llistaMissatgeChat.get(i).missatge, labelStyle1);
				// For sender 0 the message text also takes the name's style; text from other
				// senders stays plain white.
				if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat == 0) {
					nouMissatge3.setStyle(labelStyle);
					nouMissatge3.validate();
				}
				nouMissatge3.setWrap(true);
				chatTable.add(nouMissatge3).prefWidth(amplada).maxWidth(amplada);
				chatTable.row();

			}


			// The table and pane are validated first so the pane knows the new content height;
			// then scroll 100% moves to the bottom, where the newest message is.
			chatTable.validate();
			scrollPane.validate();
			scrollPane.setScrollPercentY(100f);

	}
	//Informa que un altre jugador ha abandonat
	public void showOpponentLeftDialog() {
		Skin skin = new Skin();

		TextureAtlas.AtlasRegion buttonRegion = atlas.findRegion("boto_buit");

		Drawable buttonDrawable = new TextureRegionDrawable(buttonRegion);
		if (GameConfig.scale>1) {
			buttonDrawable.setMinWidth(buttonDrawable.getMinWidth() *(GameConfig.scale+GameConfig.scale/2));
			buttonDrawable.setMinHeight(buttonDrawable.getMinHeight() * (GameConfig.scale+GameConfig.scale/2));
		}
		skin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, buttonDrawable));
		skin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
		final TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();
		textStyle.font = AssetLoader.fontMedium;
		skin.add("default", textStyle);

		Dialog dialog = new Dialog("", skin) {
			@Override
			protected void result (Object object) {
				// Only a true result can arrive, since the dialog has just one button; choosing it
				// takes the same exit path as the abandon confirmation.
				if ((boolean)object == true) {
					this.setVisible(false);
					pendingMsg = new Protocol.msgJugadorAbandona();
					((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
					((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
					ConnexioGlobal.enviarMsg(pendingMsg, false, true);
					GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
					ConnexioGlobal.llistaMissatgeChat.clear();
					ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
					dialegObert=true;
					SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
					getGame().setScreen(sala);
				}
			}
		};
		// nomJugadorAbandonat must be set before this is called; if it is null, string
		// concatenation prints "null".
		dialog.text(nomJugadorAbandonat+" "+ GameConfig.texts.get("jugador_ha_abandonat_net"));
		dialog.setModal(false);
		TextButton textButtonSi = new TextButton(GameConfig.texts.get("sortir_net"), skin);
		textButtonSi.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonSi, true); //sends "true" as the result


		dialog.show(getStage());
	}
	/**
	 * Sends an abandonment but stays on this screen. It sets dialegObert and actionDone, then
	 * shows the timeout notice through animacions. Unlike the dialog path, it leaves the chat list
	 * and the client state unchanged.
	 */
	public void abandonMatch() {

		Protocol.msgJugadorAbandona p =  new Protocol.msgJugadorAbandona();
		pendingMsg = p;
		((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
		dialegObert=true;
		actionDone=true;

		animacions.showInfo(GameConfig.texts.get("missatgeTimeoutHumaNoTira"),this);
	}
	/**
	 * For a finished match, sends msgJugadorSurtFinalPartida instead of an abandonment, then takes
	 * the usual return-to-room path.
	 */
	public void exitFinishedGame() {
		Protocol.msgJugadorSurtFinalPartida p =  new Protocol.msgJugadorSurtFinalPartida();
		pendingMsg = p;
		((Protocol.msgJugadorSurtFinalPartida)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorSurtFinalPartida)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat tornem A_SALA");
		ConnexioGlobal.llistaMissatgeChat.clear();
		ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
		dialegObert=true;
		SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
		getGame().setScreen(sala);
	}
	/**
	 * Same flags and notice as abandonMatch, but sends no message.
	 */
	public void handleTimeout() {
		dialegObert=true;
		actionDone=true;

		animacions.showInfo(GameConfig.texts.get("missatgeTimeoutHumaNoTira"),this);
	}
	@Override
	public void hide() {
		super.hide();
		Gdx.app.log("hide","inici");
		//si no sortim voluntàriament, tallem la connexió
		if (!dialegObert) {
			ButiClient client = ConnexioGlobal.client;
			if (client != null) {
				synchronized (client) {
					if (ConnexioGlobal.client.siConnectat()) {
						ConnexioGlobal.client.acabar();
					}
				}
			}
		}
		if (frameBuffer != null) {
			frameBuffer.dispose();
		}
		// background is disposed without a null check, so it must have been created during
		// loading. Avatar textures are disposed only when their flag is set.
		background.dispose();
		if (avatarSeat1Loaded) {
			if (avatarSeat1 != null) avatarSeat1.dispose();
		}
		if (avatarSeat2Loaded) {
			if (avatarSeat2 != null) avatarSeat2.dispose();
		}
		if (avatarFromFile) {
			if (avatarTexture != null) avatarTexture.dispose();
		}
		if (avatarPending) {
			if (avatarSeat4 != null) avatarSeat4.dispose();
		}
		modelBatch.dispose();
		spriteBatch.dispose();
		cardInstances.clear();
		boardInstances.clear();
		fontGran.dispose();
		font.dispose();
		disposed = true;
		// Clears the history of received messages and stops the static gameTimer.
		ConnexioGlobal.histMsgRebutsSC.clear();
		gameTimer.cancel();
		// Deletes the local files PSN_1, PSN_2 and PSN_4 if they exist.
		FileHandle fitxer1 = Gdx.files.local("PSN_" + Integer.toString(1));
		if (fitxer1.exists()) {
			fitxer1.delete();
		}
		FileHandle fitxer2 = Gdx.files.local("PSN_" + Integer.toString(2));
		if (fitxer2.exists()) {
			fitxer2.delete();
		}
		FileHandle fitxer4 = Gdx.files.local("PSN_" + Integer.toString(4));
		if (fitxer4.exists()) {
			fitxer4.delete();
		}
		Gdx.app.log("hide","final");
	}
	@Override
	public void onBack() {

		// On desktop, a press while BACK is held is ignored.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
				return;
			}
		}

		super.onBack();
		// An open chat is closed first; the keyboard, button image and animation are reset as
		// well.
		if (chatWindow.isVisible()) {
			chatWindow.setVisible(false);
			Gdx.input.setOnscreenKeyboardVisible(false);
			chatButton.setImage(atlas2.findRegion("button_xat"), true);
			animant = false;
			cameraAngle = 0.2f;
		} else if (cameraAngle <= 0 && getTimeShown() > 0.5f &&  !actionDone)
		{
			// A finished match leaves at once; a match still in play asks for confirmation.
			// Setting actionDone stops repeated back presses from opening more dialogs.
			if (dades.getPartida().siFinalPartida())
			{
				exitFinishedGame();
			}
			else showAbandonConfirm();
			Gdx.graphics.setContinuousRendering(true);
			actionDone=true;
		}
	}
	/**
	 * Casts a pick ray from screen coordinates over the full-screen viewport and returns true at
	 * the first hit. Order: top card of our pile, top of theirs, hand at index 2, played cards,
	 * then the board piece "pissarra3".
	 */
	public boolean hitTestCards(float x, float y) {
		Ray ray = camera.getPickRay(x, y, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if (ray == null) return false;
		int qu;
		ButiModelInstance modelInstance;
		qu = dades.getCartesPilotNosaltres().size();
		if (qu != 0) {
			String carta = dades.getCartesPilotNosaltres().get(qu - 1);
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			// getVertexSize is in bytes; dividing by 4 gives the float stride that
			// intersectRayTriangles expects. For example, position, normal and UV make 8 floats,
			// so 32 bytes / 4 = 8.
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}
		qu = dades.getCartesPilotElls().size();
		if (qu != 0) {
			String carta = dades.getCartesPilotElls().get(qu - 1);
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}

		// The list of hands must hold at least three entries once it is non-empty, because index 2
		// is read.
		if (dades.getCartesJugadors().size() != 0) {
			for (ListIterator<String> li = dades.getCartesJugadors().get(2).listIterator(); li.hasNext(); ) {
				String carta=li.next();
				modelInstance = (ButiModelInstance) cardInstances.get(carta);
				modelInstance.updateVertices();
				if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
				{
					return true;
				}
			}
		}

		for (ListIterator<String> li = dades.getCartesTirades().listIterator(); li.hasNext(); ) {
			String carta = li.next();
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}
		// The board piece is the only lookup here with a null check; a missing piece is simply
		// skipped.
		ButiModelInstance botoBotifarra = (ButiModelInstance) boardInstances.get("pissarra3");
		if (botoBotifarra != null) {
			botoBotifarra.updateVertices();
			if (Intersector.intersectRayTriangles(ray, botoBotifarra.vertices,
					botoBotifarra.indices,
					botoBotifarra.model.meshes.get(0).getVertexSize()
							/ 4, intersectionPoint)) {
				return true;
			}
		}



		return false;
	}
	/**
	 * Sends only the abandonment message. pause's timer calls this on the Timer thread, not the
	 * render thread.
	 */
	public void sendAbandon() {

		Protocol.msgJugadorAbandona p = new Protocol.msgJugadorAbandona();

		pendingMsg = p;
		((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");

	}

	/**
	 * dialegObert is set before the screen switch so hide keeps the link; the connection is then
	 * ended explicitly after the switch.
	 */
	public void returnToRoom() {
		ConnexioGlobal.llistaMissatgeChat.clear();
		ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
		dialegObert=true;
		SalaPartidesScreen rt = new SalaPartidesScreen(getGame(),"Sala Partides Screen");
		getGame().setScreen(rt);
		if (ConnexioGlobal.client != null) ConnexioGlobal.client.acabar();
	}
	@Override
	public void pause() {
		super.pause();
		Gdx.app.log("pause","inici");
		Gdx.app.log("pause","final");
		// Starting count: the turn time already used, or 0 if no turn time is set. With 0 and
		// turnTimeout 30, abandonment comes after about 30 ticks.
		if (cardSpeed != GameConfig.timeoutUnset) {
			pausedSeconds = GameConfig.turnTimeout - cardSpeed;
		}
		else {
			pausedSeconds = 0;
		}
		//si la pausa dura massa, s'abandona la partida
		timer = new Timer();
		// Runs every 1000 ms after a 1000 ms delay on the Timer's thread. When the count reaches
		// turnTimeout, it sends the abandonment and stops its timer.
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				pausedSeconds++;
				if (pausedSeconds >= GameConfig.turnTimeout) {
					sendAbandon();
					timer.cancel();
					timer.purge();
				}
			}
		};

		timer.schedule(refreshTask, 1000, 1000);
	}

	/**
	 * Creates the batches and the lighting (white ambient plus a grey directional light), then the
	 * camera, then the fonts, then refreshes the preloader and loads the assets.
	 */
	public void loadResources()
	{

		modelBatch = new ModelBatch();
		spriteBatch = new SpriteBatch();
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f,
				1f, 1.f));
		environment.add(new DirectionalLight().set(0.6f, 0.6f, 0.6f, -0.8f, -1f,
				-0.2f));

		initCamera();


		// Font scale bands. Below 0.69, scale down. From 0.69 to 1.0, no scale. Above 1.0 and
		// below 1.12, scale up. At 1.12 and above, use the 30-size font at scale*0.8 capped at 2,
		// with the big font capped at 2. For example, scale 3 gives 2.0 and 2.0.
		if (GameConfig.scale < 0.69f) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			font.getData().setScale(GameConfig.scale);
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(GameConfig.scale);
		}
		else if ((GameConfig.scale >= 0.69f && GameConfig.scale <= 1.0f) ) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
		}
		else if (GameConfig.scale > 1.0f && GameConfig.scale<1.12F )
		{
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			font.getData().setScale(GameConfig.scale );
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(GameConfig.scale );
		}
		else if (GameConfig.scale >= 1.12F ) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);// Create the font
			font.getData().setScale(Math.min(GameConfig.scale * 0.8f,2.0F));
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(Math.min(1.0f * GameConfig.scale , 2.0F));
		}


		GameConfig.preloader.refresh();


		loadAssets();
	}

}
