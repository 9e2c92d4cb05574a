/*
 * Shows the player's statistics with two tabs: a local tab built from stored counters, and an
 * online tab filled in from a game-server reply. Each time the screen is shown or resumed,
 * reloadStats loads the stored counters and the localized texts, then buildLayout creates every
 * actor. Choosing the online tab sets connectingFlag. From then on render drives the connection
 * each frame: it creates a ButiClient when none is connected, actualitzaEstatClient walks the
 * client from CONNECTAT through login to A_ESTADISTIQUES, and actualitza advances the local Estat.
 * The stats reply fills the online labels, swaps the visible scroll panes and closes the client;
 * showOfflineStats reverses the view and stops the loop.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dalrarel.mtx.utils.UtilsOrigin;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import display.ScreenSize;
import game.GameApp;
import fonts.Fonts;
import config.Identificador;
import logging.GameLogger;
import game.ButiCardGame;
import game.PlatformServices;
import app.storage.GameStateStore;
import widgets.ButtonImage;

import java.util.UUID;

/**
 * Screen whose fields hold actors and texts that several methods share; on mobile, the
 * constructor's listener also writes the connection flags that render reads.
 */
public class StatsScreen extends BaseScreen {
    private TextureAtlas menuAtlas;
    private TextureAtlas onlineAtlas;
    public ButtonImage backButton;
    private ButtonImage sunTabButton;
    private ButtonImage onlineTabButton;
    public ButtonImage trashButton;
    /**
     * Set once either back path has built the MenuScreen, so a second press does nothing; render
     * also stops all network work once it is true.
     */
    private boolean backPressed = false;
    /**
     * Becomes true only when the online stats reply has been shown; while it is true the online
     * tab ignores clicks, and showOfflineStats sets it back to false.
     */
    private Boolean sx = false;
    /**
     * Column sizes never drop below their base values because of the max with 1; for example, with
     * scaleFactor 2 they are 80, 200 and 110, and with 0.75 they stay 40, 100 and 55.
     */
    private float width_labels = Math.max(1.0F, GameConfig.scaleFactor) * 40f;
    private float width_values = Math.max(1.0F, GameConfig.scaleFactor) * 100f;
    private float height_labels = Math.max(1.0F, GameConfig.scaleFactor) * 55f;
    /**
     * Builders reused by buildLayout to put together the locale-suffixed atlas region names of the
     * two tab buttons in their lit and dark forms.
     */
    private StringBuilder sNom = new StringBuilder();
    private StringBuilder sNom_fosc = new StringBuilder();
    private StringBuilder sNom_on_llum = new StringBuilder();
    private StringBuilder sNom_on_fosc = new StringBuilder();
    private Table table_offline;
    private Table table_solitari;
    private Table table_maxdiff;
    private Table table_online;
    private Table table_stats_online;
    private Label playerLabel;
    private Label playerValueText;
    private Label dateLabelText;
    private Label dateValueText;
    private float left;
    private float maxdiff_firstrow_y;
    private float byFav;
    private float byFav_y;
    private float first_col;
    private float first_col_y;
    private float first_col_value;
    private float first_col_value_y;

    /**
     * Store that loadStats reads and that restartScreen clears.
     */
    private GameStateStore sGameState = new GameStateStore();
    /**
     * Null until reloadStats runs; buildLayout reads its counters directly, so it must be loaded
     * before the layout is built.
     */
    private StatsDades stats;


    /**
     * connectedFlag is only written by the mobile listener and the constructor; connectingFlag is
     * what render checks before doing any network work each frame.
     */
    Boolean connectedFlag = false;
    Boolean connectingFlag = false;
    /**
     * Taken when the screen is constructed; render refreshes it from the platform just before it
     * creates a new client.
     */
    DadesLogin dadesLogin = ButiCardGame.getPlatform().getLoginData();
    /**
     * Keeps render from clearing and showing the "Connectant" dialog again on every frame while a
     * client is still being set up.
     */
    private boolean connectingDialogShown = false;
    /**
     * Local request stage; actualitza moves it from INICIALITZAR to PETICIO_ESTADISTIQUES to
     * ESPERA over two frames, and a successful login resets it to INICIALITZAR.
     */
    private enum Estat {ESPERA, INICIALITZAR, PETICIO_ESTADISTIQUES;}
    private Estat estat = Estat.INICIALITZAR;
    /**
     * msg holds the outgoing login request and msgRecuperat holds the last item polled from the
     * shared queue; both are overwritten on each use.
     */
    private Object msg;
    private Object msgRecuperat;
    LoginDialogs messageDialogs = new LoginDialogs();
    /**
     * Gives anonymous listeners a reference to the screen, because inside them "this" is the
     * listener object.
     */
    private StatsScreen self = this;
    /**
     * A single progress dialog reused for the connecting, logging-in and requesting-stats
     * messages; it is closed only by the remove() calls in render and actualitzaEstatClient.
     */
    Dialog dialog;
    private ScrollPane scrollPane;
    private ScrollPane scrollPane_online;
    private Label lastLabel;
    private String title;
    private String partidesJugades;
    private String partidesGuanyades;
    private String partidesAbandonades;
    private String partides;
    private String partidesJ;
    private String partidesG;
    private String pctTxt;
    private Color pctColor;
    private String statsMaxDiffPuntsFav;
    private String statsMaxDiffPuntsFavValue;
    private String statsMaxDiffPuntsFavDetallValue;
    private String statsMaxDiffPuntsCon;
    private String statsMaxDiffPuntsConValue;
    private String statsMaxDiffPuntsConDetallValue;
    private String statsMansTitol;
    private String statsMansNormals;
    private String statsMansTitolValue;
    private String statsMansTitolGuanyadesValue;
    private String statsMansButi;
    private String statsMansButiValue;
    private String statsMansButiGuanyadesValue;
    private String statsMansContrades;
    private String statsMansContradesValue;
    private String statsMansContradesGuanyadesValue;
    private String statsMansRecontrades;
    private String statsMansRecontradesValue;
    private String statsMansRecontradesGuanyadesValue;
    private String statsMansSantVicen;
    private String statsMansSantVicenValue;
    private String statsMansSantVicenGuanyadesValue;
    /**
     * Online counter labels; they start at "0" and are overwritten when the stats reply arrives.
     */
    private Label jugVal;
    private Label guaVal;
    private Label abaVal;
    TextureRegion sunLit;
    TextureRegion sunDark;
    TextureRegion onlineLit;
    TextureRegion onlineDark;
    private String playerLabelText;
    private String DadesPartidaLabelText;

