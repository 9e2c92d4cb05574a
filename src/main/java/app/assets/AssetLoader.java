/*
 * Queues the game's models, textures, texture atlases, sounds and music on the inherited asset
 * manager, and builds bitmap fonts directly, sized to the screen. loadAll is the entry point: it
 * runs the group loaders in a fixed order, queues exactly one card-model set chosen by
 * GameConfig.cardFormat, then queues the fixed board, avatar, caption and suit-button files. In
 * libGDX, AssetManager.load only queues a request, so those assets can be fetched only after the
 * manager has finished loading them. The fonts are ready as soon as loadFonts returns and are
 * shared through static fields.
 */
package app.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;

import app.dialog.GameConfig;
import framework.AssetLoaderBase;
import display.ScreenSize;
import fonts.Fonts;

/**
 * Gets its asset manager through getAssetManager from AssetLoaderBase and overrides its error
 * callback.
 */
public class AssetLoader extends AssetLoaderBase {

	/**
	 * font20, font30 and font60 are built at their native size from explicit .fnt and .png pairs
	 * and are never scaled here.
	 */
	public static BitmapFont font20;
	public static BitmapFont font30;
	public static BitmapFont font60;
	/**
	 * fontSmall and fontMedium are chosen and scaled from GameConfig.sizeRatio, and each loadFonts
	 * call replaces them.
	 */
	public static BitmapFont fontSmall;
	public static BitmapFont fontMedium;
		
	/**
	 * Queues one model per entry of GameConfig.cardNames at data/cartes/<name>.g3db, so a name n
	 * gives data/cartes/n.g3db. An empty name list queues no card models.
	 */
	private void loadCards() {
	    for (final String cardName : GameConfig.cardNames) {
	        final String fileName = "data/cartes/" + cardName + ".g3db";
	        getAssetManager().load(fileName, Model.class);
	    }		
	}
	
	/**
	 * Same loop as loadCards, but with the _v2 suffix: a name n gives data/cartes/n_v2.g3db.
	 */
	private void loadCardsV2() {
	    for (final String cardName : GameConfig.cardNames) {
	        final String fileName = "data/cartes/" + cardName + "_v2.g3db";
	        getAssetManager().load(fileName, Model.class);
	    }		
	}

	/**
	 * Same loop, with the _v3 suffix: a name n gives data/cartes/n_v3.g3db.
	 */
	private void loadCardsV3() {
	    for (final String cardName : GameConfig.cardNames) {
	        final String fileName = "data/cartes/" + cardName + "_v3.g3db";
	        getAssetManager().load(fileName, Model.class);
	    }		
	}
	
	/**
	 * Must run before the asset manager is asked to finish loading, since every queued path is
	 * added here. Fonts are built along the way and need no manager.
	 */
	public void loadAll() {
		loadPreAssets();
		loadAtlases();
		loadPlaceholders();
		loadFonts();
		loadMiscAssets();
		loadSounds();
		// Only one card set is queued. For example, format 2 loads the _v2 models. Any other value
		// logs an error and requests exit, but there is no return, so the rest of loadAll still
		// queues its assets.
		switch(GameConfig.cardFormat) {
		case 1:
			loadCards();
			break;
		case 2:
			loadCardsV2();
			break;
		case 3:
			loadCardsV3();
			break;
		default:
			Gdx.app.error("loadAll", "FORMAT_CARTES invàlid : " + GameConfig.cardFormat);
			Gdx.app.exit();
		}

		// Board models. The two paths are fixed and do not depend on cardFormat.
		getAssetManager().load("data/marc/pissarra_albert_v7.g3db", Model.class);
		getAssetManager().load("data/marc/minipissarra_albert.g3db", Model.class);
		
		// Avatar textures, all queued on every call.
		getAssetManager().load("data/marc/avatar_huma.png", Texture.class);
		
		getAssetManager().load("data/marc/avatar_01_MD.png", Texture.class);
		getAssetManager().load("data/marc/avatar_02_ME.png", Texture.class);
		getAssetManager().load("data/marc/avatar_03_ME.png", Texture.class);
		getAssetManager().load("data/marc/avatar_04_ME.png", Texture.class);
		getAssetManager().load("data/marc/avatar_05_MD.png", Texture.class);
		getAssetManager().load("data/marc/avatar_06_ME.png", Texture.class);
		
		getAssetManager().load("data/marc/bandereta_esq_v2.g3db", Model.class);
		getAssetManager().load("data/marc/bandereta_dre_v2.g3db", Model.class);
		
		// The same twelve caption images are queued for each of the CA, ES and EN suffixes, so
		// every caption name exists under all three suffixes.
		getAssetManager().load("data/marc/text_jugo_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_faig_trumfo_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_delego_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_contro_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_recontro_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_sant_vicenc_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_reparteixo_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_oros_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_copes_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_espases_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_bastos_CA.png", Texture.class);
		getAssetManager().load("data/marc/text_botifarra_CA.png", Texture.class);
		
		getAssetManager().load("data/marc/text_jugo_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_faig_trumfo_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_delego_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_contro_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_recontro_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_sant_vicenc_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_reparteixo_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_oros_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_copes_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_espases_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_bastos_ES.png", Texture.class);
		getAssetManager().load("data/marc/text_botifarra_ES.png", Texture.class);
		
		getAssetManager().load("data/marc/text_jugo_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_faig_trumfo_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_delego_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_contro_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_recontro_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_sant_vicenc_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_reparteixo_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_oros_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_copes_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_espases_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_bastos_EN.png", Texture.class);
		getAssetManager().load("data/marc/text_botifarra_EN.png", Texture.class);

		// Suit button textures, one per file under data/pals.
		getAssetManager().load("data/pals/boto_oro.png", Texture.class);
		getAssetManager().load("data/pals/boto_copa.png", Texture.class);
		getAssetManager().load("data/pals/boto_espasa.png", Texture.class);
		getAssetManager().load("data/pals/boto_basto.png", Texture.class);
		getAssetManager().load("data/pals/boto_buti.png", Texture.class);
	}
	
