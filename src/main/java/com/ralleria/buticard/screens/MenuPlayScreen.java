/*
 * Builds the play submenu: a pulsing logo, a back button, a new-game button and a continue button,
 * all added to the base screen's stage. The constructor loads the atlases first and then builds
 * the layout, because every widget takes its regions from those atlases. On the first rendered
 * frame the screen asks the saved-game store once whether the continue button should show. New
 * game opens a yes/no dialog that starts a fresh game screen on yes. Continue restores a saved
 * game into a new game screen. Back, by key or by button, returns to a new MenuScreen without its
 * intro animation.
 */
package com.ralleria.buticard.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dalrarel.mtx.utils.UtilsOrigin;
import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.storage.GameStateStore;
import game.GameApp;
import game.ButiCardGame;
import widgets.BarWidget;
import widgets.ButtonImage;
import base.BaseScreen;
import effects.Animations;
import display.ScreenSize;

public class MenuPlayScreen extends BaseScreen {

    // ===== CTE =====
    private final float ANIM_DELAY = 3f;

    // ===== ASSETS =====
    private TextureAtlas menuAtlas, textesAtlas;

    // ===== ESTAT =====
    private float nextPulseTime;
    /**
     * Kept so render can pulse it; render skips the pulse while it is null.
     */
    private BarWidget logo;
    /**
     * Guards onBackKey so repeated back-key presses build and set only one MenuScreen; the back
     * button's click listener neither reads nor sets it.
     */
    private boolean returnedToMenu = false;

    // ===== UI =====
    public ButtonImage novaButton, continueButton, backButton;
    /**
     * Region names for the normal and pressed images of the two localized buttons; they are built
     * in createPlayButtons and read again on every hover, press and release to look up the region.
     */
    private StringBuilder
            novaRegionName = new StringBuilder(),
            novaPressedRegionName = new StringBuilder(),
            continueRegionName = new StringBuilder(),
            continuePressedRegionName = new StringBuilder();

    /**
     * Makes the saved-game check in render run on the first frame only; after that the continue
     * button's visibility is left as it was set.
     */
    private boolean savedGameChecked = false;

    /**
     * Store that is asked whether a saved game exists and that restores it into a new game screen.
     */
    private GameStateStore savedGameStore = new GameStateStore();

    /**
     * The order matters: loadAssets must run before buildLayout, because every widget built there
     * looks up regions in menuAtlas or textesAtlas, and those fields are null until loadAssets has
     * run.
     */
    public MenuPlayScreen(GameApp game, String name) {
        super(game, name);
        setBackEnabled(true);
        loadAssets();
        buildLayout();
    }

    /**
     * Sets the background and clear colour, then fetches both atlases from the asset manager,
     * which requires them to be loaded already under these paths. It also arms the first logo
     * pulse at ANIM_DELAY seconds of elapsed time.
     */
    public void loadAssets() {
        setBackground(LoadingScreen.getBackgroundRegion());
        setClearColor(0.1f, 0.1f, 0.1f, 1f);
        menuAtlas = getAssets().get("data/menuAtlas.txt");
        textesAtlas = getAssets().get("data/textesAtlas.txt");
        nextPulseTime = ANIM_DELAY;
    }

    /**
     * Each step adds its widgets to the stage, so drawing order follows this call order: the logo
     * first, then the back button, then the two play buttons on top.
     */
    public void buildLayout() {
        createLogo();
        createBackButton();
        createPlayButtons();
    }

