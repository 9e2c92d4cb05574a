/*
 * Shows a card match on screen, with 3D model instances kept in two maps: cards in cardInstances
 * and other models by name in namedInstances, such as the flags "bandereta1" to "bandereta4".
 * updateFlag reads the match from data, picks which flag and player to mark, textures that flag
 * with the current trump suit and, after the first call, also colours that player's mini board.
 * refreshModels calls update on every instance in both maps. buildButtons sets the clear colour
 * and depth buffer, loads the menu atlas and builds the back button, which swaps its pressed and
 * normal images and leaves for the menu screen. data and namedInstances must be filled before
 * updateFlag runs.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrarel.mtx.utils.UtilsOrigin;
import app.dialog.GameConfig;
import display.ScreenSize;
import effects.Effects;
import java.util.HashMap;
import java.util.Iterator;
import widgets.ButtonImage;

public class PartidaScreen extends BaseScreen implements InputProcessor {

	private TextureRegion tableRegion;
	private Texture tableTexture;
	private Texture backgroundTexture2;

	private ModelBatch modelBatch;

	private TextureAtlas atlas;

	private ButtonImage backButton;
	private ButtonImage cardSlot12;
	private ButtonImage cardSlot13;
	private ButtonImage cardSlot14;
	private Sprite avatarSprite;

	/**
	 * These trump-suit attributes are passed to setMiniPissarraColor by updateFlag whenever it is
	 * called with first false, so they must be set before such a call.
	 */
	private TextureAttribute oroAttribute; // Trumfos - oros
	private TextureAttribute copaAttribute; // Trumfos - copes
	private TextureAttribute espasaAttribute; // Trumfos - espases
	private TextureAttribute bastoAttribute; // Trumfos - bastos
	private TextureAttribute butiAttribute; // Trumfos - buti
	private TextureAttribute attrRecontrada;
	private TextureAttribute attrContrada;
	
	
	private ButtonImage oroButton;
	private ButtonImage copaButton;
	private ButtonImage espasaButton;
	private ButtonImage bastoButton;
	private ButtonImage butiButton;

	private ButtonImage delegarButton;
	private ButtonImage noButton;
	private ButtonImage contrarButton;
	private ButtonImage recontrarButton;
	private ButtonImage santVicencButton;
	private ButtonImage novaPartidaButton;


	/**
	 * Raw maps whose values are cast to ButiModelInstance by refreshModels and updateFlag; storing
	 * any other type makes those casts throw ClassCastException.
	 */
	public HashMap cardInstances = new HashMap();
	public HashMap namedInstances = new HashMap();

	/**
	 * Set to true by the first back-button click so later clicks do not build and switch to a
	 * second menu screen; nothing here resets it.
	 */
	private boolean dragging = false;

	public PartidaScreenDades data;

	/**
	 * Modifica les propietats de la textura difusa del model bandereta
	 */
	public void updateFlag(boolean first) {
		// Bandereta del jugador que fa trumfo (o del seu company si ha delegat)
		int quiFaTrumfo = data.getPartida().quiFaTrumfo;
		Texture texture = null;
		ButiModelInstance bandereta;
		int player;
		// For 1 and 2 a delegated choice moves the flag to the partner's seat: 1 uses flag 3
		// instead of flag 1, 2 uses flag 4 instead of flag 2.
		if (quiFaTrumfo == 1) {
			if (!data.getPartida().isDelegat()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta1");
				player = 1;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta3");
				player = 0;
			}
		} else if (quiFaTrumfo == 2) {
			if (!data.getPartida().isDelegat()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta2");
				player = 2;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta4");
				player = 4;
			}
		} else if (quiFaTrumfo == 3) {
			// For 3 and 4 the test is reversed, so delegation moves the flag to seat 1 or 2.
			if (data.getPartida().isDelegat()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta1");
				player = 1;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta3");
				player = 0;
			}
		} else if (quiFaTrumfo == 4) {
			if (data.getPartida().isDelegat()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta2");
				player = 2;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta4");
				player = 4;
			}
		} else {
			// Any value outside 1..4 is logged and the app is asked to exit.
			Gdx.app.error("mostra_bandereta", "dades.getPartida().quiFaTrumfo inv\u00e0lid : " + data.getPartida().quiFaTrumfo);
			Gdx.app.exit();
			bandereta = null;
			player = 0;
		}

		// La imatge de trumfo.
		switch (data.getPartida().getTrumfo()) {
		case 1:
			texture = getAssets().get("data/pals/boto_oro.png", Texture.class);
			// The mini board is left alone when player is 0, which is the case for flag 3, or on
			// the first call; for example, trump chooser 2 with delegation gives player 4 and
			// colours it.
			if (player != 0 && !first) {
				setMiniPissarraColor(player, oroAttribute, 1);
			}
			break;
		case 2:
			texture = getAssets().get("data/pals/boto_copa.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, copaAttribute, 2);
			}
			break;
		case 3:
			texture = getAssets().get("data/pals/boto_espasa.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, espasaAttribute, 3);
			}
			break;
		case 4:
			texture = getAssets().get("data/pals/boto_basto.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, bastoAttribute, 4);
			}
			break;
		case 5:
			texture = getAssets().get("data/pals/boto_buti.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, butiAttribute, 5);
			}
			break;
		default:
			Gdx.app.error("mostra_bandereta", "partida.getTrumfo inv\u00e0lid : " + data.getPartida().getTrumfo());
			Gdx.app.exit();
		}
		// Only the first material's diffuse texture is replaced, so the flag model keeps its other
		// material settings.
		TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, texture);
		bandereta.materials.get(0).set(attribute);
		bandereta.dataHolder.setValue(70.0F);
		bandereta.update();
	}

	/**
	 * Actualitza els models 3D
	 */
	public void refreshModels() {
		// Only values are visited, so keys play no part in the refresh; both maps are walked on
		// every call.
		for (Iterator iterator = cardInstances.values().iterator(); iterator.hasNext();) {
			ButiModelInstance cardModel = (ButiModelInstance) iterator.next();
			
			cardModel.update();
		}
		for (Iterator iterator = namedInstances.values().iterator(); iterator.hasNext();) {
			ButiModelInstance model = (ButiModelInstance) iterator.next();
			model.update();
		}
	}

	private StringBuilder buttonNameBuilder = new StringBuilder();

	/**
	 * Construeix el botons de l'escena.
	 */
	public void buildButtons() {
		clearColor(0, 0, 0, 1);
		enableZBuffer(true);

		// Atles

		atlas = getAssets().get("data/menuAtlas.txt");

		// Botons

		backButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, atlas.findRegion("button_back"), false);
		// Apliquem una mica de padding a l'esquerra i a la part alta.
		backButton.setPosition(5, ScreenSize.topEdge - (backButton.getHeight() + 5));
		// Apliquem l'origen al centre del botó
		UtilsOrigin.b(UtilsOrigin.Origin.CENTER, backButton);
		// Afegim un listener que detecti els touchs (clicks) i prepari la
		// transició a
		// un altra pantalla
		backButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The guard makes the switch happen once per screen instance even if clicks pile
				// up before the screen changes.
				if (!dragging) {
					MenuPlayScreen newScreen = new MenuPlayScreen(getGame(), "Menu Play Screen");
					getGame().setScreen(newScreen);
					// Rendering is set back to continuous for the menu screen that takes over.
					Gdx.graphics.setContinuousRendering(true);
					dragging = true;
				}
			}

			@Override
			public boolean isOver(Actor arg0, float arg1, float arg2) {
				// On hover the button shows the normal image when the pointer is off it, and the
				// pressed image only while it is over it with the left button held.
				boolean r = super.isOver(arg0, arg1, arg2);
				if (!r) {
					backButton.setRegion(atlas.findRegion("button_back"), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT))
						backButton.setRegion(atlas.findRegion("button_back_down"), true);
				}
				return r;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The pressed image and click sound come on touch down, before the base listener's
				// own handling.
				backButton.setRegion(atlas.findRegion("button_back_down"), true);
				GameConfig.sounds.play(GameConfig.clickSound, GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Touch up always restores the normal image, whether or not a click then fires.
				backButton.setRegion(atlas.findRegion("button_back"), true);
				super.touchUp(event, x, y, pointer, button);
			}

		});

		j_addBackButton();

	}

	private void j_addBackButton() {
	}
}