	public void loadMiscAssets() {
		
	}
	
	/**
	 * Fonts are constructed synchronously with Gdx.files.internal rather than through the asset
	 * manager, so a missing file fails here, at call time. The logged screen values show which
	 * sizing branch below applies.
	 */
	public void loadFonts() {
		font20 = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), Gdx.files.internal("data/fonts/Chalkduster_20.png"), false);
		font30 = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), Gdx.files.internal("data/fonts/Chalkduster_30.png"), false);
		font60 = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), Gdx.files.internal("data/fonts/Chalkduster_60.png"), false);
		
		Gdx.app.log("Assets", "WORLD_WIDTH: " + ScreenSize.WORLD_WIDTH);
		Gdx.app.log("Assets", "WORLD_HEIGHT: " + ScreenSize.WORLD_HEIGHT);
		Gdx.app.log("Assets", "WORLD_TARGET_WIDTH: " + ScreenSize.WORLD_TARGET_WIDTH);
		Gdx.app.log("Assets", "WORLD_TARGET_HEIGHT: " + ScreenSize.WORLD_TARGET_HEIGHT);
		Gdx.app.log("Assets", "posxRatio: " + GameConfig.posxRatio);
		Gdx.app.log("Assets", "posyRatio: " + GameConfig.posyRatio);
		Gdx.app.log("Assets", "sizeRatio: " + GameConfig.sizeRatio);
		
		// Pick and scale the UI fonts according to the screen size ratio
		if (GameConfig.sizeRatio < .69f) {
			// Below 0.69 the 20 and 30 fonts shrink by the ratio itself. For example, a ratio of
			// 0.5 draws them at half size.
			fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);
			fontSmall.getData().setScale(GameConfig.sizeRatio);
			fontMedium = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);
			fontMedium.getData().setScale(GameConfig.sizeRatio);
		} else if (GameConfig.sizeRatio >= .69f && GameConfig.sizeRatio <= 1.0f) {
			fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);
			fontMedium = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);
		} else if (GameConfig.sizeRatio > 1.0f && GameConfig.sizeRatio < 1.12f) {
			fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);
			fontSmall.getData().setScale(GameConfig.sizeRatio);
			fontMedium = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);
			fontMedium.getData().setScale(GameConfig.sizeRatio);
		} else if (GameConfig.sizeRatio >= 1.12f) {
			// On iOS with a ratio of 1.35 or more, the scale is capped at 1.235. For example, 1.6
			// gives 1.28, which is cut to 1.235.
			if (Gdx.app.getType() == Application.ApplicationType.iOS && GameConfig.sizeRatio >= 1.35f) {
				fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);
				fontSmall.getData().setScale(Math.min(GameConfig.sizeRatio * .8f, 1.235f));
				fontMedium = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
				fontMedium.getData().setScale(Math.min(GameConfig.sizeRatio * .8f, 1.235f));
			} else {
				// Elsewhere the cap is 2.0. For example, 1.5 gives 1.2, while 3.0 gives 2.4, which
				// is cut to 2.0.
				fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);
				fontSmall.getData().setScale(Math.min(GameConfig.sizeRatio * .8f, 2.0f));
				fontMedium = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
				fontMedium.getData().setScale(Math.min(GameConfig.sizeRatio * .8f, 2.0f));
			}
		}
		Fonts.small = fontSmall;
		Fonts.medium = fontMedium;
		
	}
	
	public void loadPlaceholders() {
		 
	}
	
	/**
	 * The body is empty, so this callback takes no action when it is given a failed asset.
	 */
	@Override
	public void error(AssetDescriptor asset, Throwable error) {
	}

	public void loadPreAssets() {
		
	}

	/**
	 * Queues the one ambient track as Music, which libGDX streams, and queues the short effects as
	 * Sound, which libGDX loads fully into memory.
	 */
	public void loadSounds() {
		getAssetManager().load("data/so/so_ambient_bar.mp3", Music.class);
		
		getAssetManager().load("data/so/boto4_seleccio.mp3", Sound.class);
		getAssetManager().load("data/so/blop.mp3", Sound.class);
		getAssetManager().load("data/so/so_error.mp3", Sound.class);
		getAssetManager().load("data/so/carta_tirar1.mp3", Sound.class);
		getAssetManager().load("data/so/carta_tirar2.mp3", Sound.class);
		getAssetManager().load("data/so/partida_guanyada.mp3", Sound.class);
		getAssetManager().load("data/so/partida_perduda.mp3", Sound.class);
		getAssetManager().load("data/so/desplegar_ultima_basa.mp3", Sound.class);
		getAssetManager().load("data/so/pujar_avatar.mp3", Sound.class);
		getAssetManager().load("data/so/baralla_repartir.mp3", Sound.class);
		getAssetManager().load("data/so/plegar_basa.mp3", Sound.class);
		getAssetManager().load("data/so/so_missatge.mp3", Sound.class);
	}

	/**
	 * Queues three atlases. Each is read from its text descriptor, which names the page images it
	 * uses.
	 */
	public void loadAtlases() {
		getAssetManager().load("data/menuAtlas.txt", TextureAtlas.class);
		getAssetManager().load("data/textesAtlas.txt", TextureAtlas.class);
	    getAssetManager().load("data/onlineAtlas.txt", TextureAtlas.class);
	}

}