    @Override
    public void onBackKey() {
        super.onBackKey();

        if (!returnedToMenu) {
            // Passing false turns off the menu's staged intro, so the whole menu appears on its
            // first frame.
            MenuScreen s = new MenuScreen(getGame(), "Menu Screen", false);
            getGame().setScreen(s);

            returnedToMenu = true;
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Runs once: it hides the continue button when the store reports no saved game and shows
        // it otherwise, then sets the flag so the store is not asked again on later frames.
        if (!savedGameChecked) {

            if (!savedGameStore.hasSavedPartida()) {
                Gdx.app.log("setUpPlayButtons", "NO partida guardada");
                continueButton.setVisible(false);
            } else {
                Gdx.app.log("setUpPlayButtons", "SI partida guardada");
                continueButton.setVisible(true);
            }
            savedGameChecked = true;
        }

        // Pulse scheduling example: with ANIM_DELAY at 3, the first pulse fires on the first frame
        // after 3 s, say at 3.02 s. The next pulse is then set for 6.02 s, so pulses stay 3 s
        // apart, counted from when each one actually fired.
        if (getElapsedTime() > nextPulseTime && logo != null) {
            Animations.pulse(logo, 1.1f, 1.1f, 8f, 0f, 0.11f, null, false);
            nextPulseTime = getElapsedTime() + ANIM_DELAY;
        }
    }

    // ====== UI ======
    private void createLogo() {
        // Logo size scales with GameConfig.uiScale: 450 by 130 at scale 1, or 900 by 260 at scale
        // 2. It is centred horizontally with its top 20 units below the screen height.
        logo = new BarWidget(GameConfig.uiScale * 450f, GameConfig.uiScale * 130f, false);
        logo.setRegion(menuAtlas.findRegion("buticard2t"), true);
        UtilsOrigin.setOrigin(logo, UtilsOrigin.Origin.CENTER);
        logo.setPosition(ScreenSize.width / 2f - logo.getWidth() / 2f, ScreenSize.height - 20f - logo.getHeight());
        getStage().addActor(logo);
    }

    private void createBackButton() {
        // Square button, 80 times uiScale on each side, placed 5 units in from the left edge and 5
        // units below ScreenSize.topY.
        backButton = new ButtonImage(GameConfig.uiScale * 80f, GameConfig.uiScale * 80f, menuAtlas.findRegion("button_back"), false);
        backButton.setPosition(5f, ScreenSize.topY - (backButton.getHeight() + 5f));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, backButton);

        backButton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent e, float x, float y) {
                // Builds a new menu without the intro animation; unlike onBackKey, this path does
                // not check or set returnedToMenu.
                MenuScreen f = new MenuScreen(getGame(), "Menu Screen", false);
                getGame().setScreen(f);
            }
            // ClickListener calls isOver while a press is being dragged and on release. This
            // override shows the normal image when the pointer is outside the button, and the
            // pressed image when it is inside with the left button held, so dragging off and back
            // on updates the look.
            @Override public boolean isOver(Actor a, float x, float y) {
                boolean ok = super.isOver(a, x, y);
                if (!ok) backButton.setRegion(menuAtlas.findRegion("button_back"), true);
                else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) backButton.setRegion(menuAtlas.findRegion("button_back_down"), true);
                return ok;
            }
            // Shows the pressed image and plays the click before delegating, so the feedback
            // happens even if the release lands outside and no click follows.
            @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                backButton.setRegion(menuAtlas.findRegion("button_back_down"), true);
                GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
                return super.touchDown(e, x, y, p, b);
            }
            // Restores the normal image on every release, whether or not the release counts as a
            // click.
            @Override public void touchUp(InputEvent e, float x, float y, int p, int b) {
                backButton.setRegion(menuAtlas.findRegion("button_back"), true);
                super.touchUp(e, x, y, p, b);
            }
        });

        getStage().addActor(backButton);
    }

    private void createPlayButtons() {
        // Vertical gap scaled by GameConfig.spacingScale. It is the bottom edge of the continue
        // button and part of the new-game button's height offset.
        float spacing = GameConfig.spacingScale * 65f;
        // --- Botó Nova Partida ---
        novaRegionName.delete(0, novaRegionName.length());
        novaRegionName.append("button_nova_p_");
        // The region name is the prefix plus the upper-cased first two characters of the locale's
        // language, so a language of "es" gives button_nova_p_ES. A language string shorter than
        // two characters makes substring throw.
        novaRegionName.append(GameConfig.locale.getLanguage().substring(0, 2).toUpperCase());

        novaPressedRegionName.delete(0, novaPressedRegionName.length());
        novaPressedRegionName.append("button_nova_p_down_");
        novaPressedRegionName.append(GameConfig.locale.getLanguage().substring(0, 2).toUpperCase());

        // Size is 186 by 128 times uiScale; the localized region name must exist in textesAtlas.
        novaButton = new ButtonImage(GameConfig.uiScale * 186f, GameConfig.uiScale * 128f,
                textesAtlas.findRegion(novaRegionName.toString()), false);
        // Placed above the continue button, with its bottom at its own height plus 55 plus
        // spacing. With both scales at 1 that is 128 + 55 + 65 = 248, which leaves a 55-unit gap
        // above the continue button's top at 65 + 128 = 193.
        novaButton.setPosition(ScreenSize.width / 2f - novaButton.getWidth() / 2f,
                novaButton.getHeight() + 55f + spacing);
        novaButton.addListener(new ClickListener() {
                    @Override public void clicked(InputEvent e, float x, float y) {
                        // A new skin is built on each click. It holds the window, label and
                        // text-button styles under the name default, which is where Dialog, its
                        // text label and TextButton look them up.
                        Skin dialogSkin = new Skin();
                        TextureAtlas.AtlasRegion whiteRegion = menuAtlas.findRegion("boto_buit");
                        Drawable windowBackground = new TextureRegionDrawable(whiteRegion);
                        // On scales above 1, the background's minimum size grows by uiScale times
                        // 1.5, so at uiScale 2 the factor is 3. At scale 1 or below, the region
                        // keeps its own size.
                        if (GameConfig.uiScale > 1f) {
                            windowBackground.setMinWidth(windowBackground.getMinWidth() * (GameConfig.uiScale + (GameConfig.uiScale/2)));
                            windowBackground.setMinHeight(windowBackground.getMinHeight() * (GameConfig.uiScale + (GameConfig.uiScale/2)));
                        }

                        dialogSkin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, windowBackground));
                        Color labelColor = Color.WHITE;
                        dialogSkin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, labelColor));
                        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
                        textButtonStyle.font = AssetLoader.fontMedium;
                        dialogSkin.add("default", textButtonStyle);

                        //create a new dialog
                        Dialog dialog = new Dialog("", dialogSkin) {
                            // Dialog calls result with the object bound to the pressed button.
                            // TRUE from the yes button starts a new game; FALSE does nothing here,
                            // and the dialog simply closes.
                            @Override
                            protected void result(Object object) {
                                boolean res = ((Boolean) object).booleanValue();
                                if (res) {
                                    setVisible(false);
                                    ButiCardGame.getPlatform().showInterstitial();
                                    PartidaScreen s = new PartidaScreen(getGame(), "Partida Screen");
                                    getGame().setScreen(s);
                                    // Continuous rendering is switched on only after the new game
                                    // screen has been set; the continue listener does the same
                                    // after restoring a game.
                                    Gdx.graphics.setContinuousRendering(true);
                                }
                            }
                        };
                        dialog.text(GameConfig.locale.getString("abandonar_partida"));
                        TextButton acceptButton = new TextButton(GameConfig.locale.getString("si"), dialogSkin);
                        acceptButton.addListener(new ClickListener() {
                            // Both dialog buttons only add the click sound on touch down; the
                            // Dialog's own handling of buttons passed to button() produces their
                            // result.
                            @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                                GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
                                return super.touchDown(e, x, y, p, b);
                            }
                        });

                        dialog.button(acceptButton, Boolean.TRUE);
                        // An empty cell at least 100 units wide sits between the yes and no
                        // buttons to space them apart.
                        dialog.getButtonTable().add().minWidth(100f).fillX();
                        TextButton cancelButton = new TextButton(GameConfig.locale.getString("no"), dialogSkin);
                        cancelButton.addListener(new ClickListener() {
                            @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                                GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
                                return super.touchDown(e, x, y, p, b);
                            }
                        });
                        dialog.button(cancelButton, Boolean.FALSE);

                        // show adds the dialog to this screen's stage, centred and drawn on top of
                        // the menu widgets.
                        dialog.show(getStage());
                    }
                    // Same hover and press feedback as the back button, using the localized normal
                    // and pressed names built above.
                    @Override public boolean isOver(Actor a, float x, float y) {
                        boolean ok = super.isOver(a, x, y);
                        if (!ok) novaButton.setRegion(textesAtlas.findRegion(novaRegionName.toString()), true);
                        else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
                            novaButton.setRegion(textesAtlas.findRegion(novaPressedRegionName.toString()), true);
                        return ok;
                    }

                    @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                        novaButton.setRegion(textesAtlas.findRegion(novaPressedRegionName.toString()), true);
                        GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
                        return super.touchDown(e, x, y, p, b);
                    }

                    @Override public void touchUp(InputEvent e, float x, float y, int p, int b) {
                        novaButton.setRegion(textesAtlas.findRegion(novaRegionName.toString()), true);
                        super.touchUp(e, x, y, p, b);
                    }
                }
        );

        // --- Botó Continuar Partida ---
        continueRegionName.delete(0, continueRegionName.length());
        continueRegionName.append("button_cont_p_");
        // Same naming rule as the new-game button, so a language of "es" gives button_cont_p_ES
        // and button_cont_p_down_ES.
        continueRegionName.append(GameConfig.locale.getLanguage().substring(0, 2).toUpperCase());

        continuePressedRegionName.delete(0, continuePressedRegionName.length());
        continuePressedRegionName.append("button_cont_p_down_");
        continuePressedRegionName.append(GameConfig.locale.getLanguage().substring(0, 2).toUpperCase());

        // Wider than the new-game button at 239 by 128 times uiScale; it is centred horizontally
        // with its bottom at spacing.
        continueButton = new ButtonImage(GameConfig.uiScale * 239f, GameConfig.uiScale * 128f,
                textesAtlas.findRegion(continueRegionName.toString()), false);

        continueButton.setPosition(ScreenSize.width / 2f - continueButton.getWidth() / 2f, spacing);


        continueButton.addListener(new ClickListener() {

                    @Override public void clicked(InputEvent e, float x, float y) {
                        //carrega la partida
                        ButiCardGame.getPlatform().showInterstitial();
                        // The store restores saved state into a new game screen built with the
                        // extra argument 1 and returns the screen to show; the interstitial is
                        // requested before this.
                        PartidaScreen partida = savedGameStore.restorePartida(new PartidaScreen(getGame(), "Partida Screen", 1));
                        getGame().setScreen(partida);
                        Gdx.graphics.setContinuousRendering(true);
                    }
                    @Override public boolean isOver(Actor a, float x, float y) {
                        boolean ok = super.isOver(a, x, y);
                        if (!ok) continueButton.setRegion(textesAtlas.findRegion(continueRegionName.toString()), true);
                        else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))
                            continueButton.setRegion(textesAtlas.findRegion(continuePressedRegionName.toString()), true);
                        return ok;
                    }
                    @Override public boolean touchDown(InputEvent e, float x, float y, int p, int b) {
                        continueButton.setRegion(textesAtlas.findRegion(continuePressedRegionName.toString()), true);
                        GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.soundVolume);
                        return super.touchDown(e, x, y, p, b);
                    }

                    @Override public void touchUp(InputEvent e, float x, float y, int p, int b) {
                        continueButton.setRegion(textesAtlas.findRegion(continueRegionName.toString()), true);
                        super.touchUp(e, x, y, p, b);
                    }
                }
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, novaButton, continueButton);
        getStage().addActor(novaButton); getStage().addActor(continueButton);
    }
}
