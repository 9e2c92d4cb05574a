/*
 * Builds a static credits screen: the constructor blocks until queued assets finish loading, reads
 * localized strings, then lays out actors on the stage. The layout puts a back button at top left,
 * a title, a centred logo, a caption with a small logo at bottom right, a link button at bottom
 * left and a clickable privacy label at bottom centre. Two routes lead to a new MenuScreen:
 * the back button's click, and returnToMenu, which uses the navigated flag so it switches at most
 * once.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import widgets.ButtonImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrarel.mtx.utils.UtilsOrigin;
import app.dialog.GameConfig;
import effects.Effects;
import game.GameApp;
import base.BaseScreen;
import display.ScreenSize;
import widgets.BarWidget;

/** Pantalla amb informació dels autors. */
public class CreditsScreen extends BaseScreen {

    private boolean navigated = false;

    private float elapsedTime = 0f;
    private float fadeDelay = 0.8f;
    private float fadeDuration = 1.6f;
    public BarWidget logoLarge;

	// back button
	public ButtonImage backButton, facebookButton;

	// LABELS
	private String titleText,
           programText,
           firstDeveloperText,
           secondDeveloperText,
           thirdDeveloperText,
           artistaText,
           artistNameText,
                   desenvolupatText;
	
	// label
	private Label creditLabel;
	private TextureAtlas atlas;

	// LOGO
	public BarWidget libgdxLogo;


	public CreditsScreen(GameApp app, String nom) {
		super(app, nom);

        // finishLoading blocks until every queued asset is loaded, which buildLayout needs because
        // it fetches the menu atlas with get.
        game().getAssetManager().finishLoading();

		// Texts must be loaded first, because buildLayout reads these fields to create labels.
		loadTexts();

		buildLayout();
	}

	@Override
	public void returnToMenu() {
	    // super.returnToMenu runs on every call; only the first call gets past the flag to build
	    // and show a new MenuScreen.
	    super.returnToMenu();
        if(navigated) return;
        MenuScreen gs = new MenuScreen(game(), "Menu Screen", false);
        game().setScreen(gs);
        navigated =true;
    }

	/**
	 * Each field is looked up in GameConfig.texts by a fixed key.
	 */
	public void loadTexts() {
		titleText = GameConfig.texts.getText("Titol");
		programText = GameConfig.texts.getText("Programacio");
		firstDeveloperText = GameConfig.texts.getText("Programador1");
		secondDeveloperText = GameConfig.texts.getText("Programador2");
		thirdDeveloperText = GameConfig.texts.getText("Programador3");
		artistaText = GameConfig.texts.getText("Artista");
		artistNameText = GameConfig.texts.getText("NomArtista");
		desenvolupatText = GameConfig.texts.getText("Desenvolupat");
	}

