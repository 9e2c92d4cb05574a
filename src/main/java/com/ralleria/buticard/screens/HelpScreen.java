/*
 * Shows two switchable help panels under a title: a scrolling table that pairs each game-mechanic
 * image with its wrapped localized text, and a scrolling block of rule text. The constructor waits
 * for queued assets, loads the texts, then buildLayout creates the back button, two tab buttons
 * whose images come from language-specific atlas regions, the title and both scroll panes. Tab
 * clicks make one pane visible and hide the other while swapping each tab between light and dark
 * images, so exactly one pane and one light tab show at a time.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import widgets.ButtonImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dalrarel.mtx.utils.UtilsOrigin;
import app.dialog.GameConfig;
import game.GameApp;
import base.BaseScreen;
import display.ScreenSize;
import widgets.BarWidget;

/** Pantalla amb les normes del joc. */
public class HelpScreen extends BaseScreen {

    /**
     * Set after the first returnToMenu switch, so repeated calls don't create more menu screens.
     */
    private boolean navigated = false;

	/**
	 * atlas holds the shared menu art; helpAtlas holds the help images and the per-language tab
	 * images.
	 */
	private TextureAtlas atlas, helpAtlas;

	// back button
	public ButtonImage backButton;

    // LABELS
    private String ajudaText,
            faTrumfoText,
            banderaTrumfoText,
            selCartaText,
            zoomText,
            pilotText,
            llibretaText,
            rulesText;

    private Label helpLabel;
    private Table helpTable, rulesTable;
    private ScrollPane helpScroll, rulesScroll;

    public BarWidget trumfoImage, banderaImage, cartaImage, zoomImage, pilotImage, llibretaImage;

	public HelpScreen(GameApp game, String nom) {
		super(game, nom);

        // Blocks until every queued asset is loaded, so both atlases can be fetched with get in
        // buildLayout.
        game().getAssetManager().finishLoading();

		// Texts come first because buildLayout turns these fields into labels.
		loadTexts();

		buildLayout();
	}

    @Override
    public void returnToMenu() {
        super.returnToMenu();
        // super.returnToMenu always runs; only the first call continues to build and show a new
        // MenuScreen.
        if(navigated) return;
        MenuScreen gs = new MenuScreen(game(), "Menu Screen", false);
        game().setScreen(gs);
        navigated =true;
    }

    public void loadTexts() {
        ajudaText = GameConfig.texts.getText("AJUDA");

        faTrumfoText = GameConfig.texts.getText("faTrumfo");
        banderaTrumfoText = GameConfig.texts.getText("banderaTrumfo");
        selCartaText = GameConfig.texts.getText("selCarta");
        zoomText = GameConfig.texts.getText("zoom");
        pilotText = GameConfig.texts.getText("pilot");
        llibretaText = GameConfig.texts.getText("llibreta");
		// rulesText is the whole rules body shown in the second pane.
		rulesText = GameConfig.texts.getText("NormesJoc");
    }