    /**
     * Only on iOS and Android does the constructor take the current connection state and register
     * a listener; on other platforms render polls the platform directly instead.
     */
    public StatsScreen(GameApp app, String name) {
        super(app, name);
        setCatchBackKey(true);

        if ((Gdx.app.getType() == Application.ApplicationType.iOS) || (Gdx.app.getType() == Application.ApplicationType.Android)){
            if (ButiCardGame.getPlatform().isConnected()) {
                connectedFlag = true;
            }
            ButiCardGame.getPlatform().registerListener(new PlatformServices.Listener2() {
                @Override
                public void onCancel() {
                    connectingFlag = false;
                    cancelConnection();

                }

                @Override
                public void onError() {
                    connectingFlag = false;
                    messageDialogs.hideDialogs();
                    messageDialogs.showInfo(GameConfig.i18n.get("missatgeErrorConnexio"), self);
                }


                @Override
                public void onSuccess() {
                    connectedFlag = true;
                }
            });
        }

    }
    /**
     * Clears the stored counters and swaps in a new instance of this screen; the new instance
     * loads the now-empty counters when it is shown.
     */
    public void restartScreen(){
        sGameState.clearStats();

        // Torna a iniciar la pantalla
        StatsScreen screen = new StatsScreen(app(), "Stats Screen");
        app().setScreen(screen);
    }
    /**
     * Builds every actor of the screen and adds it to the stage. It reads the counters in stats
     * and the texts set by loadTexts, so reloadStats must call it after both of those.
     */
    public void buildLayout(){
        setBackgroundColor(0.1F, 0.1F, 0.1F, 1F);

        // Both atlases must already be loaded by the asset manager; get throws if they are not.
        menuAtlas = getAssets().get("data/menuAtlas.txt");
        onlineAtlas = getAssets().get("data/onlineAtlas.txt");

        setBackgroundTexture(menuAtlas.findRegion("fondo_pisarra"));


        float scale = GameConfig.scaleFactor;

        TextureAtlas.AtlasRegion tr = menuAtlas.findRegion("button_back");

        // Square back button of 80 × scale, placed 5 px in from the top-left corner of the visible
        // area.
        backButton = new ButtonImage(80f * scale, 80f * scale, tr, false);
        backButton.setPosition(5f, ScreenSize.visibleHeight - (backButton.getHeight() + 5f));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, backButton);

