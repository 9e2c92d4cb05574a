/*
 * Main menu screen: it loads the saved config and the locale, starts the platform login and ad
 * hooks on Android and iOS, plays ambient music, and shows the logo and six menu buttons. The
 * buttons appear either all at once or in a timed pop-in sequence. Platform callbacks only set
 * flags; render polls them every 0.1 s while loginChecking is true and switches to
 * SalaPartidesScreen once login has finished or the platform reports a connection. render adds the
 * logo and button fields to the stage without null checks, so they must be set before the first
 * frame.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import app.menu.MenuButtons;
import app.storage.GameStateStore;
import game.GameApp;
import game.ButiCardGame;
import game.PlatformServices;
import audio.AudioSettings;
import effects.Animations;
import widgets.BarWidget;
import widgets.ButtonImage;
import effects.Effects;
import util.LocaleFactory;
import base.BaseScreen;
import display.ScreenSize;

public class MenuScreen extends BaseScreen {

    // ===== ASSETS =====
    private TextureAtlas menuAtlas, textesAtlas, onlineAtlas;
    /**
     * Built in initSystems with this screen; onBackKey asks its onlineHelper whether a dialog is
     * open.
     */
    private MenuButtons dataMenu;

    // ===== ANIMACIÓ LOGO =====
    private final float ANIM_DELAY = 3f;
    /**
     * Elapsed time at which the logo next pulses; loadAssets seeds it with ANIM_DELAY.
     */
    private float nextPulseTime;
    public BarWidget logo;

    // ===== ANIMACIÓ BOTONS =====
    private static float delayBoto = 0.1f;
    /**
     * True until every menu widget has been added to the stage; the constructor sets it.
     */
    private boolean botonsPendents;
    private float delayBotoTimer = delayBoto;
    /**
     * Next step of the intro, running from 1 (the logo) to 6 (the info and exit buttons).
     */
    private int indexBoto = 1;
    /**
     * render acts on login results only while this is true; the error and cancel callbacks clear
     * it.
     */
    public boolean loginChecking = false;
    LoginDialogs dialogs;

    public ButtonImage playButton, multiplayerButton, rankingButton, shopButton, infoButton, exitButton;

    // ===== AUDIO =====
    private Sound so_blop;

    // ===== DIÀLEG =====
    private boolean preguntaLoginAcabat = false;
    private static float preguntaLoginInterval = 0.1f;
    /**
     * Counts down every frame, even while loginChecking is false, so it is usually already at or
     * below zero. The first poll therefore runs on the first frame in which loginChecking is true.
     */
    private float preguntaLoginTimer = preguntaLoginInterval;

    /**
     * Static, so all menu instances share it. After the back key closes a dialog, it blocks
     * exiting for 0.2 s, so a second quick press does not quit the app.
     */
    private static float timerPopBack = 0f;

    // ===== ESTAT =====
    private boolean animacioInici;

    /**
     * Used to load the config and to save it again before leaving for the lobby.
     */
    private GameStateStore configStore = new GameStateStore();

    private ConfigDades config;

    /**
     * Kept for the anonymous callbacks, where this would refer to the callback object instead of
     * the screen.
     */
    MenuScreen thisScreen;
    /**
     * animate selects the staged intro; false shows the whole menu on the first frame.
     */
    public MenuScreen(GameApp game, String name, boolean animate) {
        super(game, name);
        dialogs = new LoginDialogs();
        this.animacioInici = animate;
        botonsPendents = true;
        thisScreen = this;
        // A new locale is created on each construction, before loadConfig. createDefaultConfig
        // reads its language as the default, and it is later switched to the saved language.
        GameConfig.locale = LocaleFactory.create();

        // ===== Gestió de configuració =====
        config = configStore.loadConfig();

        // When the loaded config has musicEnabled set, it is replaced by defaults and saved; those
        // defaults set musicEnabled to false.
        if (config.musicEnabled) {
            createDefaultConfig();
        }
        if (Gdx.app.getType() == Application.ApplicationType.iOS
                || Gdx.app.getType() == Application.ApplicationType.Android)
        {

            // Login starts at once; if the platform is already connected, the flag is set so the
            // next poll goes straight to the lobby.
            ButiCardGame.getPlatform().startLogin();

            if (ButiCardGame.getPlatform().isConnected()) {
                preguntaLoginAcabat = true;
            }

            // When the platform reports onNo for ads, any open login dialogs are hidden and an
            // exit message is shown.
            ButiCardGame.getPlatform().setAdCallback( new PlatformServices.Callback() {
                @Override
                public void onNo() {
                    Gdx.app.log("consentInformation", "setListenerAds onNo() MenuScreen");
                    dialogs.hideDialogs();
                    dialogs.showExitMessage(GameConfig.locale.getString("missatgeErrorAds"), thisScreen);
                }
            });

            // These methods only record state, and render does the screen switch. Success marks
            // the login as finished; error clears the flag. Error also clears loginChecking and shows a
            // connection error, so it never leads to the lobby; cancel only stops the polling.
            ButiCardGame.getPlatform().registerListener(new PlatformServices.Listener2() {
                @Override
                public void onSuccess() {
                    preguntaLoginAcabat = true;
                }

                @Override
                public void onError() {
                    preguntaLoginAcabat = false;
                    Gdx.app.log("MenuScreen", "preguntaLoginError(): " + ButiCardGame.getPlatform().getLoginError());

                    loginChecking = false;
                    dialogs.hideDialogs();
                    dialogs.showInfo(GameConfig.locale.getString("missatgeErrorConnexio"),thisScreen);
                }

                @Override
                public void onCancel() {
                    loginChecking = false;
                }
            });
        }


        // Applied after the login setup, so the saved language replaces whatever LocaleFactory
        // chose.
        GameConfig.locale.setLanguage(config.language);

        AudioSettings.setSoundEnabled(config.soundEnabled);
        AudioSettings.setMusicEnabled(config.soundEnabled);

        setBackEnabled(true);
        // loadAssets runs before initSystems, so the atlas getters return loaded atlases by the
        // time MenuButtons is built with this screen.
        loadAssets();
        initSystems();
    }

    /**
     * Overwrites every config field with defaults, taking the language from the current locale,
     * and saves at once.
     */
    private void createDefaultConfig() {
        Gdx.app.log("MenuScreen", "crearConfiguracioDefecte");
        config.musicEnabled = false;
        config.brightness = 1f;
        config.colorIndex = 3;
        config.language = GameConfig.locale.getLanguage();
        config.soundEnabled = true;
        config.reducedMotion = true;
        config.sizeIndex = 1;
        config.userName = "";
        config.versionName = "";


        config.nivellStar1 = 5;

        // Guardem la configuració
        configStore.saveConfig(config);
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        Gdx.app.error("MenuScreen", "keyBackPressed : " + dataMenu.onlineHelper.getDialogShowing().toString());
        if (dataMenu.onlineHelper.getDialogShowing()) {
            dataMenu.onlineHelper.hideDialogs();
            timerPopBack = 0.2f;
            Gdx.app.error("MenuScreen", "keyBackPressed : treureDialog()");
        } else {
            if (timerPopBack <= 0f && getElapsedTime() > 0.5f) {
                Gdx.app.error("MenuScreen", "keyBackPressed : Gdx.app.exit()");
                Gdx.app.exit();
            }
        }
    }

    /**
     * Atlas getters for code that receives this screen; they return null until loadAssets has run.
     */
    public TextureAtlas getMenuAtlas() {
        return menuAtlas;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Frame time counts the pop-back block down to zero or slightly below.
        if (timerPopBack > 0f) timerPopBack -= Gdx.graphics.getDeltaTime();

        // Preguntes sobre el Login de la partida online.
        preguntaLoginTimer -= Gdx.graphics.getDeltaTime();
        // Polls at most once per 0.1 s, and only while loginChecking is true.
        if (preguntaLoginTimer <= 0f && loginChecking) {
            preguntaLoginTimer = preguntaLoginInterval;
            // Off Android and iOS no listeners were registered, so the error is read directly. An
            // onError result shows the connection error and returns, which skips the intro and the
            // pulse for this frame.
            if (Gdx.app.getType() != Application.ApplicationType.iOS
                    && Gdx.app.getType() != Application.ApplicationType.Android)
            {
                if (DadesLogin.LoginErrorType.onError == ButiCardGame.getPlatform().getLoginError()) {
                    Gdx.app.log("MenuScreen", "preguntaLoginError(): " + ButiCardGame.getPlatform().getLoginError());

                    loginChecking = false;
                    dialogs.hideDialogs();
                    dialogs.showInfo(GameConfig.locale.getString("missatgeErrorConnexio"),thisScreen);

                    return;
                }
            } else if (preguntaLoginAcabat && loginChecking) {
                Gdx.app.log("MenuScreen", "preguntaLoginAcabat(): " + ButiCardGame.getPlatform().isConnected());
                GameConfig.loginPending = false;
                // nivellStar1 is reset to 5 and saved before each switch to the lobby.
                config.nivellStar1 = 5;
                configStore.saveConfig(config);
                SalaPartidesScreen s = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
                getGame().setScreen(s);
                return;
            }

            // Checked on every platform: a reported connection also leads to the lobby, even when
            // the flag is not set.
            if (ButiCardGame.getPlatform().isConnected() && loginChecking) {
                Gdx.app.log("MenuScreen", "preguntaLoginAcabat(): " + ButiCardGame.getPlatform().isConnected());
                GameConfig.loginPending = false;
                config.nivellStar1 = 5;
                configStore.saveConfig(config);
                SalaPartidesScreen s = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
                getGame().setScreen(s);
            }
        }

        // 2️⃣ Animació botons
        if (!animacioInici) {
            // No intro: the logo is placed and all seven actors are added in a single frame.
            if (botonsPendents) {
                logo.setPosition(ScreenSize.width / 2f - logo.getWidth() / 2f, ScreenSize.height - 20f - logo.getHeight() );

                getStage().addActor(logo);
                getStage().addActor(playButton);
                getStage().addActor(multiplayerButton);
                getStage().addActor(rankingButton);
                getStage().addActor(shopButton);
                getStage().addActor(infoButton);
                getStage().addActor(exitButton);
                botonsPendents = false;
            }
        } else {
            // 2️⃣ Animació d’inici amb botons
            if (botonsPendents) {
                // Staged timeline: the logo fades in after about 0.1 s and the play button pops in
                // 0.6 s later. Multiplayer, ranking and shop follow 0.1 s apart, then info and
                // exit appear together at about 1.1 s, rounded up to whole frames.
                delayBotoTimer -= Gdx.graphics.getDeltaTime();
                if (delayBotoTimer <= 0f) {

                    switch (indexBoto) {
                        case 1:
                            logo.setPosition(ScreenSize.width / 2f - logo.getWidth() / 2f, ScreenSize.height - 20f - logo.getHeight());
                            getStage().addActor(logo);
                            Effects.fadeIn(logo);

                            // Longer pause after the logo: six steps, or 0.6 s.
                            delayBotoTimer = delayBoto * 6f;
                            indexBoto = 2;
                            break;

                        case 2:
                            getStage().addActor(playButton);
                            Animations.popIn(playButton, 1.3f, 1.3f, 0.06f, null, false);
                            GameConfig.soundPlayer.play(so_blop, GameConfig.soundVolume);
                            delayBotoTimer = delayBoto;
                            indexBoto = 3;
                            break;

                        case 3:
                            getStage().addActor(multiplayerButton);
                            Animations.popIn(multiplayerButton, 1.3f, 1.3f, 0.06f, null, false);
                            GameConfig.soundPlayer.play(so_blop, GameConfig.soundVolume);

                            delayBotoTimer = delayBoto;
                            indexBoto = 4;
                            break;

                        case 4:
                            getStage().addActor(rankingButton);
                            Animations.popIn(rankingButton, 1.3f, 1.3f, 0.06f, null, false);
                            GameConfig.soundPlayer.play(so_blop, GameConfig.soundVolume);

                            delayBotoTimer = delayBoto;
                            indexBoto = 5;
                            break;

                        case 5:
                            getStage().addActor(shopButton);
                            Animations.popIn(shopButton, 1.3f, 1.3f, 0.06f, null, false);
                            GameConfig.soundPlayer.play(so_blop, GameConfig.soundVolume);
                            delayBotoTimer = delayBoto;
                            indexBoto = 6;
                            break;

                        case 6:
                            getStage().addActor(infoButton);
                            Animations.popIn(infoButton, 1.3f, 1.3f, 0.06f, null, false);

                            getStage().addActor(exitButton);
                            Animations.popIn(exitButton, 1.3f, 1.3f, 0.06f, null, false);
                            GameConfig.soundPlayer.play(so_blop, GameConfig.soundVolume);

                            // Ends the sequence; indexBoto stays at 6.
                            botonsPendents = false;
                            break;

                        // Unreachable while indexBoto moves only from 1 to 6; any other value is
                        // logged and the app exits.
                        default:
                            Gdx.app.error("render", "indexBoto invàlid : " + indexBoto);
                            Gdx.app.exit();
                            break;
                    }
                }
            }
        }

        // ===== Pols del logo =====
        if (getElapsedTime() > nextPulseTime && logo != null) {
            // Same 3 s pulse schedule as the play submenu; the null check skips the pulse while
            // logo is null.
            Animations.pulse(logo, 1.1f, 1.1f, 8f, 0f, 0.11f, null, false);
            nextPulseTime = getElapsedTime() + ANIM_DELAY;
        }
    }

    public TextureAtlas getOnlineAtlas() {
        return onlineAtlas;
    }

    public TextureAtlas getTextesAtlas() {
        return textesAtlas;
    }

    public void initSystems() {
        dataMenu = new MenuButtons(this);
        // The pop sound played as each button appears during the staged intro.
        so_blop = getAssets().get("data/so/blop.mp3", Sound.class);
    }


    public void loadAssets() {
        setBackground(LoadingScreen.getBackgroundRegion());
        setClearColor(0.1f, 0.1f, 0.1f, 1f);
        menuAtlas = getAssets().get("data/menuAtlas.txt");
        textesAtlas = getAssets().get("data/textesAtlas.txt");
        onlineAtlas = getAssets().get("data/onlineAtlas.txt");
        nextPulseTime = ANIM_DELAY;

        Music music = getAssets().get("data/so/so_ambient_bar.mp3", Music.class);
        // Starts the ambient track looping at the configured music volume each time a menu is
        // built.
        getGame().getAudio().playMusic(music, true, GameConfig.musicVolume);
    }

}
