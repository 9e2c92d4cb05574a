/*
 * Provides the game's settings screen: language flags, sound on/off, two on/off options, a
 * five-step speed selector, an online logout button and an avatar picker with a remove toggle. All
 * widgets read and change one shared configDades object, which is loaded from GameStateStore when
 * the screen is created. Most changes are saved at once, and hide() saves the whole object again
 * when the screen is left. show() must call loadTexts() before buildUi(), because the labels are
 * built from the translated strings. buildUi() clears the stage first, so the screen can be
 * rebuilt without duplicating actors; choosing a new language rebuilds it by switching to a fresh
 * ConfigScreen.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.storage.GameStateStore;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrarel.mtx.utils.UtilsOrigin;
import game.GameApp;
import game.ButiCardGame;
import game.PlatformServices;
import audio.AudioSettings;
import widgets.ButtonImage;
import base.BaseScreen;
import display.ScreenSize;

import java.util.UUID;

/**
 * Implements PlatformServices.Listener2 with empty callbacks; the avatar work happens in the
 * anonymous Listener2 built inside buildUi().
 */
public class ConfigScreen extends BaseScreen implements PlatformServices.Listener2{

    /**
     * Public so other code can reach it; it sits outside the scroll pane, pinned to the top-left
     * corner.
     */
    public ButtonImage backButton;
    private String titleText;
    private String soundText;
    private String speedText;
    private String languageText;
    private String puntsBasaText;
    private String variantText;
    private String onlineText;
    private String logoutText;
    private String avatarText;
    /**
     * Reused as a scratch reference for every label built in buildUi(); after the first use, only
     * the title label's height is kept, in headerHeight.
     */
    private Label label;
    /**
     * Height of the title label, used to size the scroll pane so that it ends below the header.
     */
    private float headerHeight;

    private Table mainTable;
    private Table speedTable;
    private Table contentTable;
    private Table avatarTable;

    private ButtonImage catalanFlagButton;
    private ButtonImage spanishFlagButton;
    private ButtonImage englishFlagButton;

    private ButtonImage soundToggle;
    private ButtonImage puntsToggle;
    private ButtonImage variantToggle;
    private ButtonImage speedButton1;
    private ButtonImage speedButton2;
    private ButtonImage speedButton3;
    private ButtonImage speedButton4;
    private ButtonImage speedButton5;
    private ButtonImage logoutButton;
    private ButtonImage avatarButton;
    private ButtonImage removeAvatarButton;
    /**
     * Either a Texture built from the local avatar file or the shared default avatar from the
     * asset manager; hide() disposes it only in the first case.
     */
    private Texture avatarTexture;

    /**
     * Set on the first back press so that later presses do not create and switch to more
     * MenuScreen instances.
     */
    private boolean exitRequested = false;
    private TextureAtlas atlas;
    /**
     * Created with the screen, so configDades is loaded once per ConfigScreen instance; a new
     * instance (as built after a language change) reloads it from storage.
     */
    private GameStateStore configStore = new GameStateStore();
    private ConfigDades configDades = configStore.loadConfig();

    /**
     * Only forwards to BaseScreen; widgets are built later by show().
     */
    public ConfigScreen(GameApp game, String screenName) {
        super(game, screenName);
    }