        // Going back builds a fresh MenuScreen and sets backPressed, which stops render's
        // connection work on this screen.
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MenuScreen screen = new MenuScreen(app(), "Menu Screen",false);
                app().setScreen(screen);
                backPressed = true;
            }
            // Swaps the button image while the pointer moves: the normal image when the pointer is
            // off the button, and the pressed image when it is over the button with the left mouse
            // button held.
            @Override
            public boolean isOver( Actor actor, float x, float y){
                boolean isOver = super.isOver(actor,x,y);
                if (!isOver) {
                    backButton.setTextureRegion(menuAtlas.findRegion("button_back"), true);
                }
                else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))  backButton.setTextureRegion(menuAtlas.findRegion("button_back_down"), true);
                return isOver;
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setTextureRegion(menuAtlas.findRegion("button_back_down"), true);
                GameConfig.sounds.play(GameConfig.clickSound,GameConfig.soundVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setTextureRegion(menuAtlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(backButton);

        TextureAtlas.AtlasRegion tr2 = menuAtlas.findRegion("boto_trash");

        trashButton = new ButtonImage(80f * scale, 80f * scale, tr2, false);
        // The trash button is placed in the top-right corner, 5 px from the edges of the full
        // screen.
        trashButton.setPosition(ScreenSize.width - (trashButton.getWidth() + 5f), ScreenSize.height - (trashButton.getHeight() + 5f));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, trashButton);

        trashButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Skin skin = new Skin();

                TextureAtlas.AtlasRegion tr = menuAtlas.findRegion("boto_buit");
                Drawable buttonTxtDrawable = new TextureRegionDrawable(tr);
                // Above scale 1 the background grows by 1.5 × scaleFactor in each direction; for
                // example, scaleFactor 2 makes it three times its atlas size.
                if (GameConfig.scaleFactor > 1.0f) {
                    buttonTxtDrawable.setMinWidth(buttonTxtDrawable.getMinWidth() * (GameConfig.scaleFactor+GameConfig.scaleFactor/2.0f));
                    buttonTxtDrawable.setMinHeight(buttonTxtDrawable.getMinHeight() * (GameConfig.scaleFactor+GameConfig.scaleFactor/2.0f));
                }
                skin.add("default", new Window.WindowStyle(Fonts.small, Color.WHITE, buttonTxtDrawable));

                skin.add("default", new Label.LabelStyle(Fonts.medium, Color.WHITE));

                TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
                textButtonStyle.font = Fonts.medium;
                skin.add("default", textButtonStyle);

                final Dialog dialogReset = new Dialog("", skin) {

                    @Override
                    protected void result(Object object) {


                        // Both buttons register a boolean, so this unboxing cast always finds a
                        // Boolean.
                        boolean afirmativa = (boolean)object;
                        if (afirmativa) {

                            // Hides the dialog, then restartScreen clears the store and sets a new
                            // screen, and reloadStats rebuilds this instance from the cleared
                            // store.
                            this.setVisible(false);
                            restartScreen();
                            reloadStats();
                        }
                    }
                };
                dialogReset.text(GameConfig.i18n.get("confirmar"));

                TextButton buttonSi = new TextButton(GameConfig.i18n.get("si"), skin);

                buttonSi.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.soundVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });

                dialogReset.button(buttonSi, true); //sends "true" as the result

                // An empty cell with a minimum width of 100 goes between the yes and no buttons so
                // they sit apart.
                dialogReset.getButtonTable().add().minWidth(100).fillX();

                TextButton buttonNo = new TextButton(GameConfig.i18n.get("no"), skin);
                buttonNo.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.soundVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                dialogReset.button(buttonNo, false); //sends "false" as the result

                dialogReset.show(StatsScreen.this.getStage());



            }
            @Override
            public boolean isOver( Actor actor, float x, float y){
                boolean isOver = super.isOver(actor,x,y);
                if (!isOver) {
                    trashButton.setTextureRegion(menuAtlas.findRegion("boto_trash"), true);
                }
                else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT))  trashButton.setTextureRegion(menuAtlas.findRegion("boto_trash_down"), true);
                return isOver;
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                trashButton.setTextureRegion(menuAtlas.findRegion("boto_trash_down"), true);
                GameConfig.sounds.play(GameConfig.clickSound,GameConfig.soundVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                trashButton.setTextureRegion(menuAtlas.findRegion("boto_trash"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(trashButton);


        // Region name is the prefix plus the first two letters of the locale in upper case; for a
        // locale "ca_ES" the lookup is "boto_part_sol_llum_CA". substring throws if the locale
        // string is shorter than two characters.
        sNom.delete(0,sNom.length());
        sNom.append("boto_part_sol_llum_");
        sNom.append(GameConfig.i18n.getLocale().substring(0,2).toUpperCase());

        sNom_fosc.delete(0,sNom_fosc.length());
        sNom_fosc.append("boto_part_sol_fosc_");
        sNom_fosc.append(GameConfig.i18n.getLocale().substring(0,2).toUpperCase());
        sunLit = onlineAtlas.findRegion(sNom.toString());
        sunDark = onlineAtlas.findRegion(sNom_fosc.toString());

        // The local tab starts lit because the local stats are what is shown first; it sits just
        // right of the back button and just below it.
        sunTabButton = new ButtonImage(180f * scale, 70f * GameConfig.scaleFactor, sunLit, false);
        sunTabButton.setPosition(backButton.getWidth() + 5f, ScreenSize.visibleHeight - (backButton.getHeight() + 5f + sunTabButton.getHeight()));

        sNom_on_llum.delete(0,sNom_on_llum.length());
        sNom_on_llum.append("boto_part_onl_llum_");
        sNom_on_llum.append(GameConfig.i18n.getLocale().substring(0,2).toUpperCase());

        sNom_on_fosc.delete(0,sNom_on_fosc.length());
        sNom_on_fosc.append("boto_part_onl_fosc_");
        sNom_on_fosc.append(GameConfig.i18n.getLocale().substring(0,2).toUpperCase());

        onlineLit = onlineAtlas.findRegion(sNom_on_llum.toString());
        onlineDark = onlineAtlas.findRegion(sNom_on_fosc.toString());

        // The online tab starts dark and lines up right-aligned, leaving a back-button-wide margin
        // at the right edge.
        onlineTabButton = new ButtonImage(180f * scale, 70f * scale, onlineDark, false);
        onlineTabButton.setPosition(ScreenSize.width - (onlineTabButton.getWidth() + backButton.getWidth() ), ScreenSize.visibleHeight - (backButton.getHeight() + 5f + onlineTabButton.getHeight()));

        sunTabButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                showOfflineStats();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        onlineTabButton.addListener(new ClickListener(){

            // Only works while no online reply is on screen: it highlights the online tab, offers
            // the login options when the platform is not logged in, and sets connectingFlag so
            // that the next render frame starts connecting.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!sx) {

                    onlineTabButton.setTextureRegion(onlineLit, true);
                    sunTabButton.setTextureRegion(sunDark, true);
                    GameConfig.sounds.play(GameConfig.clickSound,GameConfig.soundVolume);
                    //Demanar connexió al servei
                    if (!ButiCardGame.getPlatform().isLoggedIn()) {
                        messageDialogs.showLoginOptions(self);
                    }
                    connectingFlag = true;
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        getStage().addActor(sunTabButton);
        getStage().addActor(onlineTabButton);

        // Title label, centered horizontally at the top of the full screen height, with the text
        // that loadTexts stored in title.
        Label.LabelStyle labelStyle = new Label.LabelStyle(Fonts.medium, null);
        lastLabel = new Label(title, labelStyle);
        lastLabel.setSize( lastLabel.getWidth(), lastLabel.getHeight());
        lastLabel.setPosition( ScreenSize.width/2f - lastLabel.getWidth()/2f, ScreenSize.height - lastLabel.getHeight());

        lastLabel.setVisible(true);
        UtilsOrigin.setOrigin(lastLabel, UtilsOrigin.Origin.CENTER);
        getStage().addActor(lastLabel);

        // Local stats grid with eight columns: row label, hand name, spacer, played count, spacer,
        // won count, spacer, win percentage. The first row holds only the played and won headers,
        // above columns three and five.
        table_solitari = new Table();
        table_solitari.defaults().spaceBottom(0f);
        table_solitari.top();
        labelStyle = new Label.LabelStyle(Fonts.small, null);
        table_solitari.add();
        table_solitari.add();
        table_solitari.add().minWidth(width_labels);
        lastLabel = new Label(partidesJugades, labelStyle);
        table_solitari.add(lastLabel).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        table_solitari.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        lastLabel = new Label(partidesGuanyades, labelStyle);
        table_solitari.add(lastLabel).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        table_solitari.row();
        lastLabel = new Label(partides, labelStyle);
        table_solitari.add(lastLabel).fillX();
        table_solitari.add();
        table_solitari.add().minWidth(width_labels);

        partidesJ = String.format("%d", stats.parJug);
        lastLabel = new Label(partidesJ, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        partidesG = String.format("%d", stats.parGua);
        lastLabel = new Label(partidesG, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        // The percentage uses integer division and so is truncated. For example, 7 won of 9 gives
        // 700 / 9 = 77, shown as "77 %" in green, and 4 of 9 gives 44, shown in red. With zero
        // played the division is skipped and a white "0 %" is shown.
        int pctPartidesGuanyades = 0;
        if (stats.parJug!=0) {
            pctPartidesGuanyades = stats.parGua * 100 / stats.parJug;
            pctTxt = String.format("%d %%", pctPartidesGuanyades);
            if (pctPartidesGuanyades < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();


        lastLabel = new Label(statsMansTitol, labelStyle);
        // The hand-category heading row gets 0.8 of the label height so the rows sit closer
        // together; the heading fills only the first column.
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add(lastLabel).fillX();
        lastLabel = new Label(statsMansNormals, labelStyle);
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add();
        table_solitari.add(lastLabel).fillX();
        table_solitari.add().minWidth(width_labels);

        // Despite its Titol name, this field holds the normal-hand count, which goes with the
        // statsMansNormals row label.
        statsMansTitolValue = String.format("%d", stats.mansNormJug);
        lastLabel = new Label(statsMansTitolValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        statsMansTitolGuanyadesValue = String.format("%d", stats.mansNormGua);
        lastLabel = new Label(statsMansTitolGuanyadesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        int pcStatsMansTitol = 0;
        if (stats.mansNormJug!=0) {
            pcStatsMansTitol = stats.mansNormGua * 100 / stats.mansNormJug;
            pctTxt = String.format("%d %%", pcStatsMansTitol);
            if (pcStatsMansTitol < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();


        // Buti hands row, built the same way as the normal-hands row: count, won count, and a
        // percentage coloured red below 50, green from 50 up, and white when the count is zero.
        lastLabel = new Label(statsMansButi, labelStyle);
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add();
        table_solitari.add(lastLabel).fillX();
        table_solitari.add().minWidth(width_labels);

        statsMansButiValue = String.format("%d", stats.mansButiJug);
        lastLabel = new Label(statsMansButiValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        statsMansButiGuanyadesValue = String.format("%d", stats.mansButiGua);
        lastLabel = new Label(statsMansButiGuanyadesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        int pcStatsMansButi = 0;
        if (stats.mansButiJug!=0) {
            pcStatsMansButi = stats.mansButiGua * 100 / stats.mansButiJug;
            pctTxt = String.format("%d %%", pcStatsMansButi);
            if (pcStatsMansButi < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();


        // Contrades hands row, the same pattern, with its percentage protected against zero
        // contrades.
        lastLabel = new Label(statsMansContrades, labelStyle);
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add();
        table_solitari.add(lastLabel).fillX();
        table_solitari.add().minWidth(width_labels);

        statsMansContradesValue = String.format("%d", stats.mansContJug);
        lastLabel = new Label(statsMansContradesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        statsMansContradesGuanyadesValue = String.format("%d", stats.mansContGua);
        lastLabel = new Label(statsMansContradesGuanyadesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        int pcStatsMansContrades = 0;
        if (stats.mansContJug!=0) {
            pcStatsMansContrades = stats.mansContGua * 100 / stats.mansContJug;
            pctTxt = String.format("%d %%", pcStatsMansContrades);
            if (pcStatsMansContrades < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();


        // Recontrades hands row, the same pattern, with its percentage protected against zero
        // recontrades.
        lastLabel = new Label(statsMansRecontrades, labelStyle);
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add();
        table_solitari.add(lastLabel).fillX();
        table_solitari.add().minWidth(width_labels);

        statsMansRecontradesValue = String.format("%d", stats.mansRecoJug);
        lastLabel = new Label(statsMansRecontradesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        statsMansRecontradesGuanyadesValue = String.format("%d", stats.mansRecoGua);
        lastLabel = new Label(statsMansRecontradesGuanyadesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        int pcStatsMansRecontrades = 0;
        if (stats.mansRecoJug!=0) {
            pcStatsMansRecontrades = stats.mansRecoGua * 100 / stats.mansRecoJug;
            pctTxt = String.format("%d %%", pcStatsMansRecontrades);
            if (pcStatsMansRecontrades < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();


        // Sant Vicenç hands row, the same pattern again, reading the mansSantVicenc counters.
        lastLabel = new Label(statsMansSantVicen, labelStyle);
        table_solitari.row().height(lastLabel.getHeight()*0.8f);
        table_solitari.add();
        table_solitari.add(lastLabel).fillX();
        table_solitari.add().minWidth(width_labels);

        statsMansSantVicenValue = String.format("%d", stats.mansSantJug);
        lastLabel = new Label(statsMansSantVicenValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        statsMansSantVicenGuanyadesValue = String.format("%d", stats.mansSantGua);
        lastLabel = new Label(statsMansSantVicenGuanyadesValue, labelStyle);
        table_solitari.add(lastLabel).center();

        table_solitari.add().minWidth(height_labels);
        int pcStatsMansSantVicen = 0;
        if (stats.mansSantJug!=0) {
            pcStatsMansSantVicen = stats.mansSantGua * 100 / stats.mansSantJug;
            pctTxt = String.format("%d %%", pcStatsMansSantVicen);
            if (pcStatsMansSantVicen < 50) {
                pctColor = new Color(Color.RED);
            } else {
                pctColor = new Color(Color.GREEN);
            }

        } else {
            pctTxt = String.format("%d %%", 0);
            pctColor = new Color(Color.WHITE);
        }
        lastLabel = new Label(pctTxt, labelStyle);
        lastLabel.setColor(pctColor);
        lastLabel.setWrap(true);
        table_solitari.add(lastLabel).minWidth(width_values).fillX();

        // Two-row table for the maximum point differences, one for and one against, with columns
        // for label, a 7-px spacer, value, a 60-px spacer, and the stored detail text shown as is.
        table_maxdiff = new Table();
        table_maxdiff.defaults().spaceBottom(0f);
        table_maxdiff.bottom();
        lastLabel = new Label(statsMaxDiffPuntsFav, labelStyle);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();
        table_maxdiff.add().minWidth(7 * Math.max(1.0F, GameConfig.scaleFactor)).fillX();
        statsMaxDiffPuntsFavValue = String.format("%d", stats.maxDiffPuntsFavVal);
        lastLabel = new Label(statsMaxDiffPuntsFavValue, labelStyle);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();
        table_maxdiff.add().minWidth(60 * Math.max(1.0F, GameConfig.scaleFactor)).fillX();
        statsMaxDiffPuntsFavDetallValue=stats.maxDiffPuntsFavData;
        lastLabel = new Label(statsMaxDiffPuntsFavDetallValue, labelStyle);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();

        lastLabel = new Label(statsMaxDiffPuntsCon, labelStyle);
        table_maxdiff.row().height(lastLabel.getHeight()*0.8f);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();
        table_maxdiff.add().minWidth(7 * Math.max(1.0F, GameConfig.scaleFactor)).fillX();
        statsMaxDiffPuntsConValue = String.format("%d", stats.maxDiffPuntsConVal);
        lastLabel = new Label(statsMaxDiffPuntsConValue, labelStyle);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();
        table_maxdiff.add().minWidth(60 * Math.max(1.0F, GameConfig.scaleFactor)).fillX();
        statsMaxDiffPuntsConDetallValue=stats.maxDiffPuntsConData;
        lastLabel = new Label(statsMaxDiffPuntsConDetallValue, labelStyle);
        table_maxdiff.add(lastLabel).minWidth(width_values).fillX();
        // Packs both tables so they have their preferred sizes before they are nested in the
        // parent table and the scroll pane measures them.
        table_solitari.pack();
        table_maxdiff.pack();

        //Taula pare de les estadístiques del solitari
        table_offline = new Table();
        // Puts the hands grid above the max-difference table, and the scroll pane scrolls only
        // vertically with no overscroll bounce.
        table_offline.defaults().spaceBottom(10f * Math.max(1.0F, GameConfig.scaleFactor));
        table_offline.padBottom(20f);
        table_offline.add(table_solitari);
        table_offline.row();
        table_offline.add(table_maxdiff);
        scrollPane = new ScrollPane(table_offline);
        // Pane height leaves room for the back button and 1.1 tab heights at the top; for example,
        // on a 1000-px screen with an 80-px button and a 70-px tab it is 1000 − 157 = 843.
        scrollPane.setBounds(0f, 0f, ScreenSize.width, ScreenSize.height - (backButton.getHeight() + sunTabButton.getHeight()*1.1f));
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);
        scrollPane.invalidate();
        scrollPane.setPosition(0, 0);
        getStage().addActor(scrollPane);
        scrollPane.setVisible(true);

        // The player and date labels are created hidden; they appear only alongside the online
        // stats, and showOfflineStats hides them again.
        playerLabel = new Label(playerLabelText, labelStyle);
        playerLabel.setSize(playerLabel.getWidth(), playerLabel.getHeight());
        left = backButton.getWidth() + 5f;
        // Sits two label heights below the tab row; for example, with visibleHeight 1000, an 80-px
        // button, a 70-px tab and 30-px labels, the y value is 1000 − (80 + 5 + 70 + 60) = 785.
        maxdiff_firstrow_y =  ScreenSize.visibleHeight - (backButton.getHeight() + 5f + sunTabButton.getHeight() + playerLabel.getHeight()*2f);
        playerLabel.setPosition(left, maxdiff_firstrow_y);
        playerLabel.setVisible(false);
        UtilsOrigin.setOrigin(playerLabel, UtilsOrigin.Origin.CENTER);
        getStage().addActor(playerLabel);

        playerValueText = new Label(" ", labelStyle);
        playerValueText.setSize(playerValueText.getWidth(), playerValueText.getHeight());
        // The value label starts where the player label ends; its text is set to the login's
        // display mail when the login request is sent.
        byFav = left + playerLabel.getWidth();
        byFav_y = maxdiff_firstrow_y;
        playerValueText.setPosition(byFav, byFav_y);
        playerValueText.setVisible(false);
        UtilsOrigin.setOrigin(playerValueText, UtilsOrigin.Origin.CENTER);
        getStage().addActor(playerValueText);

        dateLabelText = new Label(DadesPartidaLabelText, labelStyle);
        dateLabelText.setSize(dateLabelText.getWidth(), dateLabelText.getHeight());
        first_col = left;
        // The date row sits one label height below the player row, and its value label is placed
        // after the date caption's width.
        first_col_y = maxdiff_firstrow_y - dateLabelText.getHeight();
        dateLabelText.setPosition(first_col, first_col_y);
        dateLabelText.setVisible(false);
        UtilsOrigin.setOrigin(dateLabelText, UtilsOrigin.Origin.CENTER);
        getStage().addActor(dateLabelText);

        dateValueText = new Label(" ", labelStyle);
        dateValueText.setSize(dateValueText.getWidth(), dateValueText.getHeight());
        first_col_value = first_col + dateLabelText.getWidth();
        first_col_value_y = first_col_y;
        dateValueText.setPosition(first_col_value, first_col_value_y);
        dateValueText.setVisible(false);
        UtilsOrigin.setOrigin(dateValueText, UtilsOrigin.Origin.CENTER);
        getStage().addActor(dateValueText);

        // Estadístiques online, s'omplen quan arriba la resposta del servidor
        table_stats_online = new Table();
        table_stats_online.defaults().spaceBottom(0f);
        table_stats_online.top();
        table_stats_online.add();
        table_stats_online.add();
        table_stats_online.add().minWidth(width_labels);
        lastLabel = new Label(partidesJugades, labelStyle);
        table_stats_online.add(lastLabel).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        table_stats_online.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        lastLabel = new Label(partidesGuanyades, labelStyle);
        table_stats_online.add(lastLabel).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        table_stats_online.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        lastLabel = new Label(partidesAbandonades, labelStyle);
        table_stats_online.add(lastLabel).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));

        table_stats_online.row();
        lastLabel = new Label(partides, labelStyle);
        table_stats_online.add(lastLabel).fillX();
        table_stats_online.add();
        table_stats_online.add().minWidth(width_labels);
        jugVal = new Label("0", labelStyle);
        table_stats_online.add(jugVal).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));

        table_stats_online.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        guaVal = new Label("0", labelStyle);
        table_stats_online.add(guaVal).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));

        table_stats_online.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        abaVal = new Label("0", labelStyle);
        table_stats_online.add(abaVal).center().minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));
        table_stats_online.add().minWidth(height_labels).minHeight(50 * Math.max(1.0F, GameConfig.scaleFactor));

        table_stats_online.pack();
        //Taula pare de les estadístiques del joc online
        table_online = new Table();
        table_online.defaults().spaceBottom(10f * Math.max(1.0F, GameConfig.scaleFactor));
        table_online.padBottom(20f);
        table_online.add(table_stats_online);
        table_online.row();
        // The online pane uses the same bounds as the local pane and stays hidden until the stats
        // reply swaps the two.
        scrollPane_online = new ScrollPane(table_online);
        scrollPane_online.setBounds(0f, 0f, ScreenSize.width, ScreenSize.height - (backButton.getHeight() + sunTabButton.getHeight()*1.1f));
        scrollPane_online.setScrollingDisabled(true, false);
        scrollPane_online.setOverscroll(false, false);
        scrollPane_online.invalidate();
        scrollPane_online.setPosition(0, 0);
        getStage().addActor(scrollPane_online);
        scrollPane_online.setVisible(false);

        // Skin for the shared progress dialog; it registers no text-button style, and the dialog
        // gets no buttons, so it shows only text.
        Skin skin = new Skin();

        TextureAtlas.AtlasRegion dialogRegion = menuAtlas.findRegion("boto_buit");
        Drawable buttonTxtDrawable = new TextureRegionDrawable(dialogRegion);
        if (GameConfig.scaleFactor > 1.0f) {
            buttonTxtDrawable.setMinWidth(buttonTxtDrawable.getMinWidth() * (GameConfig.scaleFactor+GameConfig.scaleFactor/2.0f));
            buttonTxtDrawable.setMinHeight(buttonTxtDrawable.getMinHeight() * (GameConfig.scaleFactor+GameConfig.scaleFactor/2.0f));
        }
        skin.add("default", new Window.WindowStyle(Fonts.small,Color.WHITE, buttonTxtDrawable));

        skin.add("default", new Label.LabelStyle(Fonts.medium, Color.WHITE));

        dialog = new Dialog("", skin) {

            @Override
            protected void result(Object object) {
                // Only the result is read; the dialog is removed from code
                ((Boolean) object).booleanValue();
            }
        };


    }
    @Override
    public void keyBackPressed(){
        super.keyBackPressed();
        if (!backPressed) {
            Gdx.app.log("keyBackPressed", "keyBackPressed ");
            MenuScreen screen = new MenuScreen(app(), "Menu Screen",false);
            app().setScreen(screen);

            backPressed = true;

        }
    }
    /**
     * Clears sx and connectingFlag, which stops render's connect loop and lets the online tab be
     * clicked again. It lights the local tab, shows the local pane and trash button, and hides all
     * online actors. The click sound plays even when this runs from cancelConnection or an error
     * path.
     */
    public void showOfflineStats(){
        sx = false;
        connectingFlag = sx;
        sunTabButton.setTextureRegion(sunLit, true);
        scrollPane.setVisible(true);

        onlineTabButton.setTextureRegion(onlineDark, true);
        scrollPane_online.setVisible(false);

        playerLabel.setVisible(false);
        playerValueText.setVisible(false);
        dateLabelText.setVisible(false);
        dateValueText.setVisible(false);
        GameConfig.sounds.play(GameConfig.clickSound,GameConfig.soundVolume);

        trashButton.setVisible(true);

    }
    /**
     * Returns to the local tab, ends the global client if one exists, and closes any message
     * dialogs; the disconnect listener calls this.
     */
    public void cancelConnection(){
        showOfflineStats();
        ButiClient pClient=ConnexioGlobal.client;

        if (pClient != null) {
            pClient.acabar();
        }

        messageDialogs.hideDialogs();
    }
    /**
     * Advances the local Estat one step per call, and only while the global client is in
     * A_ESTADISTIQUES; in any other client state, or once ESPERA is reached, the call leaves estat
     * unchanged.
     */
    private void actualitza() {
        ButiClient pClient = ConnexioGlobal.client;

        if (pClient != null) {
            // Reads the client state under the same monitor that actualitzaEstatClient holds while
            // it changes that state.
            synchronized (pClient) {
                if (ConnexioGlobal.client.getEstatClient() != Protocol.EstatClient.A_ESTADISTIQUES)
                    return;
            }
            switch (estat) {
                case INICIALITZAR:
                    estat = Estat.PETICIO_ESTADISTIQUES;
                    Gdx.app.log("actualitzaEstat", "transició a " + estat);
                    break;
                case PETICIO_ESTADISTIQUES:
                    estat = Estat.ESPERA;
                    Gdx.app.log("actualitzaEstat", "transició a " + estat);
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Per-frame step of the client state machine. CONNECTAT sends the login request, LOGIN_EN_CURS
     * waits for the login reply, and A_ESTADISTIQUES waits for the stats reply. Render calls it
     * only after confirming that ConnexioGlobal.client is not null.
     */
    private void actualitzaEstatClient() {
        synchronized (ConnexioGlobal.client) {
            switch (ConnexioGlobal.client.getEstatClient()) {
                case CONNECTAT:
                    // The login request carries the stored login data, the locale, the client's
                    // type, the user hash, the mail and display mail, and the origin code 'E'.
                    msg = new Protocol.msgPeticioLogin();
                    ((Protocol.msgPeticioLogin) msg).dadesLogin = dadesLogin;
                    ((Protocol.msgPeticioLogin) msg).idioma = GameConfig.i18n.getLocale();
                    ((Protocol.msgPeticioLogin) msg).tipus = ConnexioGlobal.client.getTipus();
                    ((Protocol.msgPeticioLogin) msg).idUsuariHash = Identificador.userHash.toString();
                    ((Protocol.msgPeticioLogin) msg).usuari = dadesLogin.Mail();
                    ((Protocol.msgPeticioLogin) msg).usuariNom = dadesLogin.MailPerMostrar();
                    ((Protocol.msgPeticioLogin) msg).origen = 'E';
                    // Every login attempt gets a fresh random session id before the message is
                    // sent.
                    ConnexioGlobal.sessio = UUID.randomUUID();
                    // Empties the shared queue before sending, so that the LOGIN_EN_CURS polls
                    // see the answers to this login and nothing older.
                    ConnexioGlobal.cua.clear();
                    ConnexioGlobal.enviarMsg(msg, false, false);

                    // With the state changed, the next frame takes the LOGIN_EN_CURS branch; the
                    // dialog text switches to the logging-in message.
                    ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.LOGIN_EN_CURS);
                    Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());
                    playerValueText.setText(dadesLogin.MailPerMostrar());
                    dialog.getContentTable().clear();
                    dialog.text(GameConfig.i18n.get("logCurs"));
                    dialog.show(getStage());
                    break;
                case LOGIN_EN_CURS:
                    // poll returns null when nothing has arrived, and the branch simply tries
                    // again next frame; anything polled that is not a msgResposta is dropped.
                    msgRecuperat = ConnexioGlobal.cua.poll();

                    if (msgRecuperat != null) {
                        if (msgRecuperat instanceof Protocol.msgResposta) {
                            // Only status 0 or 2 moves on to requesting stats; any other status
                            // shows "Error:" with the server's text, stops the loop and goes back
                            // to the local tab.
                            if ((((Protocol.msgResposta) msgRecuperat).status == 0) || (((Protocol.msgResposta) msgRecuperat).status == 2)) {
                                ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_ESTADISTIQUES);
                                Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());

                                // Starting again from INICIALITZAR lets actualitza walk its two
                                // steps again for this session.
                                estat = Estat.INICIALITZAR;
                                Gdx.app.log("actualitzaEstat", "transició a " + estat);
                                dialog.getContentTable().clear();
                                dialog.text(GameConfig.i18n.get("demEstad"));
                                dialog.show(getStage());
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) msgRecuperat).missatge);
                            } else {
                                connectingFlag = false;
                                ConnexioGlobal.client.desconnectar();
                                ConnexioGlobal.client.acabar();
                                dialog.remove();
                                connectingDialogShown = false;

                                messageDialogs.showInfo(String.format("Error:\n%s", ((Protocol.msgResposta) msgRecuperat).missatge), this);
                                showOfflineStats();
                            }
                        }
                    }
                    break;
                case A_ESTADISTIQUES:
                    // Messages other than msgRespostaEstadistiques are polled and discarded while
                    // this state waits for the stats reply.
                    msgRecuperat = ConnexioGlobal.cua.poll();
                    if (msgRecuperat != null) {

                        if (msgRecuperat instanceof Protocol.msgRespostaEstadistiques) {
                            // Marks the online view as shown, closes the progress dialog and
                            // clears the flags, so render stops calling into the client from the
                            // next frame on.
                            sx = true;
                            dialog.remove();
                            connectingDialogShown = false;
                            connectingFlag = false;
                            // Once the data has arrived the client is closed; a later request
                            // makes render build a new client.
                            ConnexioGlobal.client.desconnectar();
                            ConnexioGlobal.client.acabar();

                            // Swaps the panes, reveals the player and date rows, and hides the
                            // trash button, which only acts on the local counters.
                            scrollPane_online.setVisible(true);
                            playerLabel.setVisible(true);
                            playerValueText.setVisible(true);
                            dateLabelText.setVisible(true);
                            dateValueText.setVisible(true);
                            scrollPane.setVisible(false);
                            trashButton.setVisible(false);

                            // The counters and last-game date are turned into text with
                            // String.valueOf, so a null date shows as "null".
                            jugVal.setText(String.valueOf(((Protocol.msgRespostaEstadistiques) msgRecuperat).partidesJugades));
                            guaVal.setText(String.valueOf(((Protocol.msgRespostaEstadistiques) msgRecuperat).partidesGuanyades));
                            abaVal.setText(String.valueOf(((Protocol.msgRespostaEstadistiques) msgRecuperat).partidesAbandonades));
                            dateValueText.setText(String.valueOf(((Protocol.msgRespostaEstadistiques) msgRecuperat).dataUltimaPartida));
                        }


                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void render(float pDelta) {
        super.render(pDelta);
        if (connectingFlag && !backPressed) {
            if ((Gdx.app.getType() != Application.ApplicationType.iOS) && (Gdx.app.getType() != Application.ApplicationType.Android)) {
                // On desktop, a login error reported by the platform stops the loop and shows the
                // localized connection-error notice.
                if (ButiCardGame.getPlatform().getLoginError() == DadesLogin.LoginErrorType.onError) {
                    connectingFlag = false;

                    messageDialogs.hideDialogs();
                    messageDialogs.showInfo(GameConfig.i18n.get("missatgeErrorConnexio"), this);
                    return;
                }
                if (!ButiCardGame.getPlatform().isConnected()) {
                    return;
                }
            } else {
                if (!connectedFlag) {
                    return;
                }
                // On mobile the tab highlight is set again every frame while connecting.
                onlineTabButton.setTextureRegion(onlineLit, true);
                sunTabButton.setTextureRegion(sunDark, true);
            }

            ButiClient client = ConnexioGlobal.client;

            // A server connection error on the current client stops the loop, closes the progress
            // dialog, lets the next attempt show the connecting dialog again, and restores the
            // local tab highlight.
            if ((client != null) && client.siConnexioButiserverError()){
                connectingFlag = false;
                client.acabar();
                ConnexioGlobal.client = null;
                if (dialog != null) {
                    dialog.remove();
                }
                connectingDialogShown = false;
                messageDialogs.showInfo(GameConfig.i18n.get("missatgeErrorConnexio"), this);

                onlineTabButton.setTextureRegion(onlineDark, true);
                sunTabButton.setTextureRegion(sunLit, true);

            } else if (ConnexioGlobal.cua.isEmpty()) {
                // A new client is created only when the queue is empty and there is no client that
                // is either connected or connecting; any stale client is ended first.
                if ((ConnexioGlobal.client == null) || (!ConnexioGlobal.client.siConnectat() && !ConnexioGlobal.client.siConnectant())) {
                    if (ConnexioGlobal.client != null)
                        ConnexioGlobal.client.acabar();
                    dadesLogin = ButiCardGame.getPlatform().getLoginData();
                    // The new client is built with type 'R', the refreshed login mail and display
                    // mail, and the shared queue it will post replies to.
                    ConnexioGlobal.client = new ButiClient('R', dadesLogin.Mail(), dadesLogin.MailPerMostrar(), ConnexioGlobal.cua);
                    if (!connectingDialogShown) {
                        dialog.getContentTable().clear();
                        dialog.text(GameConfig.i18n.get("Connectant"));
                        dialog.show(getStage());

                        connectingDialogShown = true;
                    }
                }
            }
            // Stops here if no client exists or the user has left the screen, because
            // actualitzaEstatClient locks on the global client and would fail on null.
            if ((ConnexioGlobal.client == null) || backPressed) {
                return;
            }

            // Steps the client state machine first, then the local Estat, which reads the state
            // the first call may just have set.
            actualitzaEstatClient();
            if (ConnexioGlobal.client != null)
                actualitza();
        }
        getStage().draw();
    }

    @Override
    public void resume() {
        getStage().clear();
        reloadStats();
    }

    @Override
    public void show() {
        reloadStats();
    }

    /**
     * The order matters: the counters and texts must be in place before buildLayout reads them.
     * The services update runs in between.
     */
    void reloadStats() {
        stats = sGameState.loadStats(true);

        app().getServices().update();
        loadTexts();
        buildLayout();
    }

    /**
     * Fills the text fields from the i18n bundle using fixed keys; buildLayout builds its labels
     * from these fields, so a key missing from the bundle shows up wherever that label is used.
     */
    public void loadTexts(){
        title = GameConfig.i18n.get("ESTADISTIQUES");
        partidesJugades = GameConfig.i18n.get("statsJugades");
        partidesGuanyades = GameConfig.i18n.get("statsGuanyades");
        partidesAbandonades = GameConfig.i18n.get("statsAbandonades");
        partides = GameConfig.i18n.get("statsPartides");
        statsMaxDiffPuntsFav = GameConfig.i18n.get("statsMaxDiffPuntsFav");
        statsMaxDiffPuntsCon = GameConfig.i18n.get("statsMaxDiffPuntsCon");
        statsMansTitol = GameConfig.i18n.get("statsMansTitol");
        statsMansNormals = GameConfig.i18n.get("statsMansNormals");
        statsMansButi = GameConfig.i18n.get("statsMansButi");
        statsMansContrades = GameConfig.i18n.get("statsMansContrades");
        statsMansRecontrades = GameConfig.i18n.get("statsMansRecontrades");
        statsMansSantVicen = GameConfig.i18n.get("statsMansSantVicenç");
        playerLabelText = GameConfig.i18n.get("statsJugador");
        DadesPartidaLabelText = GameConfig.i18n.get("statsDataPartida");

    }
}