	public void buildLayout() {

		setClearColor(0.1f, 0.1f, 0.1f, 1f);

		// set background
		setBackgroundEnabled(true);
		atlas = (TextureAtlas) getAssets().get("data/menuAtlas.txt");
        helpAtlas = (TextureAtlas) getAssets().get("data/textesAtlas.txt");
		setBackground(atlas.findRegion("fondo_pisarra"));


        // BUTTON BACK
        backButton = new ButtonImage(80f * GameConfig.scale, 80f * GameConfig.scale, atlas.findRegion("button_back"), false);
        // Pins the button to the top-left corner with a 5-unit margin.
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
                // Overriding isOver lets the image follow a drag: sliding off restores the normal
                // image, and sliding back on while the left button is held shows the pressed one
                // again.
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
                // Release always restores the normal image, whether or not the click lands.
                backButton.setTextureRegion(atlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(backButton);

        // BUTTON HELP
        StringBuilder regionName1 = lightButtonNameBuilder;
        regionName1.delete(0, regionName1.length());
        regionName1.append("boto_mecanica_joc_llum_");
        regionName1.append(GameConfig.texts.getLanguage().substring(0, 2).toUpperCase());

        StringBuilder dregionName1 = darkButtonNameBuilder;
        dregionName1.delete(0, dregionName1.length());
        dregionName1.append("boto_mecanica_joc_fosc_");
        dregionName1.append(GameConfig.texts.getLanguage().substring(0, 2).toUpperCase());

        // Both images of each tab are fetched once and captured by the listeners below, which swap
        // between them; findRegion returns null if the atlas has no region with that name.
        final TextureRegion mecanicaLight = helpAtlas.findRegion(regionName1.toString()),
                mecanicaDark = helpAtlas.findRegion(dregionName1.toString());

        // The mechanics tab starts light because its pane is shown first. It sits just right of
        // the back button with its top at the button's lower edge: at scale 1, y = worldHeight -
        // 165.
        dayButton = new ButtonImage(180f * GameConfig.scale, 80f * GameConfig.scale, mecanicaLight, false);
        dayButton.setPosition(backButton.getWidth() + 5f, ScreenSize.worldHeight-(backButton.getHeight() + 5f + dayButton.getHeight()));

        // BUTTON RULES
        regionName1 = lightRegionNameBuilder;
        regionName1.delete(0, regionName1.length());
        regionName1.append("boto_regles_joc_llum_");
        regionName1.append(GameConfig.texts.getLanguage().substring(0, 2).toUpperCase());

        dregionName1 = darkRegionNameBuilder;
        dregionName1.delete(0, dregionName1.length());
        dregionName1.append("boto_regles_joc_fosc_");
        dregionName1.append(GameConfig.texts.getLanguage().substring(0, 2).toUpperCase());

        final TextureRegion reglesLight = helpAtlas.findRegion(regionName1.toString()),
                reglesDark = helpAtlas.findRegion(dregionName1.toString());



        // The rules tab starts dark to match its hidden pane; it is inset from the right edge by
        // the back button's width, at the same height as the mechanics tab.
        nightButton = new ButtonImage(180f * GameConfig.scale, 80f * GameConfig.scale, reglesDark, false);
        nightButton.setPosition(ScreenSize.width - (nightButton.getWidth() + backButton.getWidth()), ScreenSize.worldHeight-(backButton.getHeight() + 5f + nightButton.getHeight()));


        dayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Selecting mechanics gives its tab the light image and shows its pane, while
                // rules gets the dark image and a hidden pane. The scroll panes are assigned later
                // in buildLayout but exist before any click can arrive.
                dayButton.setTextureRegion(mecanicaLight, true);

                // show/hide
                helpScroll.setVisible(true);

                nightButton.setTextureRegion(reglesDark, true);

                rulesScroll.setVisible(false);
                GameConfig.sound.play(GameConfig.clickSound, GameConfig.soundVolume);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        nightButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Mirrors the mechanics tab: rules becomes light and visible, mechanics dark and
                // hidden.
                nightButton.setTextureRegion(reglesLight, true);

                // show/hide
                rulesScroll.setVisible(true);

                dayButton.setTextureRegion(mecanicaDark, true);
                helpScroll.setVisible(false);
                GameConfig.sound.play(GameConfig.clickSound, GameConfig.soundVolume);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        getStage().addActor(dayButton);
        getStage().addActor(nightButton);

		// LABELS
		Label.LabelStyle labelStyle = new Label.LabelStyle(AssetLoader.fontMedium, null);

        String etiqueta = ajudaText;
        helpLabel = new Label(etiqueta, labelStyle);
        helpLabel.setSize(helpLabel.getWidth(), helpLabel.getHeight());
        // Centres the title horizontally with its top at the screen's top edge.
        helpLabel.setPosition((ScreenSize.width/2f) - (helpLabel.getWidth() / 2), ScreenSize.height - helpLabel.getHeight());
        helpLabel.setVisible(true);
        UtilsOrigin.setOrigin(helpLabel, UtilsOrigin.Origin.CENTER);

        getStage().addActor(helpLabel);


        // The small font is shared by every row's text and by the rules text.
        labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);

        helpTable = new Table();
        // A left padding of back button width plus 5 keeps the content clear of the button column.
        helpTable.padBottom(20).padLeft(backButton.getWidth() + 5f).padRight(30f);

        trumfoImage = new BarWidget(108f * GameConfig.scale, 132f * GameConfig.scale, false);
        trumfoImage.setRegion(helpAtlas.findRegion("H_fa_trunfo"), true);
        helpTable.add(trumfoImage);
        // Each row has three cells: the image, an empty spacer at least columnWidth wide, and a
        // wrapping label that expands and fills the rest horizontally; fillX is what gives the
        // wrapped label a width to wrap at.
        helpTable.add().minWidth(columnWidth);
        // helpLabel is reused for each row; the title label stays on the stage after the field
        // moves on.
        helpLabel = new Label(faTrumfoText, labelStyle);
        helpLabel.setWrap(true);
        helpTable.add(helpLabel).expand().fillX();
        helpTable.row();

        banderaImage = new BarWidget(159f * GameConfig.scale, 132f * GameConfig.scale, false);
        banderaImage.setRegion(helpAtlas.findRegion("H_bandera_trunfo"), true);
        helpTable.add(banderaImage);
        helpTable.add().minWidth(columnWidth);
        helpLabel = new Label(banderaTrumfoText, labelStyle);
        helpLabel.setWrap(true);
        helpTable.add(helpLabel).expand().fillX();
        helpTable.row();

        cartaImage = new BarWidget(190f * GameConfig.scale, 101f * GameConfig.scale, false);
        cartaImage.setRegion(helpAtlas.findRegion("H_seleccio_carta"), true);
        helpTable.add(cartaImage);
        helpTable.add().minWidth(columnWidth);
        helpLabel = new Label(selCartaText, labelStyle);
        helpLabel.setWrap(true);
        helpTable.add(helpLabel).expand().fillX();
        helpTable.row();

        zoomImage = new BarWidget(115f * GameConfig.scale, 115f * GameConfig.scale, false);
        zoomImage.setRegion(helpAtlas.findRegion("pinch_zoom"), true);
        helpTable.add(zoomImage);
        helpTable.add().minWidth(columnWidth);
        helpLabel = new Label(zoomText, labelStyle);
        helpLabel.setWrap(true);
        helpTable.add(helpLabel).expand().fillX();
        helpTable.row();

        pilotImage = new BarWidget(90f * GameConfig.scale, 116f * GameConfig.scale, false);
        pilotImage.setRegion(helpAtlas.findRegion("H_pilot"), true);
        helpTable.add(pilotImage);
        helpTable.add().minWidth(columnWidth);
        helpLabel = new Label(pilotText, labelStyle);
        helpLabel.setWrap(true);
        helpTable.add(helpLabel).expand().fillX();
        helpTable.row();

        llibretaImage = new BarWidget(160f * GameConfig.scale, 208f * GameConfig.scale, false);
        llibretaImage.setRegion(helpAtlas.findRegion("H_llibreta"), true);
        helpTable.add(llibretaImage);
        helpTable.add().minWidth(columnWidth);
        helpLabel = new Label(llibretaText, labelStyle);
        helpLabel.setWrap(true);
        // This is the last row, so no row() call follows.
        helpTable.add(helpLabel).expand().fillX();

        // final ScrollPane help table visibility
        helpTable.pack();
        helpScroll = new ScrollPane(helpTable);
        // The pane spans the screen width and stops below the tabs at height minus (back button
        // height + 1.4 × tab height); at scale 1 that is height - (80 + 112) = height - 192.
        helpScroll.setBounds(0, 0, ScreenSize.width, ScreenSize.height - (backButton.getHeight() + (dayButton.getHeight() * 1.4f)));
        // Horizontal scrolling is off and vertical scrolling is on; overscroll is off on both
        // axes, so the content stops hard at its ends.
        helpScroll.setScrollingDisabled(true, false);
        helpScroll.setOverscroll(false, false);
        helpScroll.invalidate();
        helpScroll.setPosition(0, 0);
        getStage().addActor(helpScroll);
        helpScroll.setVisible(true);


        // ayuda con reglas.
        Label l3 = new Label("", labelStyle);
        l3.setText(rulesText);
        l3.setAlignment(Align.left);
        l3.setWrap(true);

        rulesTable = new Table();
        rulesTable.padBottom(20).padLeft(backButton.getWidth() + 5f).padRight(30f);
        rulesTable.add(l3).fill().expand();
        rulesTable.row();

        rulesScroll = new ScrollPane(rulesTable);
        // Same bounds as the help pane, so switching tabs keeps the content area in place.
        rulesScroll.setBounds(0, 0, ScreenSize.width, ScreenSize.height - (backButton.getHeight() + (dayButton.getHeight() * 1.4f)));
        rulesScroll.setScrollingDisabled(true, false);
        rulesScroll.setOverscroll(false, false);
        rulesScroll.invalidate();
        rulesScroll.setPosition(0, 0);
        getStage().addActor(rulesScroll);
        // Hidden at start to match the dark rules tab.
        rulesScroll.setVisible(false);
	}

    /**
     * Field initializers run once super(...) returns and before the rest of the constructor, so
     * this is set before buildLayout uses it. The spacer is 55 at any scale up to 1 and 55 × scale
     * above it, e.g. 110 at scale 2.
     */
    private float columnWidth = 55f * Math.max(1f, GameConfig.scale);

    /**
     * Four builders kept as fields; buildLayout clears each before use.
     */
    private StringBuilder lightRegionNameBuilder = new StringBuilder();
    private StringBuilder darkRegionNameBuilder = new StringBuilder();
    private StringBuilder lightButtonNameBuilder = new StringBuilder();
    private StringBuilder darkButtonNameBuilder = new StringBuilder();


    /**
     * dayButton selects the mechanics pane and nightButton selects the rules pane.
     */
    private ButtonImage nightButton, dayButton;

}