    /**
     * Loads the avatar named by configDades.userName as a local file and puts it on avatarButton.
     * With no user name set it does nothing. When the file is missing, it clears the avatar
     * fields, saves them and falls back to the bundled default image. avatarButton must already
     * exist, because both branches set its region.
     */
    private void loadAvatar(){
        String userName= configDades.userName;
        // Both null and the empty string mean "no custom avatar"; every check in this class treats
        // them the same way.
        if(userName==null || userName.equals("")){
        } else {
            Gdx.app.log("ConfigScreen", "seleccionat fitxer avatar");
            // userName holds a path relative to the app's local storage, not a display name.
            FileHandle orig = Gdx.files.local(configDades.userName);
            if(orig.exists() && !configDades.userName.equals("")){
                Gdx.app.log("ConfigScreen", "len(orig): "+orig.length());
		        // Each call builds a new Texture from the file, so calling this again (for example
		        // from resume()) replaces the field with a fresh texture.
		        if (this.avatarTexture != null && this.avatarTexture != getAssets().get("data/marc/avatar_huma.png", Texture.class)) this.avatarTexture.dispose();
		        this.avatarTexture = new Texture(orig);
            }else {
                // Clearing uses empty strings on iOS and null elsewhere; the same split is
                // repeated in resizeAvatar() and in the remove button's handler.
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    configDades.userName = "";
                    configDades.versionName = "";
                } else {
                    configDades.userName = null;
                    configDades.versionName = null;
                }
                // Saved at once so the next load does not point at the missing file again.
                configStore.saveConfig(configDades);
                this.avatarTexture = getAssets().get("data/marc/avatar_huma.png", Texture.class);
            }
            // Wraps the whole texture, unlike buildUi(), which later takes a 256x256 region of
            // avatarTexture.
            TextureRegion textureRegion = new TextureRegion(this.avatarTexture);
            avatarButton.setRegion(textureRegion, true);
        }
    }

    /**
     * Rescales the chosen avatar file in place to a 256x256 PNG, keeping its aspect ratio and
     * centring it, so later loads can always take a 256x256 region. Like loadAvatar(), it clears
     * and saves the avatar fields when the file does not exist.
     */
    private void resizeAvatar() {
        String userName = configDades.userName;
        if (userName == null || userName.equals("")) {
        } else {
            Gdx.app.log("ConfigScreen", "seleccionat fitxer avatar");
            FileHandle orig = Gdx.files.local(configDades.userName);
            if (orig.exists() && !configDades.userName.equals("")) {
                Gdx.app.log("ConfigScreen", "len(orig): " + orig.length());
                // Both pixmaps are native memory and are disposed after the PNG is written.
                Pixmap pixmapOrig = new Pixmap(orig);
                int newSize = 256;
                // The new square uses the source's pixel format; the parts the scaled image does
                // not cover are left as created by the Pixmap constructor.
                Pixmap pixmapResized = new Pixmap(newSize, newSize, pixmapOrig.getFormat());
                double w, h;
                double wres, hres;
                w = pixmapOrig.getWidth();
                h = pixmapOrig.getHeight();
                Gdx.app.log("ConfigScreen", "w(orig): " + w);
                Gdx.app.log("ConfigScreen", "h(orig): " + h);

                // Fit the image into the square keeping its aspect ratio
                if (pixmapOrig.getWidth() > pixmapOrig.getHeight()) {
                    // Example: an 800x600 image gives wres = 256, kw = 0.32, hres = 192; a 600x800
                    // image takes the else branch, giving hres = 256 and wres = 192. A square
                    // image also takes the else branch and becomes exactly 256x256.
                    wres = newSize;
                    double kw = wres / pixmapOrig.getWidth();
                    hres = kw * pixmapOrig.getHeight();
                } else {
                    hres = newSize;
                    double kh = hres / pixmapOrig.getHeight();
                    wres = kh * pixmapOrig.getWidth();
                }
                Gdx.app.log("ConfigScreen", "w: " + wres);
                Gdx.app.log("ConfigScreen", "h: " + hres);

                // Draw it centred and overwrite the original file
                pixmapResized.drawPixmap(pixmapOrig, 0, 0, pixmapOrig.getWidth(), pixmapOrig.getHeight(),
                        (int) (pixmapResized.getWidth() - wres) / 2, (int) (pixmapResized.getHeight() - hres) / 2, (int) wres, (int) hres);
                // Overwrites the source file, so the original full-size image is not kept. For the
                // 800x600 case above, the 256x192 image is drawn at x = (256 - 256) / 2 = 0 and y
                // = (256 - 192) / 2 = 32.
                PixmapIO.writePNG(orig, pixmapResized);
                pixmapOrig.dispose();
                pixmapResized.dispose();
            } else {
                // The file named by userName is gone, so the same clearing as in loadAvatar() is
                // applied and saved; nothing is drawn here.
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    configDades.userName = "";
                    configDades.versionName = "";
                } else {
                    configDades.userName = null;
                    configDades.versionName = null;
                }
                configStore.saveConfig(configDades);
            }
        }
    }

    /**
     * Fetches every string the screen shows from the global translator in its current language;
     * buildUi() reads these fields, so this must run first.
     */
    public void loadTexts() {
        Gdx.app.log("loadScreenTexts", "idioma: " + GameConfig.translator.getLanguage());
        titleText = GameConfig.translator.translate("CONFIGURACIO");
        soundText = GameConfig.translator.translate("so");
        speedText = GameConfig.translator.translate("velocitat");
        languageText = GameConfig.translator.translate("idioma");
        puntsBasaText = GameConfig.translator.translate("puntsbasa");
        variantText = GameConfig.translator.translate("variant");
        onlineText = GameConfig.translator.translate("online");
        logoutText = GameConfig.translator.translate("logout");
        avatarText = GameConfig.translator.translate("avatar");
    }

    /**
     * Builds the whole stage. The back button and title are placed directly on the stage. The
     * settings go into three tables: mainTable (language, sound, two toggles), avatarTable and
     * speedTable (speed, online, logout). These are stacked in contentTable inside a vertical-only
     * scroll pane.
     */
    public void buildUi() {
        // Clears any earlier actors so a rebuild does not stack a second copy of the UI.
        getStage().getActors().clear();

        setClearScreen(true);
        setClearColor(0.1f, 0.1f, 0.1f, 1f);

        // The atlas must already be loaded by the asset manager; every region below is looked up
        // from it by name.
        atlas = (TextureAtlas) getAssets().get("data/menuAtlas.txt");
        TextureRegion bgRegion = atlas.findRegion("fondo_pisarra");
        setBackground(bgRegion);


        // Sizes scale with GameConfig.scale; the button is placed 5 units from the left and top
        // edges using ScreenSize.top.
        backButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, atlas.findRegion("button_back"), false);
        backButton.setPosition(5, ScreenSize.top - (backButton.getHeight() + 5));
        UtilsOrigin.Origin originSC = UtilsOrigin.Origin.CENTER;
        UtilsOrigin.setOrigins(originSC, backButton);
        // The listener swaps between the normal and pressed images itself; only the click leaves
        // the screen.
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configStore.saveConfig(configDades);
                MenuScreen menu = new MenuScreen(getGame(), "Menu Screen", false);
                getGame().setScreen(menu);
            }

            // Called while a touch is held: it restores the normal image when the pointer moves
            // off the button, and shows the pressed image again when it comes back with the left
            // button down.
            @Override
            public boolean isOver(Actor actor, float x, float y) {
                boolean result = super.isOver(actor, x, y);
                if (!result) {
                    backButton.setRegion(atlas.findRegion("button_back"), true);
                } else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                    backButton.setRegion(atlas.findRegion("button_back_down"), true);
                }
                return result;
            }


            // Shows the pressed image and plays the click sound as soon as the touch starts,
            // before any click is decided.
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setRegion(atlas.findRegion("button_back_down"), true);
                GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }


            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setRegion(atlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(backButton);


        // Two styles with no colour: the medium font is used for the title and the +/- marks, the
        // small font for the row labels.
        Label.LabelStyle headerStyle = new Label.LabelStyle(AssetLoader.fontMedium, null);

        Label.LabelStyle menuStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);

        label = new Label(titleText, headerStyle);
        label.setSize(label.getWidth(), label.getHeight());
        // Centred horizontally and placed so that its top touches the top of the screen.
        label.setPosition(ScreenSize.width / 2f - label.getWidth() / 2, ScreenSize.height - label.getHeight());
        label.setVisible(true);

        UtilsOrigin.setOrigin(label, originSC);
        getStage().addActor(label);

        // Kept for the scroll pane bounds below, before label is reused for the row captions.
        headerHeight = label.getHeight();


        TextureRegion catalanFlagLight = atlas.findRegion("catalan_flag_tela_llum");
        TextureRegion catalanFlagDard = atlas.findRegion("catalan_flag_tela_fosc");

        TextureRegion spanishFlagLight = atlas.findRegion("spanish_flag_tela_llum");
        TextureRegion spanishFlagDard = atlas.findRegion("spanish_flag_tela_fosc");

        TextureRegion englishFlagLight = atlas.findRegion("english_flag_tela_llum");
        TextureRegion englishFlagDard = atlas.findRegion("english_flag_tela_fosc");

        mainTable = new Table();
        // Math.max keeps the row spacing at 20 or more units even when GameConfig.scale is below
        // 1.
        mainTable.defaults().spaceBottom(20 * Math.max(1, GameConfig.scale));

        label = new Label(languageText, menuStyle);
        mainTable.add(label).fillX();
        mainTable.add().minWidth(20).fillX();

        // Each flag starts with its light image and is darkened unless configDades.language
        // contains that flag's prefix, so only the active language shows light.
        catalanFlagButton = new ButtonImage(146 * GameConfig.scale, 97 * GameConfig.scale, catalanFlagLight, false);
        if (!configDades.language.contains("ca_")) {
            catalanFlagButton.setRegion(catalanFlagDard, true);
        }
        // The three flag handlers follow the same pattern; clicking the flag that is already
        // active does nothing.
        catalanFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!configDades.language.contains("ca_")) {
                    catalanFlagButton.setRegion(catalanFlagLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    spanishFlagButton.setRegion(spanishFlagDard, true);
                    englishFlagButton.setRegion(englishFlagDard, true);
                    // Sets the language code, saves it and switches the translator before the
                    // screen is rebuilt, so the new screen's loadTexts() reads the new language.
                    configDades.language = "ca_ES";
                    configStore.saveConfig(configDades);
                    GameConfig.translator.setLanguage(configDades.language);
                    // Switches to a new ConfigScreen rather than relabelling this one; the new
                    // instance reloads configDades from storage and runs show() again.
                    ConfigScreen configScreen = new ConfigScreen(getGame(), "Config Screen");
                    getGame().setScreen(configScreen);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(catalanFlagButton);

        mainTable.add().minWidth(20);

        spanishFlagButton = new ButtonImage(146 * GameConfig.scale, 97 * GameConfig.scale, spanishFlagLight, false);
        if (!configDades.language.contains("es_")) {
            spanishFlagButton.setRegion(spanishFlagDard, true);
        }
        spanishFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!configDades.language.contains("es_")) {
                    spanishFlagButton.setRegion(spanishFlagLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    catalanFlagButton.setRegion(catalanFlagDard, true);
                    englishFlagButton.setRegion(englishFlagDard, true);
                    configDades.language = "es_ES";
                    configStore.saveConfig(configDades);
                    GameConfig.translator.setLanguage(configDades.language);
                    ConfigScreen configScreen = new ConfigScreen(getGame(), "Config Screen");
                    getGame().setScreen(configScreen);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(spanishFlagButton);

        mainTable.add().minWidth(20);

        englishFlagButton = new ButtonImage(146 * GameConfig.scale, 97 * GameConfig.scale, englishFlagLight, false);
        if (!configDades.language.contains("en_")) {
            englishFlagButton.setRegion(englishFlagDard, true);
        }
        englishFlagButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!configDades.language.contains("en_")) {
                    englishFlagButton.setRegion(englishFlagLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    catalanFlagButton.setRegion(catalanFlagDard, true);
                    spanishFlagButton.setRegion(spanishFlagDard, true);
                    configDades.language = "en_EN";
                    configStore.saveConfig(configDades);
                    GameConfig.translator.setLanguage(configDades.language);
                    ConfigScreen configScreen = new ConfigScreen(getGame(), "Config Screen");
                    getGame().setScreen(configScreen);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(englishFlagButton);

        // The first row holds five cells: label, spacer and three flags with spacers between them;
        // the rows below use only the first three columns.
        mainTable.row();

        label = new Label(soundText, menuStyle);
        mainTable.add(label).fillX();
        mainTable.add().minWidth(20).fillX();

        TextureRegion onToggle = atlas.findRegion("boto_on");
        TextureRegion offToggle = atlas.findRegion("boto_off");

        // On and off are two images of one ButtonImage; the region set on it shows the current
        // boolean value.
        soundToggle = new ButtonImage(146 * GameConfig.scale, 60 * GameConfig.scale, onToggle, false);

        if (!configDades.soundEnabled) {
            soundToggle.setRegion(offToggle, true);
        }
        soundToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flips the stored flag first, then matches the image and AudioSettings to the new
                // value. The click sound plays before audio is turned off, but after it is turned
                // back on.
                configDades.soundEnabled = !configDades.soundEnabled;
                if (configDades.soundEnabled) {
                    soundToggle.setRegion(onToggle, true);
                    AudioSettings.setMusicEnabled(true);
                    AudioSettings.setSoundEnabled(true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                } else {
                    soundToggle.setRegion(offToggle, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    AudioSettings.setMusicEnabled(false);
                    AudioSettings.setSoundEnabled(false);
                }
                // The sound choice is saved on every click, not only in hide().
                configStore.saveConfig(configDades);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(soundToggle);
        mainTable.row();

        label = new Label(puntsBasaText, menuStyle);
        mainTable.add(label).fillX();
        mainTable.add().minWidth(20).fillX();

        puntsToggle = new ButtonImage(146 * GameConfig.scale, 60 * GameConfig.scale, onToggle, false);

        // reducedMotion drives this toggle; it starts with the on image and is switched to off
        // when the flag is false.
        if (!configDades.reducedMotion) {
            puntsToggle.setRegion(offToggle, true);
        }
        puntsToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only flips the flag and the image; this value reaches storage when hide() saves
                // configDades.
                configDades.reducedMotion = !configDades.reducedMotion;

                if (configDades.reducedMotion) {
                    puntsToggle.setRegion(onToggle, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);

                } else {
                    puntsToggle.setRegion(offToggle, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                }


            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(puntsToggle);
        mainTable.row();

        label = new Label(variantText, menuStyle);
        mainTable.add(label).fillX();
        mainTable.add().minWidth(20).fillX();

        variantToggle = new ButtonImage(146 * GameConfig.scale, 60 * GameConfig.scale, onToggle, false);

        // sizeIndex 1 shows off and 2 shows on. Any other stored value logs an error and asks the
        // application to exit.
        switch (configDades.sizeIndex) {
            case 1:
                variantToggle.setRegion(offToggle, true);
                break;
            case 2:
                variantToggle.setRegion(onToggle, true);
                break;
            default:
                Gdx.app.error("ConfigScreen", "configDades.variant invàlid : " + configDades.sizeIndex);
                Gdx.app.exit();
        }
        variantToggle.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Alternates between 1 and 2; as with the toggle above, the new value is saved in
                // hide().
                if (configDades.sizeIndex == 1) {
                    configDades.sizeIndex = 2;
                    variantToggle.setRegion(onToggle, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                } else {
                    configDades.sizeIndex = 1;
                    variantToggle.setRegion(offToggle, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        mainTable.add(variantToggle);

        // speedTable's first row places "-" over the first speed button and "+" over the fifth.
        // Its cells are two empty cells, then "-", then seven empty cells, then "+". These fall on
        // columns 2 and 10, the columns of speedButton1 and speedButton5 in the row below.
        speedTable = new Table();
        speedTable.defaults().spaceBottom(0);
        speedTable.add().fillX();
        speedTable.add().fillX();
        label = new Label("-", headerStyle);
        speedTable.add(label).center();

        speedTable.add().fillX();
        speedTable.add().fillX();
        speedTable.add().fillX();
        speedTable.add().fillX();
        speedTable.add().fillX();
        speedTable.add().fillX();
        speedTable.add().fillX();

        label = new Label("+", headerStyle);
        speedTable.add(label).center();


        // Starts the row of speed buttons; row spacing set here applies to that new row.
        speedTable.row().spaceBottom(20 * Math.max(1, GameConfig.scale));

        TextureRegion blueLight = atlas.findRegion("button_blue_tela_llum");
        TextureRegion blueDard = atlas.findRegion("button_blue_tela_fosc");

        label = new Label(speedText, menuStyle);
        speedTable.add(label).fillX();
        speedTable.add().minWidth(20).fillX();
        // Five buttons stand for speeds 1 to 5. The selected value n lights buttons 1 to n and
        // darkens the rest, like a bar meter.
        speedButton1 = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);
        speedButton2 = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);
        speedButton3 = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);
        speedButton4 = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);
        speedButton5 = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);

        // Each of the five checks below sets all five images for one stored colorIndex. If the
        // stored value is outside 1 to 5, none of them matches and all buttons keep the light
        // image they were created with.
        if (configDades.colorIndex == 1) {
            speedButton1.setRegion(blueLight, true);
            speedButton2.setRegion(blueDard, true);
            speedButton3.setRegion(blueDard, true);
            speedButton4.setRegion(blueDard, true);
            speedButton5.setRegion(blueDard, true);
        }

        // Each speed handler stores its own index and redraws all five buttons. The value is saved
        // when hide() runs, not on click.
        speedButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configDades.colorIndex = 1;
                if (configDades.colorIndex == 1) {
                    speedButton1.setRegion(blueLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    speedButton2.setRegion(blueDard, true);
                    speedButton3.setRegion(blueDard, true);
                    speedButton4.setRegion(blueDard, true);
                    speedButton5.setRegion(blueDard, true);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(speedButton1);

        // Narrow spacers keep the five buttons close together; the layout of the "-" and "+" row
        // above depends on this alternation of button and spacer cells.
        speedTable.add().minWidth(11);
        if (configDades.colorIndex == 2) {
            speedButton1.setRegion(blueLight, true);
            speedButton2.setRegion(blueLight, true);
            speedButton3.setRegion(blueDard, true);
            speedButton4.setRegion(blueDard, true);
            speedButton5.setRegion(blueDard, true);
        }

        speedButton2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configDades.colorIndex = 2;
                if (configDades.colorIndex == 2) {
                    speedButton1.setRegion(blueLight, true);
                    speedButton2.setRegion(blueLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    speedButton3.setRegion(blueDard, true);
                    speedButton4.setRegion(blueDard, true);
                    speedButton5.setRegion(blueDard, true);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(speedButton2);

        speedTable.add().minWidth(11);
        if (configDades.colorIndex == 3) {
            speedButton1.setRegion(blueLight, true);
            speedButton2.setRegion(blueLight, true);
            speedButton3.setRegion(blueLight, true);
            speedButton4.setRegion(blueDard, true);
            speedButton5.setRegion(blueDard, true);
        }

        speedButton3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configDades.colorIndex = 3;
                if (configDades.colorIndex == 3) {
                    speedButton1.setRegion(blueLight, true);
                    speedButton2.setRegion(blueLight, true);
                    speedButton3.setRegion(blueLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    speedButton4.setRegion(blueDard, true);
                    speedButton5.setRegion(blueDard, true);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(speedButton3);

        speedTable.add().minWidth(11);
        if (configDades.colorIndex == 4) {
            speedButton1.setRegion(blueLight, true);
            speedButton2.setRegion(blueLight, true);
            speedButton3.setRegion(blueLight, true);
            speedButton4.setRegion(blueLight, true);
            speedButton5.setRegion(blueDard, true);
        }

        speedButton4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configDades.colorIndex = 4;
                if (configDades.colorIndex == 4) {
                    speedButton1.setRegion(blueLight, true);
                    speedButton2.setRegion(blueLight, true);
                    speedButton3.setRegion(blueLight, true);
                    speedButton4.setRegion(blueLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    speedButton5.setRegion(blueDard, true);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(speedButton4);

        speedTable.add().minWidth(11);
        if (configDades.colorIndex == 5) {
            speedButton1.setRegion(blueLight, true);
            speedButton2.setRegion(blueLight, true);
            speedButton3.setRegion(blueLight, true);
            speedButton4.setRegion(blueLight, true);
            speedButton5.setRegion(blueLight, true);
        }

        speedButton5.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                configDades.colorIndex = 5;
                if (configDades.colorIndex == 5) {
                    speedButton1.setRegion(blueLight, true);
                    speedButton2.setRegion(blueLight, true);
                    speedButton3.setRegion(blueLight, true);
                    speedButton4.setRegion(blueLight, true);
                    speedButton5.setRegion(blueLight, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(speedButton5);

        speedTable.row();

        label = new Label(onlineText, menuStyle);
        speedTable.add(label).fillX();
        speedTable.row().spaceBottom(20 * Math.max(1, GameConfig.scale));

        label = new Label(logoutText, menuStyle);
        speedTable.add(label).fillX();
        speedTable.add().minWidth(20).fillX();

        // The button is light while the platform reports a logged-in user and dark otherwise. The
        // state is read once here and again on each click.
        logoutButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, blueLight, false);
        DadesLogin dadesLogin = ButiCardGame.getPlatform().getLoginData();
        Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.getLogat());
        Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.Nom());
        Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.getStatus());
        // getLoginData() must not return null here, since its fields are read right away for
        // logging.
        if (dadesLogin.getLogat()) {
            logoutButton.setRegion(blueLight, true);
        } else {
            logoutButton.setRegion(blueDard, true);
        }

        // Acts only while the platform reports a logged-in user; clicking while logged out does
        // nothing.
        logoutButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                DadesLogin dadesLogin = ButiCardGame.getPlatform().getLoginData();
                Gdx.app.log("ConfigScreen", "CLICKED" + dadesLogin.getLogat());
                if (dadesLogin.getLogat()) {
                    logoutButton.setRegion(blueDard, true);
                    // Darkens the button before calling setPassword with the translated
                    // "alertSignOut" text, then reads the login data again to log the state that
                    // follows.
                    ButiCardGame.getPlatform().setPassword(GameConfig.translator.translate("alertSignOut"));
                    dadesLogin = ButiCardGame.getPlatform().getLoginData();
                    Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.getLogat());
                    Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.Nom());
                    Gdx.app.log("ConfigScreen", "dadesLogin : " + dadesLogin.getStatus());
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                } else {
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        speedTable.add(logoutButton);

        avatarTable = new Table();
        avatarTable.defaults().spaceTop(20 * Math.max(1, GameConfig.scale));

        avatarTable.defaults().spaceBottom(0);

        label = new Label(avatarText, menuStyle);
        avatarTable.add(label).fillX();

        avatarTable.add().minWidth(20).fillX();

        // Fixed at 256x256 without scaling, matching the size resizeAvatar() writes.
        avatarButton = new ButtonImage(256, 256, null, false);

        // With no custom avatar the bundled default is used; otherwise loadAvatar() loads the
        // file. If the file is missing, loadAvatar() falls back to the default and clears
        // userName.
        String userName = configDades.userName;
        if (userName == null || userName.equals("")) {
            avatarTexture = getAssets().get("data/marc/avatar_huma.png", Texture.class);
        } else {
            loadAvatar();
        }

        // Takes a 256x256 region from the top-left corner; this matches the whole image for files
        // written by resizeAvatar().
        TextureRegion textureRegion = new TextureRegion(avatarTexture, 0, 0, 256, 256);
        avatarButton.setRegion(textureRegion, true);
        // The touch sound plays on touchDown; the click itself only calls the platform's
        // clearSession.
        avatarButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("ConfigScreen", "btnAvatar.clicked()");
                ButiCardGame.getPlatform().clearSession();
            }


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // The anonymous Listener2 built here holds the avatar-selection logic. It is handed to the
        // platform's unregisterListener method; its cancel and error callbacks are empty.
        ButiCardGame.getPlatform().unregisterListener(new PlatformServices.Listener2() {
            @Override
            public void onSuccess() {
                // A null display name means nothing was selected, and the callback leaves all
                // state unchanged.
                String s = ButiCardGame.getPlatform().getUserDisplayName();
                if (s != null) {
                    configDades.userName = ButiCardGame.getPlatform().getUserDisplayName();
                    // userName must be set before resizeAvatar(), which reads the file path from
                    // configDades.
                    resizeAvatar();
                    // Each new avatar gets a fresh random versionName, stored next to the file
                    // name and cleared together with it.
                    configDades.versionName = UUID.randomUUID().toString();
                    Gdx.app.log("ConfigScreen", "fileAvatar: " + configDades.userName);
                    Gdx.app.log("ConfigScreen", "UUIDAvatar: " + configDades.versionName);

                    // Lights the remove toggle, because an avatar now exists, and saves before
                    // loadAvatar() reloads the rescaled file onto avatarButton.
                    removeAvatarButton.setRegion(onToggle, true);
                    configStore.saveConfig(configDades);

                    loadAvatar();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError() {
            }
        });
        avatarTable.add(avatarButton).fillX();

        mainTable.add().minWidth(20).fillX();
        // The remove toggle shows on while a custom avatar is set and off otherwise; clicking it
        // is the only way to go back to the default picture here.
        removeAvatarButton = new ButtonImage(146 * GameConfig.scale, 60 * GameConfig.scale, onToggle, false);

        // Read again: loadAvatar() may have cleared a missing avatar file
        String savedUserName = configDades.userName;
        if (savedUserName == null || savedUserName.equals("")) {
            removeAvatarButton.setRegion(offToggle, true);
        } else {
            removeAvatarButton.setRegion(onToggle, true);
        }
        // Does nothing when no avatar is set. Otherwise it clears the fields (empty strings on
        // iOS, null elsewhere), shows the default image and saves. The avatar file itself is left
        // on disk.
        removeAvatarButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (configDades.userName != null && !configDades.userName.equals("")) {
                    if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                        configDades.userName = "";
                        configDades.versionName = "";
                    } else {
                        configDades.userName = null;
                        configDades.versionName = null;
                    }
                    removeAvatarButton.setRegion(offToggle, true);
                    // Disposes the texture that was built from the file, then replaces the
                    // field.
                    if (avatarTexture != null) avatarTexture.dispose();
                    avatarTexture = getAssets().get("data/marc/avatar_huma.png", Texture.class);
                    TextureRegion textureRegion = new TextureRegion(avatarTexture);
                    avatarButton.setRegion(textureRegion, true);
                    GameConfig.soundPlayer.play(GameConfig.clickSound, GameConfig.clickVolume);
                    configStore.saveConfig(configDades);
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        avatarTable.add(removeAvatarButton);

        // Row spacing at the end of avatarTable, again with a minimum of 20 units.
        avatarTable.row().spaceBottom(20 * Math.max(1, GameConfig.scale));

        // Each inner table is packed to its preferred size before being placed in contentTable, so
        // that left() can align them by their real widths.
        mainTable.pack();
        speedTable.pack();
        avatarTable.pack();

        contentTable = new Table();
        contentTable.defaults().spaceBottom(1 * Math.max(1, GameConfig.scale));
        // Bottom padding leaves scrollable room below the last row.
        contentTable.padBottom(90 * GameConfig.scale);

        contentTable.add(mainTable);
        contentTable.row().spaceTop(20 * Math.max(1, GameConfig.scale));
        contentTable.add(avatarTable).left();
        contentTable.row().spaceTop(20 * Math.max(1, GameConfig.scale));
        contentTable.add(speedTable).left();

        ScrollPane scrollPane = new ScrollPane(contentTable);
        // The pane covers the full width and reaches from the bottom of the screen to below the
        // taller of the back button and title. Example: with scale 1, an 80-unit button gives 115
        // and a 40-unit title gives 75, so the pane height is the screen height minus 115.
        scrollPane.setBounds(0, 0, ScreenSize.width, ScreenSize.height - Math.max(backButton.getHeight() + 35, headerHeight + 35));
        // Only vertical scrolling is allowed, and overscroll is off in both directions.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);
        scrollPane.invalidate();
        scrollPane.setPosition(0, 0);

        getStage().addActor(scrollPane);

    }

    /**
     * The screen's own Listener2 callbacks are empty; the avatar logic lives in the anonymous
     * listener in buildUi().
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess() {

    }


    /**
     * Saves configDades, which stores the values that their handlers leave unsaved (the two
     * toggles and the speed). The avatar texture is disposed only when a custom avatar is set. The
     * default avatar came from the asset manager, which keeps owning it.
     */
    @Override
    public void hide() {
        super.hide();
        Gdx.app.log("ConfigScreen", "configDades.variant " + configDades.sizeIndex);
        configStore.saveConfig(configDades);
        // userName is read after any clearing, so a default avatar that loadAvatar() swapped in is
        // not disposed here.
        String userName = configDades.userName;
        if (!(userName == null || userName.equals(""))) {
            if (avatarTexture != null) avatarTexture.dispose();
        }
    }

    /**
     * The hardware back key mirrors the on-screen back button and goes to a new MenuScreen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Gdx.app.log("keyBackPressed", "keyBackPressed ");
        // Guards against a repeated back press building and switching to another MenuScreen.
        if (!exitRequested) {
            Gdx.app.log("keyBackPressed", "keyBackPressed ");
            configStore.saveConfig(configDades);
            MenuScreen menu = new MenuScreen(getGame(), "Menu Screen", false);
            getGame().setScreen(menu);
            exitRequested = true;
        }
    }


    @Override
    public void render(float delta) {
        super.render(delta);
    }


    /**
     * Reloads the avatar from its file when the app comes back to the foreground, for example
     * after the platform's picker. It does not call super.resume().
     */
    @Override
    public void resume() {
        loadAvatar();
    }

    /**
     * Resets the game's audio, then loads the translated strings and builds the UI in that order.
     * It runs on every entry to the screen, including the fresh instance created after a language
     * change.
     */
    @Override
    public void show() {
        getGame().getAudio().reset();
        loadTexts();
        buildUi();
    }


}
