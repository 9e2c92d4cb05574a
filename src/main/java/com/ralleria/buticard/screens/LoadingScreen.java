/*
 * Shows a splash while the asset manager loads in the background, then moves to the main menu.
 * create builds the background, a spinner and a logo and sets a 2-second minimum display time.
 * render polls the loader every frame, spins the spinner, adds the logo once its delay passes and
 * switches to a new MenuScreen once loading is done and the minimum time has passed.
 */
package com.ralleria.buticard.screens;

import effects.Animations;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.dalrarel.mtx.utils.UtilsAssets;
import com.dalrarel.mtx.utils.UtilsAssets.Filter;
import app.dialog.GameConfig;
import game.GameApp;
import screen.LoadingBaseScreen;
import display.ScreenSize;
import widgets.BarWidget;

/** Pantalla de càrrega abans de mostrar el MainMenù. */
public class LoadingScreen extends LoadingBaseScreen {

    private boolean loaded = false;
    /**
     * Static so getBackgroundRegion can hand the loading background to other code after create has
     * run; before that it returns null.
     */
    private static Texture backgroundTexture;
    private static TextureRegion backgroundRegion;

    private BarWidget logoImage, spinnerImage;

    private boolean fadingIn = true;
	private float wTemps = 2f;

    public static TextureRegion getBackgroundRegion() {
        return backgroundRegion;
    }

    public LoadingScreen(GameApp app, String nom) {
		super(app, nom);
        }

	@Override
	public void create() {
        setClearColor(0.1f, 0.1f, 0.1f, 1f);

        // set background
        backgroundTexture = UtilsAssets.loadTexture("data/fondo_menu.jpg", null);
        backgroundRegion = new TextureRegion(backgroundTexture);
        setBackground(backgroundRegion);

        // spinner
        TextureRegion spinnerRegion   = new TextureRegion(UtilsAssets.loadTexture("data/loading.png", Filter.Linear_Linear));
        TextureRegion a2dRegionSmall   = new TextureRegion(UtilsAssets.loadTexture("data/a2d.png", Filter.Linear_Linear));

        spinnerImage = new BarWidget(105f * GameConfig.scale, 105f * GameConfig.scale, false);
        spinnerImage.setRegion(spinnerRegion, true);
        // The origin is centred so the spinner rotates, and the logo scales, about their middles.
        spinnerImage.setOrigin(spinnerImage.getWidth()/2f, spinnerImage.getHeight()/2f);
        // Pins the spinner to the top-right corner with a 5-unit margin.
        spinnerImage.setPosition(ScreenSize.width - (spinnerImage.getWidth() + 5f), ScreenSize.height - (spinnerImage.getHeight() + 5f));

        // The logo is built here but added to the stage only later in render.
        logoImage = new BarWidget(600f * GameConfig.scale, 75f * GameConfig.scale, false);
        logoImage.setRegion(a2dRegionSmall, true);
        logoImage.setOrigin(logoImage.getWidth()/2f, logoImage.getHeight()/2f);
        logoImage.setPosition((ScreenSize.width/2f) - ((logoImage.getWidth() / 2)), (ScreenSize.height/2f) - ((logoImage.getHeight() / 2)));

        getStage().addActor(spinnerImage);

        setMinLoadTime(2f);
	}

    @Override
    public void render(float delta) {
        super.render(delta);

        // update loads another step and returns true once everything is loaded; both conditions
        // must hold, so even a fast load stays on screen for at least 2 seconds.
        if(game().getLoader().getManager().update() && getElapsedTime() > getMinLoadTime()){
            // loaded limits the switch to a single MenuScreen even if render keeps running.
            if(!loaded) {
                MenuScreen gs = new MenuScreen(game(), "Menu Principal", true);
                game().setScreen(gs);
                loaded = true;
            }
        }

        // Turns 3 degrees clockwise per frame, so the spin speed follows the frame rate.
        spinnerImage.rotateBy(-3f);

        // show the logo once the delay has passed
        if(getElapsedTime() > wTemps && fadingIn) {
            getStage().addActor(logoImage);
            Animations.scaleTo(logoImage, 1.2f, 1.2f, 0.6f, null, false);
            fadingIn = false;
        }
    }

}