	public void buildLayout() {

		setClearColor(0.1f, 0.1f, 0.1f, 1f);

		// set background
		setBackgroundEnabled(true);
		atlas = (TextureAtlas) getAssets().get("data/menuAtlas.txt");
		setBackground(atlas.findRegion("fondo_pisarra"));


		// BUTTON BACK
		backButton = new ButtonImage(80f * GameConfig.scale, 80f * GameConfig.scale, atlas.findRegion("button_back"), false);
		// Pins the button to the top-left corner with a 5-unit margin; at scale 1 the 80-unit
		// button sits at y = worldHeight - 85.
		backButton.setPosition(5f, ScreenSize.worldHeight-(backButton.getHeight() + 5f));

		UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, backButton);
		backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen gs = new MenuScreen(game(), "Menu Screen", false);
                game().setScreen(gs);
            }

            @Override
			public boolean isOver (Actor actor, float x, float y) {
				// Overriding isOver lets the image follow a drag: sliding off the button restores
				// the normal image, and sliding back on while the left button is held shows the
				// pressed image again.
				boolean wasOnButton = super.isOver(actor, x, y);
				if (!wasOnButton) { // Restore image if finger is not on the button.
                    backButton.setTextureRegion(atlas.findRegion("button_back"), true);
				} else {
					if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) // Show the pressed image while held over the button.
                        backButton.setTextureRegion(atlas.findRegion("button_back_down"), true);
				}
				return wasOnButton;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // The pressed image and click sound come at once on touchDown, before the click is
        // confirmed on release.
        backButton.setTextureRegion(atlas.findRegion("button_back_down"), true);
				GameConfig.sound.play(GameConfig.clickSound, GameConfig.soundVolume);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release always restores the normal image, whether or not the click lands on the
                // button.
                backButton.setTextureRegion(atlas.findRegion("button_back"), true);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		getStage().addActor(backButton);


		// BUTTON FACEBOOK
		facebookButton = new ButtonImage(70f * GameConfig.scale, 70f * GameConfig.scale, atlas.findRegion("facebook"), false);
        facebookButton.setPosition(10f, 10f);
		UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, facebookButton);
		getStage().addActor(facebookButton);
        facebookButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens a fixed external page through the platform's URI handler.
                Gdx.net.openURI("https://www.facebook.com/examplegamestudio");
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Visual press feedback and the click sound both fire on touchDown, not on click.
                Effects.applyPressEffect(facebookButton);
                GameConfig.sound.play(GameConfig.clickSound, GameConfig.soundVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });


		// LABELS
		Label.LabelStyle labelStyle = new Label.LabelStyle(AssetLoader.fontMedium, null);
		String etiqueta = titleText;

		creditLabel = new Label(etiqueta, labelStyle);
		creditLabel.setSize(creditLabel.getWidth(), creditLabel.getHeight());
		// Centres the title horizontally and sets its y to the screen height minus (back button
		// height + 5), e.g. height - 85 at scale 1, so it lines up with the button's lower edge.
		creditLabel.setPosition((ScreenSize.width/2f) - ((creditLabel.getWidth() / 2)), ScreenSize.height - (backButton.getHeight() + 5f));
		creditLabel.setVisible(true);
		UtilsOrigin.setOrigin(creditLabel, UtilsOrigin.Origin.CENTER);
		getStage().addActor(creditLabel);


        // The large logo is 600 by 64 units times GameConfig.scale and is centred on both axes
        // using its own width and height.
        logoLarge = new BarWidget(600f * GameConfig.scale, 64f * GameConfig.scale, false);
        logoLarge.setRegion(atlas.findRegion("a2d_petit"), true);
        UtilsOrigin.setOrigin(logoLarge, UtilsOrigin.Origin.CENTER);
        logoLarge.setPosition((ScreenSize.width/2f) - ((logoLarge.getWidth() / 2)), (ScreenSize.height/2f) - ((logoLarge.getHeight() / 2)));
        getStage().addActor(logoLarge);

		// Created before the caption because the caption's y is derived from this logo's height.
		libgdxLogo = new BarWidget(150f * GameConfig.scale, 25f * GameConfig.scale, false);
		libgdxLogo.setRegion(atlas.findRegion("libgdx"), true);
        UtilsOrigin.setOrigin(libgdxLogo, UtilsOrigin.Origin.CENTER);

        labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);

        etiqueta = desenvolupatText;

        // creditLabel is reused: the title label stays on the stage, and the field now refers to
        // the caption.
        creditLabel = new Label(etiqueta, labelStyle);
        creditLabel.setSize(creditLabel.getWidth(), creditLabel.getHeight());
        creditLabel.setVisible(true);
        UtilsOrigin.setOrigin(creditLabel, UtilsOrigin.Origin.CENTER);

        // Places the caption 35 units in from the right edge and 20 units above the small logo's
        // height; at scale 1 that is y = 25 + 20 = 45.
        creditLabel.setPosition(ScreenSize.width - (creditLabel.getWidth() + 35), libgdxLogo.getHeight() + 20f);
        getStage().addActor(creditLabel);

		// Gives the small logo the caption's x and a y of 15, so the two share a left edge and the
		// logo sits under the text.
		libgdxLogo.setPosition(ScreenSize.width - (creditLabel.getWidth() + 35), 15f);
		getStage().addActor(libgdxLogo);


        // The privacy label uses fixed text rather than GameConfig.texts and is centred
        // horizontally 10 units above the bottom.
        Label l4 = new Label("Privacy Policy", labelStyle);
        l4.setPosition((ScreenSize.width/2f) - (l4.getWidth() / 2), 10f);
        getStage().addActor(l4);

        l4.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Opens the privacy page through the platform's URI handler.
                Gdx.net.openURI("http://www.studio.example/privacy.php");
            }
        });
	}
}
