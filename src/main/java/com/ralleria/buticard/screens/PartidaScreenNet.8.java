/*
 * Builds and drives the 3D table scene for a networked card match. loadAssets pulls models,
 * localized text textures, sounds and the table atlas from the asset manager, places board,
 * mini-board and banner instances into boardInstances, and wraps each text texture in a Diffuse
 * TextureAttribute that showTrumpBanner later swaps onto those instances. The handle* methods poll
 * button state held in the shared dades object and write the human's choice into the current hand
 * of the match, returning true only once a choice is made. showChatNotice flags an unread chat
 * message and animates the chat button.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticore.Arbitre;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import base.BaseScreen;
import app.dialog.GameConfig;
import widget.IconButton;
import java.util.HashMap;

public class PartidaScreenNet extends BaseScreen implements InputProcessor {

	/**
	 * Read by loadAssets right after the card-format loader runs, so it must be non-null by then.
	 */
	private TextureAtlas atlas;
	private Sound cardSound1;
	/**
	 * Supplies the red chat-button region used by showChatNotice.
	 */
	private TextureAtlas atlas2;
	private Sound cardSound;
	private Sound errorSound;
	private Sound soMaGuanyada;
	private Sound lostGameSound;
	private Sound lastTrickSound;
	private Sound flipSound;
	private Sound dealSound;
	private Sound foldTrickSound;
	private String headerLine1;
	private TextureRegion extraRegion;
	private String headerLine2;
	private String headerLine3;
	private TextureRegion extraRegion2;
	private String labelBet;
	private String labelChat;
	private Texture auxTexture;
	private String labelSendMessage;
	private Texture backTexture;
	private Texture fonsTexture;
	private TextureRegion regionCard;
	private Texture delegateTextTexture;
	private Sprite overlaySprite;
	private Texture counterTextTexture;
	private Texture cardTexture;
	private Texture backgroundTexture;
	private Texture buttonBackTexture;
	private Texture goldTextTexture;
	private Texture cupsTextTexture;
	private Texture overlayTexture;
	private Texture clubsTextTexture;
	private Texture botifarraTextTexture;
	/**
	 * This field and the TextureAttribute fields below each wrap one localized text texture built
	 * in loadAssets; despite their names, attrAvatarTint8, attrCardTint1, attrCardTint2,
	 * atributTexturaFons and attrCardTint4 hold the oros, copes, espases, bastos and botifarra
	 * texts that showTrumpBanner maps to trump codes 1 to 5.
	 */
	private TextureAttribute textureAttribute;
	private IconButton chatButton;
	private TextureAttribute attrAvatarTint2;
	private IconButton auxButton;
	private TextureAttribute attrAvatarTint3;
	private Window chatWindow;
	private TextureAttribute atributContra;
	private TextureAttribute atributRecontra;
	private TextureAttribute atributSantVicenc;
	private TextureAttribute attrAvatarTint7;
	private TextureAttribute attrAvatarTint8;
	private TextureAttribute attrCardTint1;
	private TextureAttribute attrCardTint2;
	private TextureAttribute atributTexturaFons;
	private TextureAttribute attrCardTint4;
	private TextField.TextFieldStyle textFieldStyle;
	/**
	 * Player number written into quiHaContrat, quiHaReContrat and quiHaFetSantVicenç and passed to
	 * ferTrumfo when the human decides.
	 */
	private int humanPlayer;
	private Color blackColor;
	private Color colorIdle;
	/**
	 * Raw map from id string to ButiModelInstance; shakeInstance casts what it gets and will fail
	 * on an id that is not present.
	 */
	public HashMap cardInstances = new HashMap<>();
	/**
	 * Keys are the instance names given in loadAssets, such as "pissarra1" or "bandereta4";
	 * showTrumpBanner looks banners up by "bandereta" plus a seat number.
	 */
	public HashMap boardInstances = new HashMap<>();
	private Texture avatarTexture = null;
	/**
	 * Gdx.graphics.getWidth() returns an int, so this is integer arithmetic: a 1920-pixel width
	 * gives 1920 * 760 / 960 = 1520.
	 */
	final float panelX = Gdx.graphics.getWidth() * 760 / 960;
	/**
	 * Integer halving: an odd height such as 1081 gives 540.
	 */
	final float panelY = Gdx.graphics.getHeight() / 2;
	final float centerY = Gdx.graphics.getHeight() / 2;
	/**
	 * Set by showChatNotice when a message arrives while the chat window is hidden.
	 */
	private boolean chatPending = false;
	/**
	 * Guards the chat-button image swap in showChatNotice so it happens once per unread run.
	 */
	private boolean animant = false;
	/**
	 * Grows by a scaled 3.0 for each unseen message, so several messages in a row add up.
	 */
	private float animTime = 0.0f;
	private float animScale = 1.0f;
	private float animStep = 0.05f;
	private FrameBuffer frameBuffer = null;
	/**
	 * Reused in loadAssets as a scratch buffer for asset paths; it is cleared before each path is
	 * built.
	 */
	private StringBuilder chatBuilder = new StringBuilder();

	private void loadAssets() {

		// drain any pending GL errors
		while (Gdx.gl.glGetError() != 0) {
		}

		// Only formats 1, 2 and 3 are accepted; any other value logs an error and asks the app to
		// exit.
		if (GameConfig.cardFormat == 1) {
			loadCardFormat1();
		}

		else if (GameConfig.cardFormat == 2) {
			loadCardFormat2();
		}

		else if (GameConfig.cardFormat == 3) {
			loadCardFormat3();
		} else {
			Gdx.app.error("doneLoading", "FORMAT_CARTES invàlid : " + GameConfig.cardFormat);
			Gdx.app.exit();
		}

		// Needs atlas to have been set by the format loader above.
		regionCard = atlas.findRegion("tapete");

		// Scales the sprite to the full screen size as it is at load time.
		overlaySprite = new Sprite(regionCard);
		overlaySprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		final Model pissarra = getAssetManager().get("data/marc/pissarra_albert_v7.g3db", Model.class);

		// Copies the diffuse colours of the materials whose id contains "negre" or "fusta"; cpy()
		// detaches them from the model's material. If several match, the last one wins; if none
		// match, the field stays null.
		for (int i = 0; i < pissarra.materials.size; i++) {
			if (pissarra.materials.get(i).id.contains("negre")) {
				blackColor = ((ColorAttribute) pissarra.materials.get(i).get(ColorAttribute.Diffuse)).color.cpy();
			}
			if (pissarra.materials.get(i).id.contains("fusta")) {
				colorIdle = ((ColorAttribute) pissarra.materials.get(i).get(ColorAttribute.Diffuse)).color.cpy();
			}
		}

		// The four board instances share one model and differ only in position: (0,70,-40),
		// (-65,70,0), (0,70,55) and (65,70,0). The number in each name is the seat used in the
		// "pissarra" keys.
		final ButiModelInstance pissarra1 = new ButiModelInstance(pissarra, "pissarra1");
		pissarra1.dataHolder.setX(0f);
		pissarra1.dataHolder.setY(70f);
		pissarra1.dataHolder.setZ(-40f);
		// update() is called after setting the position so the instance takes on the new
		// coordinates.
		pissarra1.update();

		boardInstances.put("pissarra1" ,pissarra1);

		final ButiModelInstance pissarra2 = new ButiModelInstance(pissarra, "pissarra2");
		pissarra2.dataHolder.setX(-65f);
		pissarra2.dataHolder.setY(70f);
		pissarra2.dataHolder.setZ(0f);
		pissarra2.update();

		boardInstances.put("pissarra2", pissarra2);

		final ButiModelInstance pissarra3 = new ButiModelInstance(pissarra, "pissarra3");

		// Must run before the next line, which wraps avatarTexture for pissarra3; if it were
		// called later, the attribute would be built from the field's earlier value.
		loadAvatar();

		final TextureAttribute attributePissarra3 = new TextureAttribute(TextureAttribute.Diffuse, avatarTexture);

		// Replaces the diffuse texture of material index 1 on this instance only.
		pissarra3.materials.get(1).set(attributePissarra3);

		pissarra3.dataHolder.setX(0f);
		pissarra3.dataHolder.setY(70f);
		pissarra3.dataHolder.setZ(55f);
		pissarra3.update();

		boardInstances.put("pissarra3", pissarra3);

		final ButiModelInstance pissarra4 = new ButiModelInstance(pissarra, "pissarra4");
		pissarra4.dataHolder.setX(65f);
		pissarra4.dataHolder.setY(70f);
		pissarra4.dataHolder.setZ(0f);
		pissarra4.update();

		boardInstances.put("pissarra4" ,pissarra4);

		loadAvatars();

		// Takes the first two characters of the language code in upper case, so "ca_ES" gives "CA"
		// and the first path becomes "data/marc/text_jugo_CA.png". A language string shorter than
		// two characters throws here.
		String idiomaAux = GameConfig.translator.getLanguage().substring(0, 2).toUpperCase();

		// Each block clears the builder, builds "data/marc/text_<word>_<LANG>.png", fetches that
		// texture and wraps it as a Diffuse attribute. AssetManager.get throws if the file was not
		// loaded beforehand, so every language variant used must have been queued.
		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_jugo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		backTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		textureAttribute = new TextureAttribute(TextureAttribute.Diffuse, backTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_faig_trumfo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		fonsTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint2 = new TextureAttribute(TextureAttribute.Diffuse, fonsTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_delego_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		delegateTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint3 = new TextureAttribute(TextureAttribute.Diffuse, delegateTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_contro_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		counterTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributContra = new TextureAttribute(TextureAttribute.Diffuse, counterTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_recontro_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		cardTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributRecontra = new TextureAttribute(TextureAttribute.Diffuse, cardTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_sant_vicenc_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		backgroundTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributSantVicenc = new TextureAttribute(TextureAttribute.Diffuse, backgroundTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_reparteixo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		buttonBackTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint7 = new TextureAttribute(TextureAttribute.Diffuse, buttonBackTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_oros_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		goldTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint8 = new TextureAttribute(TextureAttribute.Diffuse, goldTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_copes_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		cupsTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint1 = new TextureAttribute(TextureAttribute.Diffuse, cupsTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_espases_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		overlayTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint2 = new TextureAttribute(TextureAttribute.Diffuse, overlayTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_bastos_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		clubsTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributTexturaFons = new TextureAttribute(TextureAttribute.Diffuse, clubsTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_botifarra_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		botifarraTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint4 = new TextureAttribute(TextureAttribute.Diffuse, botifarraTextTexture);

		// Mini boards exist only for seats 1, 2 and 4. This matches showTrumpBanner, which skips
		// setMiniPissarraAvatar when the converted seat is 3.
		final Model minipissarra = getAssetManager().get("data/marc/minipissarra_albert.g3db", Model.class);

		final ButiModelInstance minipissarra1 = new ButiModelInstance(minipissarra, "minipissarra1");
		minipissarra1.dataHolder.setX(0f);
		minipissarra1.dataHolder.setY(69f);
		minipissarra1.dataHolder.setZ(-46f);
		minipissarra1.update();

		boardInstances.put("minipissarra1" ,minipissarra1);

		final ButiModelInstance minipissarra2 = new ButiModelInstance(minipissarra, "minipissarra2");
		minipissarra2.dataHolder.setX(-65.6f);
		minipissarra2.dataHolder.setY(69f);
		minipissarra2.dataHolder.setZ(-6f);
		minipissarra2.update();

		boardInstances.put("minipissarra2" ,minipissarra2);

		final ButiModelInstance minipissarra4 = new ButiModelInstance(minipissarra, "minipissarra4");
		minipissarra4.dataHolder.setX(65.6f);
		minipissarra4.dataHolder.setY(69f);
		minipissarra4.dataHolder.setZ(-6f);
		minipissarra4.update();

		boardInstances.put("minipissarra4" ,minipissarra4);

		// Banners start at Y 300, while the boards sit at Y 70. showTrumpBanner drops the chosen
		// banner to Y 70, and the others stay at 300.
		final Model banderetaEsq = getAssetManager().get("data/marc/bandereta_esq_v2.g3db", Model.class);

		final ButiModelInstance bandereta1 = new ButiModelInstance(banderetaEsq, "bandereta1");
		bandereta1.dataHolder.setX(0f);
		bandereta1.dataHolder.setY(300f);
		bandereta1.dataHolder.setZ(-40f);
		bandereta1.update();

		boardInstances.put("bandereta1", bandereta1);

		final ButiModelInstance bandereta3 = new ButiModelInstance(banderetaEsq, "bandereta3");
		bandereta3.dataHolder.setX(0f);
		bandereta3.dataHolder.setY(300f);
		bandereta3.dataHolder.setZ(55f);
		bandereta3.update();

		boardInstances.put("bandereta3" ,bandereta3);

		final ButiModelInstance bandereta4 = new ButiModelInstance(banderetaEsq, "bandereta4");
		bandereta4.dataHolder.setX(65f);
		bandereta4.dataHolder.setY(300f);
		bandereta4.dataHolder.setZ(0f);
		bandereta4.update();

		boardInstances.put("bandereta4", bandereta4);

		// Seat 2 uses the right-hand banner model; seats 1, 3 and 4 use the left-hand one.
		final Model banderetaDre = getAssetManager().get("data/marc/bandereta_dre_v2.g3db", Model.class);

		final ButiModelInstance bandereta2 = new ButiModelInstance(banderetaDre, "bandereta2");
		bandereta2.dataHolder.setX(-65f);
		bandereta2.dataHolder.setY(300f);
		bandereta2.dataHolder.setZ(0f);
		bandereta2.update();

		boardInstances.put("bandereta2" ,bandereta2);

		// All sounds must already be loaded in the asset manager, or get throws.
		errorSound = getAssetManager().get("data/so/so_error.mp3", Sound.class);
		cardSound1 = getAssetManager().get("data/so/carta_tirar1.mp3", Sound.class);
		cardSound = getAssetManager().get("data/so/carta_tirar2.mp3", Sound.class);
		soMaGuanyada = getAssetManager().get("data/so/partida_guanyada.mp3", Sound.class);
		lostGameSound = getAssetManager().get("data/so/partida_perduda.mp3", Sound.class);
		lastTrickSound = getAssetManager().get("data/so/desplegar_ultima_basa.mp3", Sound.class);
		flipSound = getAssetManager().get("data/so/pujar_avatar.mp3", Sound.class);
		dealSound = getAssetManager().get("data/so/baralla_repartir.mp3", Sound.class);
		foldTrickSound = getAssetManager().get("data/so/plegar_basa.mp3", Sound.class);

		Gdx.app.log("doneLoading", "fi càrrega assets");
	}

	/**
	 * Plays the error sound and jiggles the card id in cardInstances. Each setTarget call targets
	 * the instance's stored position plus an offset, using the existing rotation and
	 * GameConfig.animSpeed, and the last call targets the stored position with no offset.
	 */
	private void shakeInstance(final String id) {
		final ButiModelInstance instance = (ButiModelInstance) cardInstances.get(id);

		// MathUtils.random(8) yields an int from 0 to 8, so each offset starts between -4 and 4.
		float desviacioX = MathUtils.random(8) - 4;
		float desviacioZ = MathUtils.random(8) - 4;
		instance.setTarget(instance.dataHolder.getX() + desviacioX, instance.dataHolder.getY(), instance.dataHolder.getZ() + desviacioZ,
				instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animSpeed);

		for (int i = 0; i < 3; i++) {
			// Each pass moves the offset back toward zero by up to 4: a positive offset is reduced
			// and a negative one increased. Example: a start of 3 with a draw of 2 gives 1; a draw
			// of 4 from 1 then gives -3.
			desviacioX += desviacioX >= 0 ? -MathUtils.random(4) : MathUtils.random(4);
			desviacioZ += desviacioZ >= 0 ? -MathUtils.random(4) : MathUtils.random(4);
			instance.setTarget(instance.dataHolder.getX() + desviacioX, instance.dataHolder.getY(), instance.dataHolder.getZ() + desviacioZ,
					instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animSpeed);
		}
		instance.setTarget(instance.dataHolder.getX(), instance.dataHolder.getY(), instance.dataHolder.getZ(), instance.dataHolder.getRotX(), instance.dataHolder.getRotY(),
				instance.dataHolder.getRotZ(), GameConfig.animSpeed);

		// Sets the anima flag on dades after the targets are queued.
		dades.setAnima(true);
		GameConfig.soundPlayer.play(errorSound, GameConfig.soundVolume);
	}

	// Humans

	private boolean handleContra() {

		// Blocks input while isPintaPunts holds, so a click during that phase is neither consumed
		// nor acted on.
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoContrarClickat()) {
			Gdx.app.log("execHumaContrar", "triat Si");
			// Mans is indexed by nmans, so the flag goes onto the hand currently being played.
			dades.getPartida().Mans.get(dades.getPartida().nmans).setContrat(true);
			dades.getPartida().quiHaContrat = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaContrar", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Maps the clicked button letter to a trump code passed to ferTrumfo: O=1, C=2, E=3, B=4, T=5,
	 * matching the codes showTrumpBanner reads from getTrumfo. 'D' passes code 0 with the third
	 * argument forced to true, while the suit choices pass !isMostraDelegar(). Any other char
	 * returns false and the caller keeps waiting.
	 */
	private boolean handleTrumfo() {

		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);

		switch (dades.getBotoTrumfoClickat()) {
		case 'B' :
			Gdx.app.log("initHumaFerTrumfo", "triat Basto");
			// The last argument is Arbitre.getJugadorDreta2 applied to the player currently making
			// trump.
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(4, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'C' :
			Gdx.app.log("initHumaFerTrumfo", "triat Copa");
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(2, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'D' : //Delegar
			Gdx.app.log("initHumaFerTrumfo", "triat Delegar");
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(0, humanPlayer, true, Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'E' :
			Gdx.app.log("initHumaFerTrumfo", "triat Espasa");
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(3, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'O' :
			Gdx.app.log("initHumaFerTrumfo", "triat Oro");
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(1, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'T' :
			Gdx.app.log("initHumaFerTrumfo", "triat Buti");
			dades.getPartida().Mans.get(dades.getPartida().nmans).ferTrumfo(5, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		default :
			return false;

		}
	}

	/**
	 * Same polling pattern as handleContra, but for the recontra button; it records humanPlayer in
	 * quiHaReContrat.
	 */
	private boolean handleRecontra() {
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoRecontrarClickat()) {
			Gdx.app.log("execHumaReContrar", "triat Si");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setRecontrat(true);
			dades.getPartida().quiHaReContrat = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaReContrar", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Same polling pattern as handleContra for the Sant Vicenç button; only "yes" sets the hand
	 * flag and records the player.
	 */
	private boolean handleSantVicenc() {
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoSantVicençClickat()) {
			Gdx.app.log("execHumaSantVicenç", "triat Si");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setSantVicenc(true);
			dades.getPartida().quiHaFetSantVicenç = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaSantVicenç", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Shared match state that every handler and showTrumpBanner reads; it must be assigned before
	 * any of them runs.
	 */
	public PartidaScreenDades dades;

	/**
	 * Fills the header and label strings from the translator using fixed keys; it must run after
	 * GameConfig.translator is set.
	 */
	public void loadLabels() {
		headerLine1 = GameConfig.translator.get("Ma");
		headerLine2 = GameConfig.translator.get("Nosaltres");
		headerLine3 = GameConfig.translator.get("Ells");
		labelBet = GameConfig.translator.get("Guanyat_Nos");
		labelChat = GameConfig.translator.get("Guanyat_Ells");
		labelSendMessage = GameConfig.translator.get("salaEnviaMis");
	}

	/**
	 * Picks the banner and mini board for the player who effectively made trump and skins them
	 * with the trump's texture. If trump was delegated, the partner across is used: 1↔3, 2↔4.
	 * Example: quiFaTrumfo 2 with delegation gives humanPerMostrar 4 and the key "bandereta" +
	 * convertSeat(4). noAnimacio true skips the mini-board update but still lowers the banner.
	 */
	public void showTrumpBanner(final boolean noAnimacio) {
		int humanPerMostrar = 0;

		ButiModelInstance bandereta = null;
		// quiFaTrumfo must be 1 to 4; any other value logs an error and requests exit.
		switch(dades.getPartida().quiFaTrumfo){
		case 1 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 1;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(1));
			}

			else {
				humanPerMostrar = 3;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(3));
			}
			break;
		}
		case 2 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 2;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(2));
			}

			else {
				humanPerMostrar = 4;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(4));
			}

			break;
		}
		case 3 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 3;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(3));
			}

			else {
				humanPerMostrar = 1;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(1));
			}

			break;
		}
		case 4 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 4;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(4));
			}

			else {
				humanPerMostrar = 2;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(2));
			}

			break;
		}
		default : {
			Gdx.app.error("mostra_bandereta", "dades.getPartida().quiFaTrumfo invàlid : " + dades.getPartida().quiFaTrumfo);
			Gdx.app.exit();
		}
		}

		Texture trumfo = null;
		// Trump codes 1 to 5 select both the banner icon under data/pals and the matching
		// localized text attribute built in loadAssets.
		switch(dades.getPartida().getTrumfo()){
		case 1 : {
			trumfo = getAssetManager().get("data/pals/boto_oro.png", Texture.class);
			if(humanPerMostrar != 0){
				// The seat is converted before comparing with 3, so the check is against the
				// converted seat, for which no mini board exists.
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrAvatarTint8, 1);
				}
			}
			break;
		}
		case 2 : {
			trumfo = getAssetManager().get("data/pals/boto_copa.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint1, 2);
				}
			}
			break;
		}
		case 3 : {
			trumfo = getAssetManager().get("data/pals/boto_espasa.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint2, 3);
				}
			}
			break;
		}
		case 4 : {
			trumfo = getAssetManager().get("data/pals/boto_basto.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), atributTexturaFons, 4);
				}
			}
			break;
		}
		case 5 : {
			trumfo = getAssetManager().get("data/pals/boto_buti.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint4, 5);
				}
			}
			break;
		}
		default : {
			Gdx.app.error("mostra_bandereta", "partida.getTrumfo invàlid : " + dades.getPartida().getTrumfo());
			Gdx.app.exit();
		}
		}

		// Material 0 of the banner receives the trump icon, then the banner drops from its load
		// height of 300 to the board height of 70.
		final TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, trumfo);
		(bandereta).materials.get(0).set(attribute);
		bandereta.dataHolder.setY(70f);
		(bandereta).update();

	}

	/**
	 * Does nothing while the chat window is visible. Otherwise it plays the message sound, marks
	 * chat as pending and, only on the first unseen message, switches the chat button to the red
	 * region. Each call adds a scaled 3.0 to animTime, so two messages in a row add twice that.
	 */
	public void showChatNotice() {
		if (chatWindow.isVisible()) {
			return;
		} else {
			// Looked up on each call, so "data/so/so_missatge.mp3" must already be loaded or get
			// throws.
			final Sound xat_rebut = getAssetManager().get("data/so/so_missatge.mp3", Sound.class);

			GameConfig.soundPlayer.play(xat_rebut, GameConfig.soundVolume);
			chatPending = true;
			if (!animant) {
				animant = true;
				chatButton.setImage(atlas2.findRegion("button_xat_red"), true);
			}
			animTime += GameConfig.scaler.scale(3.0f);
		}
	}
}
