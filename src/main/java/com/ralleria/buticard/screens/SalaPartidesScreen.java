/*
 * Runs the lobby of an online card game. It shows three columns: the connected users, a chat, and
 * the controls to wait for a public game, set a level filter, create a private game or share. Each
 * frame, render checks the connection and recreates the client when needed. It then calls
 * estatEnBucle, which drains ConnexioGlobal.cua and moves the client through login into A_SALA,
 * and then actualitzaEstat, which performs one pending screen action from Estat (a request plus,
 * usually, a dialog). Shared state lives in ConnexioGlobal (client, queue, chat history), in the
 * persisted configDades and in the fields variant, estat and modeBackground. pause swaps rendering
 * for a once-a-second timer that keeps calling estatEnBucle, and resume stops that timer.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import widgets.ButtonImage;
import game.GameApp;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import display.ScreenSize;
import effects.Effects;
import config.Identificador;
import logging.GameLogger;
import notifications.NotificationSender;
import base.BaseScreen;
import app.storage.GameStateStore;
import widgets.BarWidget;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.MissatgeChat;
import com.ralleria.net.Protocol;
import com.ralleria.net.UsuarisSala;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.BufferUtils;
import com.dalrarel.mtx.utils.UtilsAssets;
import com.dalrarel.mtx.utils.UtilsOrigin;
import game.ButiCardGame;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Everything runs on the render thread except two java.util.Timer tasks: the background poll
 * started in pause and the invitation timeout. Both read and write the same fields, msgGeneric and
 * msgParamGrupsIntra among them, on the timer's own thread.
 */
public class SalaPartidesScreen extends BaseScreen {

    // temps d'espera després de tancar el teclat amb el botó enrere
    private static float backCooldown;

    // STRING -------------------------------------------------------------------------------------------
    private String salaTitle;
    /**
     * Localised texts. loadLabels fills them in the constructor before buildScreen reads them.
     * sendHint is also written into the chat field as placeholder content, and later compared with
     * the field text to tell the hint apart from real input.
     */
    private String userHeaderText;
    private String chatTitle;
    private String partidaTitle;
    private String publicTitle;
    private String privateTitle;
    private String sendHint;

    /**
     * Reassigned to a fresh Color for every header label in buildTopControls, so each label keeps
     * its own instance and later changes to this field do not recolour labels already built.
     */
    private Color headerTint;
    /**
     * These Color objects are assigned directly to chatFieldStyle.fontColor. Changing their
     * components would recolour the chat field and every label that uses them.
     */
    private Color chatTextColor = new Color(Color.WHITE);
    private Color chatNameColor = new Color(Color.YELLOW);
    /**
     * Colour of the placeholder hint in the chat field. While the user types, chatTextColor
     * replaces it, and sendChatMessage and clearChatInput restore it.
     */
    private Color dimColor = new Color(0.5f, 0.5f, 0.5f, 1f); // gris

    /**
     * True once render has shifted the stage up for an on-screen keyboard. While it is true,
     * update only closes the input instead of leaving the room. clearChatInput and sendChatMessage
     * reset it to false.
     */
    private boolean move = false;

    /**
     * Shows the information dialogs for login failures, bans and connection errors, passing this
     * screen as the owner.
     */
    LoginDialogs messageHelper = new LoginDialogs();

    /**
     * Scroll panes for the user column and the chat column. They are built in buildUserListPanel
     * and buildChatPanel and wrap llistaUsuarisTable and chatTable.
     */
    private ScrollPane vistaLlistaUsuaris;
    private ScrollPane vistaChat; // xat

    /**
     * llistaUsuarisTable is rebuilt on every user list reply. chatTable only grows, one five-cell
     * row per message. statsTable is recreated each time a user's stats dialog opens.
     */
    private Table llistaUsuarisTable;
    private Table chatTable;
    private Table statsTable;

    // TextField camp del chat
    private TextField campChat;
    /**
     * The style object used by campChat. sendChatMessage, clearChatInput and the keyboard callback
     * switch its fontColor between dimColor and chatTextColor.
     */
    private TextField.TextFieldStyle chatFieldStyle;
    private Skin skinBaner;

    /**
     * Height of the area below the title bar. buildTopControls sets it, and buildUserListPanel and
     * buildChatPanel use it as the height of both scroll panes, so it must be computed first.
     */
    private float usuarisH;
    /**
     * One fifth of the screen width. The user list takes the first fifth, the chat spans the
     * middle three and the game controls take the last. With a 1280 px screen this is 256, so the
     * column separators sit at x 256 and 1024.
     */
    private float colUsuarisW;

    // Declaració de botons i imatges
    public ButtonImage backButton;
    public ButtonImage rankingButton;
    public ButtonImage botoLliure;
    public ButtonImage botoForçat;
    public ButtonImage botoCrearPrivada;
    public ButtonImage botoValorar;
    public ButtonImage botoCompartir;
    public ButtonImage botoSend;

    /**
     * Wrap widths for chat and user rows. userNameCol is set in buildUserListPanel and
     * chatMessageCol is derived from it in buildChatPanel, so the list panel must be built first.
     * Example: width 1000 with uiScale 1 gives userNameCol 200-10-10-5 = 175 and chatMessageCol
     * 600-175-10-5-5 = 405.
     */
    private float userNameCol;
    private float chatMessageCol;

    /**
     * Decorative separator bars. header and vorera run full width, contingut and contingut_centre
     * are the vertical column separators, and barraValoracio splits the public and private
     * sections of the right column.
     */
    private BarWidget vorera, header, contingut, contingut_centre, barraValoracio;
    private BarWidget barraChat; // damunt del camp del chat
    private BarWidget greenSquare;
    private BarWidget orangeSquare;

    private Label tempLabel;
    private Label labelUserName;
    private Label labelXatHeader;
    private Label labelPartidaHeader;
    private Label labelPublica;
    private Label labelPrivada;
    private Label labelUserRow;
    private Label labelChatUser;

    private Label labelNumPartidesJugades;
    private Label labelNumPartidesGuanyades;
    private Label labelNumPartidesAbandonades;
    /**
     * Both atlases come from the asset manager in buildScreen and must be loaded before any region
     * lookup in buildTopControls or the dialogs.
     */
    private TextureAtlas menuAtlas;
    private TextureAtlas onlineAtlas;

    // diàlegs
    Dialog inviteDialog; // invitació a partida privada
    /**
     * connectingDialog first holds the connection/login message built in buildScreen. Opening a
     * user's stats in actualitzaEstat replaces it, and later login and reconnect steps then clear
     * and refill whichever dialog the field currently holds.
     */
    Dialog connectingDialog;
    Dialog filterDialog; // diàleg de filtre de nivell
    private Table filterTable;
    private Table starFilterTable;
    private Table levelStarTable; // taula d'estrelles de nivell

    /**
     * Star and exit images for the level rows and the stats dialog. buildScreen loads them before
     * buildTopControls cuts 32×32 regions from their top-left corner.
     */
    private Texture starTexture; // estrelles de nivell
    private Texture exitTexture; // imatge sortida
    private Sprite botoSprite;
    private Texture texturaFiltred;

    /**
     * Win level of the local user, taken from the info reply while demanarUsuariInfo is true. It
     * stays 0 until the first such reply, and the filter star click handler does nothing while it
     * is 0.
     */
    private int nivellGuanyades;

    // imatges del botó bloquejar
    private TextureRegion blockOnTexture, blockOffTexture;

    // estrelles per a percentatges de guanyades i abandonades
    private ButtonImage star1Guanyada, star2Guanyada, star3Guanyada, star4Guanyada, star5Guanyada;
    /**
     * Five icons per row in the stats dialog. They are recreated each time the dialog opens, and
     * the info reply sets their alpha to show the level.
     */
    private ButtonImage star1Abandonada, star2Abandonada, star3Abandonada, star4Abandonada, star5Abandonada;

    private ButtonImage avImg;
    /**
     * Exists only for dialogs about other users. The info reply touches it only when the reply is
     * not about the local user, which matches when it is created.
     */
    private ButtonImage botoBloquejar;
    private Texture avatarTexture;

    // darrer missatge rebut i darrer missatge enviat
    private Object msgRebut;
    /**
     * msgRebut is the last item polled from the queue. msgGeneric is the last outgoing message
     * built here and is reused as scratch storage by many handlers, including timer tasks.
     */
    private Object msgGeneric;

    /**
     * Login data read once when the screen is constructed. It is used for the login request, for
     * reconnecting and for the share text.
     */
    DadesLogin dadesLogin = ButiCardGame.getPlatform().getDadesLogin();

    /**
     * Screen-side actions for actualitzaEstat. ESPERA means idle. INICIALITZAR moves to
     * PETICIO_USUARIS after one frame, and every other value runs its action once and returns to
     * ESPERA.
     */
    private enum Estat {ESPERA, INICIALITZAR, PETICIO_USUARIS, INFO_USUARI, FILTRENIVELLS, CONSULTA_ENTRAR_PRIVADA}

    /**
     * True while the connection dialog is shown for a reconnect, so render does not show it again
     * on every frame of the attempt.
     */
    private boolean finestraDeConnexio = false;

    // variant jugador
    private int variant = 0; // 0 = no vull jugar
    /**
     * render only drives the connection while this is TRUE. The constructor sets it, and a login
     * failure or a reported server error clears it.
     */
    Boolean enDirecte = Boolean.FALSE; // si la connexió està activa
    private Estat estat = Estat.INICIALITZAR;
    /**
     * Set when leaving for the menu. render then stops polling the network, and update will not
     * start a second departure.
     */
    private boolean desconectant = false;
    /**
     * True when avatarTexture was built from bytes sent by the server, so this screen owns it and
     * must dispose it. False when it is the asset manager's default avatar, which must not be
     * disposed here.
     */
    private boolean avatarCanviat = false;

    /**
     * Spacing units scaled by uiScale, clamped so scales below 1 keep the base size. uiScale 2
     * gives 10 and 20, uiScale 0.5 gives 5 and 10.
     */
    private float espaiPetitConst = Math.max(1f, GameConfig.uiScale) * 5f;
    private float espaiGranConst = Math.max(1f, GameConfig.uiScale) * 10f;
    /**
     * Reusable builders for atlas region names. Each name ends with the first two letters of the
     * language code in upper case, so "ca" gives "but_variant_lliure_CA". The language code must
     * therefore have at least two characters.
     */
    private StringBuilder readyKeyBuilder = new StringBuilder();
    private StringBuilder obligadaKeyBuilder = new StringBuilder();
    private StringBuilder privateKeyBuilder = new StringBuilder();
    private StringBuilder valorarKeyBuilder = new StringBuilder();
    private StringBuilder shareKeyBuilder = new StringBuilder();

    private FrameBuffer fbo = null;
    /**
     * Makes render log the GL depth buffer bits once, on the first frame only.
     */
    private boolean primerRender = true;

    /**
     * Loads and saves configDades. Every change to the level filter is persisted through it.
     */
    private GameStateStore saveLoadLib = new GameStateStore();
    /**
     * Persisted settings. nivellStar1 is the chosen level filter (1 to 5, with 0 read as unset),
     * nivellExit goes out with each ready request, and versionName and userName identify the
     * avatar and its local file.
     */
    private ConfigDades configDades;

    // comprovació periòdica de la sala quan l'app està en segon pla
    private Timer timerTemporitze;
    /**
     * True between pause and resume. While set, invitations are refused automatically, the user
     * list reply may raise a notification, and the free-user count baseline is not overwritten.
     */
    private boolean modeBackground;
    /**
     * Number of free users (variant 0 or above) last seen in the foreground. In the background it
     * is the baseline that a new count must reach to trigger the notification.
     */
    private int readyUserCount;

    /**
     * The user whose stats dialog was last requested, captured from the clicked row before estat
     * becomes INFO_USUARI.
     */
    private String selecUsuari = null;
    private String selecUsuariNom = null;
    private int selecUsuariVariant = 0;
    private boolean usuariBloquejat = false;
    /**
     * Tells the info reply handler whether to recolour the filter stars. It is set when the filter
     * dialog opens and cleared only by the next INFO_USUARI request.
     */
    private boolean demanarUsuariInfo = false;
    /**
     * Created for each invitation dialog and cancelled by either answer button, by the timeout
     * itself or by pause.
     */
    private Timer timerTempsEsperaInvitacio = null;

    /**
     * The last private game invitation (PETICIO_ENTRAR). The invitation dialog, its timeout task
     * and pause all read master, convidat and the timeout from it.
     */
    private Protocol.msgPrivada msgParamGrupsIntra;

    /**
     * Everything is built synchronously. loadLabels must run before buildScreen, which uses the
     * texts. Chat history is replayed only after buildScreen, because addChatMessage writes into
     * chatTable and vistaChat.
     */
    public SalaPartidesScreen(GameApp game, String title) {
        super(game, title);
        getGame().getLoader().startLoading();

        loadLabels(); // obtenir texts segons idioma
        configDades = saveLoadLib.loadConfig();

        // nivells inicialitzats a 5
        if (configDades.nivellStar1 == 0) {
            // Zero means the filter was never set, so it defaults to 5. With 5, the test i <= 5 -
            // nivellStar1 lights only the first star of levelStarTable.
            configDades.nivellStar1 = 5;
            saveLoadLib.saveConfig(configDades);
        }
        Gdx.app.log("SalaP/configRecuperar", "configDades.nivellStar : " + configDades.nivellStar1);
        if (configDades.nivellExit == 0) {
            // nivellExit gets the same default. This screen never changes it, only sends it with
            // each msgReadyPartidaV2.
            configDades.nivellExit = 5;
            saveLoadLib.saveConfig(configDades);
        }
        buildScreen();

        // Both message histories start empty for this room. histMsgRebutsSC later receives
        // msgIniciPartida when its seq is non-zero.
        ConnexioGlobal.histMsgRebutsSC.clear();
        ConnexioGlobal.histMsgEnviatsCS.clear();
        // omplim el xat
        for (int i = 0; i < ConnexioGlobal.llistaMissatgeChat.size(); i++) {
            // Chat history lives in ConnexioGlobal and outlives a single screen. It is cleared
            // only when going back to the menu or when a game starts, so entries are redrawn here
            // in the order they were received.
            addChatMessage(ConnexioGlobal.llistaMissatgeChat.get(i).usuariNom, ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat, ConnexioGlobal.llistaMissatgeChat.get(i).missatge);
        }

        ButiCardGame.getPlatform().showInterstitial();
        // Turning this on lets the next render start or check the connection. Until then no
        // network work runs.
        enDirecte = Boolean.TRUE;
        modeBackground = false;
        demanarUsuariInfo = false;
    }


    /**
     * Called each frame after estatEnBucle. It does nothing until the client is in A_SALA, so a
     * button that sets estat during login has its action put off until the room is entered.
     */
    private void actualitzaEstat() {
        if (ConnexioGlobal.client.getEstatClient() != Protocol.EstatClient.A_SALA) {
            return;
        }

        switch (estat) {
            case INICIALITZAR:
                // Takes one frame. The list request is sent on the following call.
                estat = Estat.PETICIO_USUARIS;
                Gdx.app.log("actualitzaEstat", "transició a " + estat);
                break;

            case PETICIO_USUARIS:
                // Runs once per entry into A_SALA, because login resets estat to INICIALITZAR. The
                // reply comes back through the queue as msgRespostaLlistaUsuaris and is drawn by
                // refrescaScrollUsuaris.
                Protocol.msgPeticioLlistaUsuaris peticioLlista = new Protocol.msgPeticioLlistaUsuaris();
                msgGeneric = peticioLlista;
                peticioLlista.usuari = ConnexioGlobal.client.getUsuari();
                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviada petició llista usuaris");
                estat = Estat.ESPERA;
                Gdx.app.log("actualitzaEstat", "transició a " + estat);
                break;

            case INFO_USUARI:
                // pregunta info usuari
                demanarUsuariInfo = false;
                // demanarUsuariInfo was just cleared, so the reply to this request fills the stats
                // dialog built below and leaves the filter stars alone. The reply can only be
                // polled on a later frame, after the dialog exists.
                Protocol.msgPeticioInfoUsuari peticioInfo = new Protocol.msgPeticioInfoUsuari();
                msgGeneric = peticioInfo;
                peticioInfo.usuari = ConnexioGlobal.client.getUsuari();
                peticioInfo.usuariInfo = selecUsuari;
                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat msgPeticioInfoUsuari: " + selecUsuari);

                // Each dialog gets its own Skin. When uiScale is above 1 the background's minimum
                // size is multiplied by uiScale plus half of it, so uiScale 2 makes it three times
                // larger.
                Skin skinE = new Skin();
                TextureRegion bgRegionE = menuAtlas.findRegion("boto_buit");
                Drawable backgroundE = new TextureRegionDrawable(bgRegionE);
                if (GameConfig.uiScale > 1) {
                    backgroundE.setMinWidth(backgroundE.getMinWidth() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                    backgroundE.setMinHeight(backgroundE.getMinHeight() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                }
                Window.WindowStyle wsE = new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, backgroundE);
                skinE.add("default", wsE);
                skinE.add("default", new Label.LabelStyle(AssetLoader.fontSmall, Color.WHITE));
                TextButton.TextButtonStyle tbStyleE = new TextButton.TextButtonStyle();
                tbStyleE.font = AssetLoader.fontMedium;
                skinE.add("default", tbStyleE);
                // The result handler only unboxes the Boolean. Every button added with a value
                // therefore just lets the dialog close itself.
                connectingDialog = new Dialog("", skinE) {
                    @Override
                    protected void result(Object obj) {
                        ((Boolean) obj).booleanValue();
                    }
                };
                // Layout is a name row (avatar, spacer, name spanning six columns), then rows of
                // label, spacer, count and five icons, then an optional block row.
                statsTable = new Table();
                // avatar
                avImg = new ButtonImage(256f, 256f, null, false);
                // Only a texture built from server bytes is disposed here. The default avatar
                // belongs to the asset manager.
                if (avatarCanviat) {
                    if (avatarTexture != null) {
                        avatarTexture.dispose();
                    }
                }
                avatarCanviat = false;
                // The default avatar is shown until the info reply brings avatar bytes, which then
                // replace it with a 256×256 region of the decoded image.
                avatarTexture = getAssets().get("data/marc/avatar_huma.png", Texture.class);
                TextureRegion textureRegion_Avatar = new TextureRegion(avatarTexture, 0, 0, 256, 256);
                avImg.setTexture(textureRegion_Avatar, true);
                statsTable.add(avImg).padTop(40f).fillX();
                statsTable.add().minWidth(20).fillX();
                Label.LabelStyle labelStyleE = new Label.LabelStyle(AssetLoader.fontSmall, null);
                tempLabel = new Label(selecUsuariNom, labelStyleE);
                // usuari no valorable en vermell, si no groc
                if (selecUsuariVariant < 0) {
                    // Same colour rule as the user list: a negative variant is red, anything else
                    // yellow.
                    tempLabel.setColor(Color.RED);
                } else {
                    tempLabel.setColor(Color.YELLOW);
                }
                statsTable.add(tempLabel).colspan(6).padLeft(50f).fillX();
                statsTable.row();
                tempLabel = new Label(GameConfig.strings.get("statsJugades"), labelStyleE);
                statsTable.add(tempLabel).fillX();
                statsTable.add().minWidth(20).fillX();
                // Counts show "0" until the reply arrives. The reply handler also uses this label
                // being non-null to know that a stats dialog was built.
                labelNumPartidesJugades = new Label("0", labelStyleE);
                statsTable.add(labelNumPartidesJugades).colspan(6).padLeft(50f).fillX();
                statsTable.row();
                tempLabel = new Label(GameConfig.strings.get("statsGuanyades"), labelStyleE);
                statsTable.add(tempLabel).fillX();
                statsTable.add().minWidth(20).fillX();
                labelNumPartidesGuanyades = new Label("0", labelStyleE);
                statsTable.add(labelNumPartidesGuanyades).padLeft(50f).fillX();

                // estrelles de percentatge de guanyades
                star1Guanyada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star2Guanyada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star3Guanyada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star4Guanyada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star5Guanyada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                // One 32×32 region, shared by all five icons of the row.
                TextureRegion getStarG = new TextureRegion(starTexture, 0, 0, 32, 32);
                star1Guanyada.setTexture(getStarG, true);
                star2Guanyada.setTexture(getStarG, true);
                star3Guanyada.setTexture(getStarG, true);
                star4Guanyada.setTexture(getStarG, true);
                star5Guanyada.setTexture(getStarG, true);

                // Left padding 50 on the first icon only, so the five icons sit together after the
                // count in the same columns as the name span.
                statsTable.add(star1Guanyada).padLeft(50f).padBottom(espaiPetitConst).fillX();
                statsTable.add(star2Guanyada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star3Guanyada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star4Guanyada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star5Guanyada).padBottom(espaiPetitConst).fillX();

                // jugades abandonades
                statsTable.row();
                tempLabel = new Label(GameConfig.strings.get("statsAbandonades"), labelStyleE);
                statsTable.add(tempLabel).fillX();
                statsTable.add().minWidth(20).fillX();
                labelNumPartidesAbandonades = new Label("0", labelStyleE);
                statsTable.add(labelNumPartidesAbandonades).padLeft(50f).fillX();

                // icones de percentatge d'abandonades
                star1Abandonada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star2Abandonada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star3Abandonada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star4Abandonada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);
                star5Abandonada = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, null, false);

                // The abandoned row uses the exit image in the same five-column layout as the win
                // row.
                TextureRegion getStarR = new TextureRegion(exitTexture, 0, 0, 32, 32);
                star1Abandonada.setTexture(getStarR, true);
                star2Abandonada.setTexture(getStarR, true);
                star3Abandonada.setTexture(getStarR, true);
                star4Abandonada.setTexture(getStarR, true);
                star5Abandonada.setTexture(getStarR, true);

                statsTable.add(star1Abandonada).padLeft(50f).padBottom(espaiPetitConst).fillX();
                statsTable.add(star2Abandonada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star3Abandonada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star4Abandonada).padBottom(espaiPetitConst).fillX();
                statsTable.add(star5Abandonada).padBottom(espaiPetitConst).fillX();

                // Reset until the reply's bloquejat field says otherwise, so a new dialog never
                // shows the last user's block state.
                usuariBloquejat = false;

                // si no és l'usuari actual afegim el botó de bloqueig
                if (!selecUsuari.equals(ConnexioGlobal.client.getUsuari())) {
                    // The block row is added only for other users, and the reply handler uses the
                    // same test, so botoBloquejar is never touched for the local user.
                    statsTable.row();
                    tempLabel = new Label(GameConfig.strings.get("bloquejar"), labelStyleE);
                    statsTable.add(tempLabel).fillX();
                    statsTable.add().minWidth(20).fillX();

                    // Size is 146×60 scaled by uiScale and then by 0.8, so uiScale 1 gives
                    // 116.8×48.
                    botoBloquejar = new ButtonImage(146f * GameConfig.uiScale * 0.8f, GameConfig.uiScale * 60f * 0.8f, blockOffTexture, false);

                    botoBloquejar.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // si l'usuari està bloquejat el desbloquegem i a la inversa
                            if (usuariBloquejat) {
                                // Toggling updates the image and usuariBloquejat at once, without
                                // waiting for the server. Only a later info reply overwrites them.
                                msgGeneric = new Protocol.msgDesbloquejar();
                                ((Protocol.msgDesbloquejar) msgGeneric).usuari = ConnexioGlobal.client.getUsuari();
                                ((Protocol.msgDesbloquejar) msgGeneric).usuariDesbloquejar = selecUsuari;
                                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat msgDesbloquejar: " + selecUsuari);
                                botoBloquejar.setTexture(blockOffTexture, true);
                                usuariBloquejat = false;
                            } else {
                                msgGeneric = new Protocol.msgBloquejar();
                                ((Protocol.msgBloquejar) msgGeneric).usuari = ConnexioGlobal.client.getUsuari();
                                ((Protocol.msgBloquejar) msgGeneric).usuariBloquejar = selecUsuari;
                                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat msgBloquejar: " + selecUsuari);
                                botoBloquejar.setTexture(blockOnTexture, true);
                                usuariBloquejat = true;
                            }
                        }

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                            return super.touchDown(event, x, y, pointer, button);
                        }
                    });
                    statsTable.add(botoBloquejar).colspan(6).padLeft(50f).fillX();
                }
                // Packed before being added so the dialog sizes itself to the finished table.
                statsTable.pack();
                connectingDialog.getContentTable().add(statsTable);
                TextButton btnCa = new TextButton(GameConfig.strings.get("okMessage"), skinE);
                btnCa.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                // OK carries TRUE, which result ignores, so it only closes the dialog.
                connectingDialog.button(btnCa, Boolean.TRUE);
                connectingDialog.getButtonTable().add().center();
                connectingDialog.show(getStage(), Actions.fadeIn(1f));
                // Centres the dialog, rounding to whole pixels. A 1280-wide stage and a 400-wide
                // dialog give x = 440.
                connectingDialog.setPosition(Math.round((getStage().getWidth() - connectingDialog.getWidth()) / 2), Math.round((getStage().getHeight() - connectingDialog.getHeight()) / 2));
                // Going back to ESPERA makes this dialog build once per click, not every frame.
                estat = Estat.ESPERA;
                break;

            case FILTRENIVELLS:
                // demanem la info del propi usuari per saber els nivells permesos
                demanarUsuariInfo = true;
                // Asks for the local user's own info. With demanarUsuariInfo set, the reply stores
                // nivellGuanyades and decides which filter stars can be picked.
                Protocol.msgPeticioInfoUsuari peticioFiltre = new Protocol.msgPeticioInfoUsuari();
                msgGeneric = peticioFiltre;
                peticioFiltre.usuari = ConnexioGlobal.client.getUsuari();
                peticioFiltre.usuariInfo = ConnexioGlobal.client.getUsuari();
                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat msgPeticioInfoUsuari: " + selecUsuari);

                Skin skinD = new Skin();
                TextureRegion bgRegion = menuAtlas.findRegion("boto_buit");
                Drawable background = new TextureRegionDrawable(bgRegion);
                if (GameConfig.uiScale > 1) {
                    background.setMinWidth(background.getMinWidth() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                    background.setMinHeight(background.getMinHeight() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                }
                Window.WindowStyle ws = new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, background);
                skinD.add("default", ws);
                skinD.add("default", new Label.LabelStyle(AssetLoader.fontSmall, Color.WHITE));
                TextButton.TextButtonStyle tbStyle = new TextButton.TextButtonStyle();
                tbStyle.font = AssetLoader.fontMedium;
                skinD.add("default", tbStyle);
                // The result handler only unboxes the Boolean, so the OK button closes the dialog
                // after its own click listener has run.
                filterDialog = new Dialog("", skinD) {
                    @Override
                    protected void result(Object obj) {
                        ((Boolean) obj).booleanValue();
                    }
                };
                filterTable = new Table();
                starFilterTable = new Table();

                Label.LabelStyle lStyle1 = new Label.LabelStyle(AssetLoader.fontSmall, null);
                Label labelFiltreNivells = new Label(GameConfig.strings.get("filtreNivells"), lStyle1);
                labelFiltreNivells.setColor(Color.WHITE);
                filterTable.add(labelFiltreNivells).center().top().spaceBottom(50f).align(Align.top);
                filterTable.row();

                for (int i = 0; i < 5; i++) {
                    // Star i stands for level 5 - i, so the leftmost star is level 5 and the
                    // rightmost is level 1.
                    ButtonImage star = new ButtonImage(
                            GameConfig.uiScale * 52f,
                            GameConfig.uiScale * 52f,
                            new TextureRegion(starTexture, 0, 0, 32, 32),
                            false
                    );

                    star.addListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                            return super.touchDown(event, x, y, pointer, button);
                        }
                    });

                    // The loop index is copied into a final local so each star's listener keeps
                    // its own index.
                    final int idxBtnFNStarD = i;
                    star.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // la primera estrella equival al nivell 5
                            configDades.nivellStar1 = 5 - idxBtnFNStarD;

                            // Nothing changes or is saved until the own-info reply has set
                            // nivellGuanyades. Only stars 0 to 5 - nivellGuanyades are repainted.
                            // Example: nivellGuanyades 3 and a click on star 1 (level 4) make
                            // stars 0 and 1 opaque and star 2 dimmed to 0.4, while stars 3 and 4
                            // keep the reply's colouring.
                            if (nivellGuanyades > 0) {
                                for (int i = 0; i < 6 - nivellGuanyades; i++) {
                                    if (5 - i >= configDades.nivellStar1) {
                                        starFilterTable.getChild(i).setColor(1f, 1f, 1f, 1f);
                                    } else {
                                        starFilterTable.getChild(i).setColor(1f, 1f, 1f, 0.4f);
                                    }
                                }
                                Gdx.app.log("btnFNStarD", "clickat/idxBtnFNStarD : " + idxBtnFNStarD);
                                Gdx.app.log("btnFNStarD", "configDades.nivellStar1 : " + configDades.nivellStar1);
                                saveLoadLib.saveConfig(configDades);
                            }
                        }
                    });
                    // Each cell is as wide as the star is tall, which keeps the star row square.
                    starFilterTable.add(star).width(star.getHeight()).center();
                }
                Label lStyle2 = new Label(GameConfig.strings.get("HelpFiltreNivells1"), lStyle1);
                lStyle2.setColor(Color.WHITE);

                // The filter table holds the title, the star row and the help text, with 60 px of
                // padding inside the dialog.
                filterTable.validate();
                filterTable.add(starFilterTable);
                filterTable.row();
                filterTable.add(lStyle2).padTop(50f);
                filterDialog.getContentTable().add(filterTable).pad(60f, 60f, 60f, 60f);
                TextButton btnC = new TextButton(GameConfig.strings.get("okMessage"), skinD);
                // On close, the small star row under the filter button is repainted from the saved
                // level. Star i shows when i <= 5 - nivellStar1 and is otherwise hidden with alpha
                // 0, so level 3 shows stars 0 to 2.
                btnC.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // en tancar pintem les estrelles seleccionades
                        for (int i = 0; i < 5; i++) {
                            if (i <= 5 - configDades.nivellStar1) {
                                levelStarTable.getChild(i).setColor(1f, 1f, 1f, 1f);
                            } else {
                                levelStarTable.getChild(i).setColor(1f, 1f, 1f, 0.0f);
                            }
                        }
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                filterDialog.button(btnC, Boolean.TRUE);
                filterDialog.getButtonTable().add().center();
                filterDialog.show(getStage(), Actions.fadeIn(1f));
                filterDialog.setPosition(Math.round((getStage().getWidth() - filterDialog.getWidth()) / 2), Math.round((getStage().getHeight() - filterDialog.getHeight()) / 2));
                // One-shot, like the stats dialog. The dialog stays until OK is pressed.
                estat = Estat.ESPERA;
                break;

            case CONSULTA_ENTRAR_PRIVADA:
                // diàleg d'invitació a una partida privada
                Skin skinC = new Skin();
                // Built only when an invitation arrives in the foreground. In the background
                // estatEnBucle refuses it instead.
                TextureRegion bgRegionC = menuAtlas.findRegion("boto_buit");
                Drawable backgroundC = new TextureRegionDrawable(bgRegionC);
                if (GameConfig.uiScale > 1) {
                    backgroundC.setMinWidth(backgroundC.getMinWidth() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                    backgroundC.setMinHeight(backgroundC.getMinHeight() * (GameConfig.uiScale + GameConfig.uiScale / 2));
                }
                Window.WindowStyle wsC = new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, backgroundC);
                skinC.add("default", wsC);
                skinC.add("default", new Label.LabelStyle(AssetLoader.fontSmall, Color.WHITE));
                TextButton.TextButtonStyle tbStyleC = new TextButton.TextButtonStyle();
                tbStyleC.font = AssetLoader.fontMedium;
                skinC.add("default", tbStyleC);
                inviteDialog = new Dialog("", skinC) {
                    @Override
                    protected void result(Object obj) {
                        ((Boolean) obj).booleanValue();
                    }
                };
                Table textTable = new Table(skinC);
                // el text auxiliar es parteix en línies pel guió
                if (msgParamGrupsIntra.textAuxiliar.contains("-")) {
                    // A hyphen in textAuxiliar splits it into one label per line, so "a-b" shows
                    // as two rows. String.split drops empty trailing pieces.
                    String[] linies = msgParamGrupsIntra.textAuxiliar.split("-");
                    for (int i = 0; i < linies.length; i++) {
                        textTable.add(new Label(linies[i], skinC));
                        textTable.row();
                    }
                } else {
                    textTable.add(new Label(msgParamGrupsIntra.textAuxiliar, skinC));
                }
                inviteDialog.getContentTable().add(textTable).center();
                new Protocol.msgPrivada().master = "";
                TextButton btnSi = new TextButton(GameConfig.strings.get("si"), skinC);
                // Accepting cancels the timeout, sends CLIENT_ACCEPTA_ENTRAR with the invitation's
                // master and guest, then opens the private room for that master. The message is
                // queued before the screen changes.
                btnSi.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        timerTempsEsperaInvitacio.cancel();
                        msgGeneric = new Protocol.msgPrivada();
                        ((Protocol.msgPrivada) msgGeneric).master = msgParamGrupsIntra.master;
                        ((Protocol.msgPrivada) msgGeneric).convidat = msgParamGrupsIntra.convidat;
                        ((Protocol.msgPrivada) msgGeneric).TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_ACCEPTA_ENTRAR;
                        ConnexioGlobal.enviarMsg(msgGeneric, false, true);
                        SalaPartidesPrivades privades = new SalaPartidesPrivades(getGame(), "Sala Partides Privades Screen", msgParamGrupsIntra.master);
                        getGame().setScreen(privades);
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                TextButton btnNo = new TextButton(GameConfig.strings.get("no"), skinC);
                // Refusing cancels the timeout and sends CLIENT_NO_ACCEPTA_ENTRAR. The user stays
                // in this room.
                btnNo.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        timerTempsEsperaInvitacio.cancel();
                        msgGeneric = new Protocol.msgPrivada();
                        ((Protocol.msgPrivada) msgGeneric).master = msgParamGrupsIntra.master;
                        ((Protocol.msgPrivada) msgGeneric).convidat = msgParamGrupsIntra.convidat;
                        ((Protocol.msgPrivada) msgGeneric).TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_NO_ACCEPTA_ENTRAR;
                        ConnexioGlobal.enviarMsg(msgGeneric, false, true);
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                Table botonsTable = new Table();
                botonsTable.add(btnSi).minWidth(50f).colspan(10);
                botonsTable.add(btnNo).minWidth(50f).colspan(10);
                // si no es respon a temps s'avisa el servidor i es tanca el diàleg
                timerTempsEsperaInvitacio = new Timer();
                // Runs on the Timer thread after TimeTimeoutMissatge milliseconds. If the dialog
                // is still visible, it sends CLIENT_TIMEOUT for the same invitation, removes the
                // dialog and ends its own timer.
                timerTempsEsperaInvitacio.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Actor dialog = inviteDialog;
                        if (dialog != null && dialog.isVisible()) {
                            msgGeneric = new Protocol.msgPrivada();
                            ((Protocol.msgPrivada) msgGeneric).master = msgParamGrupsIntra.master;
                            ((Protocol.msgPrivada) msgGeneric).convidat = msgParamGrupsIntra.convidat;
                            ((Protocol.msgPrivada) msgGeneric).TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_TIMEOUT;
                            ConnexioGlobal.enviarMsg(msgGeneric, false, true);
                            inviteDialog.remove();
                            timerTempsEsperaInvitacio.cancel();
                        }
                    }
                }, msgParamGrupsIntra.TimeTimeoutMissatge);
                inviteDialog.button(btnSi, Boolean.TRUE);
                inviteDialog.getButtonTable().add().center();
                inviteDialog.getButtonTable().add(botonsTable);
                inviteDialog.button(btnNo, Boolean.TRUE);
                inviteDialog.show(getStage(), Actions.fadeIn(1f));
                inviteDialog.setPosition(Math.round((getStage().getWidth() - inviteDialog.getWidth()) / 2), Math.round((getStage().getHeight() - inviteDialog.getHeight()) / 2));
                // The dialog waits for an answer or the timeout while the screen goes back to
                // idle.
                estat = Estat.ESPERA;
                break;

            default:
                break;
        }
    }

    private void estatEnBucle() {
        // Locks on the current client object because the background timer from pause calls this
        // method from another thread. Render and timer calls on the same client therefore never
        // interleave.
        synchronized (ConnexioGlobal.client) {
            switch (ConnexioGlobal.client.getEstatClient()) {
                // A new connection is not logged in yet. The login carries the login data, the
                // server language, the device id hash and fixed type and origin codes, and a new
                // session UUID is created for each attempt.
                case CONNECTAT:
                    Protocol.msgPeticioLogin login = new Protocol.msgPeticioLogin();
                    msgGeneric = login;
                    login.dadesLogin = dadesLogin;
                    login.idioma = GameConfig.strings.languageCode(); // idioma al servidor
                    login.tipus = 'T';
                    login.idUsuariHash = Identificador.idHash.toString();
                    login.usuari = dadesLogin.Mail();
                    login.usuariNom = dadesLogin.MailPerMostrar();
                    login.origen = 'S';

                    ConnexioGlobal.sessio = UUID.randomUUID();

                    // The queue is cleared before sending, so older items left in it are not read
                    // as the answer to this login, and the answer itself is not lost.
                    ConnexioGlobal.cua.clear();
                    ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                    ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.LOGIN_EN_CURS);
                    Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());
                    // The connection dialog switches to the login-in-progress text while the
                    // answer is awaited.
                    connectingDialog.getContentTable().clear();
                    connectingDialog.text(GameConfig.strings.get("logCurs"));
                    break;

                case LOGIN_EN_CURS:
                    // One item is polled per call. Anything that is not a msgResposta is dropped.
                    msgRebut = ConnexioGlobal.cua.poll();
                    if (msgRebut != null && msgRebut instanceof Protocol.msgResposta) {
                        // Status 0 means success: the client enters A_SALA and estat returns to
                        // INICIALITZAR, which sends the user list request on the following frames.
                        if (((Protocol.msgResposta) msgRebut).status == 0) {
                            ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
                            Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());
                            estat = Estat.INICIALITZAR;
                            Gdx.app.log("actualitzaEstat", "transició a " + estat);

                            // comprovem l'avatar desat al servidor
                            if (configDades.versionName != null && !configDades.versionName.equals("")) {
                                // versionName is used as the avatar's id. If one is stored, the
                                // server is told about it and may answer with msgReclamaAvatar,
                                // which is handled in A_SALA.
                                Protocol.msgCheckAvatar checkAvatar = new Protocol.msgCheckAvatar();
                                msgGeneric = checkAvatar;
                                checkAvatar.usuari = ConnexioGlobal.client.getUsuari();
                                checkAvatar.UUIDAvatar = configDades.versionName;
                                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                            }
                            connectingDialog.remove();
                            finestraDeConnexio = false;
                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) msgRebut).missatge);
                            break;
                        }
                        // Any non-zero status is a failure. The connection stops being driven
                        // (enDirecte false), the dialog closes, the message is shown and the
                        // client is ended.
                        GameLogger.error("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) msgRebut).missatge);

                        enDirecte = Boolean.FALSE;
                        connectingDialog.remove();
                        finestraDeConnexio = false;

                        // Status 2 shows the server text as it is. Every other failure code gets
                        // an "Error:" prefix.
                        if (((Protocol.msgResposta) msgRebut).status == 2) {
                            messageHelper.showInfo(String.format(((Protocol.msgResposta) msgRebut).missatge), this);
                        } else {
                            messageHelper.showInfo(String.format("Error:\n%s", ((Protocol.msgResposta) msgRebut).missatge), this);
                        }
                        ConnexioGlobal.client.acabar();
                    }
                    break;

                case A_SALA:
                    // One queued item is handled per call, so per frame in the foreground and per
                    // second in the background. The type checks below are separate ifs, so each
                    // item matches its own branch.
                    msgRebut = ConnexioGlobal.cua.poll();
                    if (msgRebut != null) {
                        // petició d'entrar a una partida privada
                        if (msgRebut instanceof Protocol.msgPrivada && ((Protocol.msgPrivada) msgRebut).TipusMissatge.equals(Protocol.TipusMissatgePrivada.PETICIO_ENTRAR)) {
                            // The invitation is stored before branching, because the dialog, its
                            // timeout and pause all read it later.
                            msgParamGrupsIntra = (Protocol.msgPrivada) msgRebut;
                            if (!modeBackground) {
                                estat = Estat.CONSULTA_ENTRAR_PRIVADA;
                            } else {
                                // en segon pla es rebutja la invitació
                                Protocol.msgPrivada privada = new Protocol.msgPrivada();
                                // In the background the invitation is refused at once, because no
                                // dialog can be answered.
                                msgGeneric = privada;
                                privada.master = msgParamGrupsIntra.master;
                                privada.convidat = msgParamGrupsIntra.convidat;
                                privada.TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_NO_ACCEPTA_ENTRAR;
                                ConnexioGlobal.enviarMsg(privada, false, true);
                            }
                        }
                        // quiHaEnviat 0 marks a system message, which is drawn in systemColor and
                        // plays the message sound. Own messages are stored with -1.
                        if (msgRebut instanceof Protocol.msgChat) {
                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] SALA - rebut missatge chat: " + ((Protocol.msgChat) msgRebut).missatge);

                            MissatgeChat missatgeChat = new MissatgeChat();

                            missatgeChat.quiHaEnviat = ((Protocol.msgChat) msgRebut).qui;
                            missatgeChat.usuari = ((Protocol.msgChat) msgRebut).usuari;
                            missatgeChat.usuariNom = ((Protocol.msgChat) msgRebut).usuariNom;
                            missatgeChat.missatge = ((Protocol.msgChat) msgRebut).missatge;

                            // Messages from the sender "ButiWelc" are kept and shown only while
                            // GameConfig.welcomeChatShown is false, so only the first welcome
                            // appears.
                            if (missatgeChat.usuari.equals("ButiWelc")) {
                                // Només mostrem el primer missatge de benvinguda
                                if (!GameConfig.welcomeChatShown) {
                                    ConnexioGlobal.llistaMissatgeChat.add(missatgeChat);
                                    if (missatgeChat.quiHaEnviat == 0) {
                                        GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
                                    }
                                    addChatMessage(missatgeChat.usuariNom, missatgeChat.quiHaEnviat, missatgeChat.missatge);
                                    GameConfig.welcomeChatShown = true;
                                }
                            } else {
                                ConnexioGlobal.llistaMissatgeChat.add(missatgeChat);
                                if (missatgeChat.quiHaEnviat == 0) {
                                    GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
                                }
                                addChatMessage(missatgeChat.usuariNom, missatgeChat.quiHaEnviat, missatgeChat.missatge);
                            }
                        }

                        // el servidor demana l'avatar
                        if (msgRebut instanceof Protocol.msgReclamaAvatar) {
                            // The avatar is read from the local file named by
                            // configDades.userName. readBytes throws if the file is missing. The
                            // copy stops at whichever comes first, the file length or 1048576
                            // bytes.
                            if (configDades.versionName != null) {
                                byte[] dades = Gdx.files.local(configDades.userName).readBytes();
                                Protocol.msgEnviaAvatarServer enviaAvatar = new Protocol.msgEnviaAvatarServer();
                                msgGeneric = enviaAvatar;
                                enviaAvatar.usuari = ConnexioGlobal.client.getUsuari();
                                enviaAvatar.UUIDAvatar = configDades.versionName;
                                enviaAvatar.dades = new byte[dades.length];
                                for (int i = 0; i < dades.length && i < 1048576; i++) {
                                    enviaAvatar.dades[i] = dades[i];
                                }
                                ConnexioGlobal.enviarMsg(msgGeneric, false, false);
                            }
                        }
                        // Each list reply rebuilds the whole user column.
                        if (msgRebut instanceof Protocol.msgRespostaLlistaUsuaris) {
                            refrescaScrollUsuaris(((Protocol.msgRespostaLlistaUsuaris) msgRebut).usuaris);
                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda llista " + ((Protocol.msgRespostaLlistaUsuaris) msgRebut).usuaris.size() + " usuaris.");
                        }

                        if (msgRebut instanceof Protocol.msgRespostaInfoUsuari) {
                            // Only while demanarUsuariInfo is set, the filter stars are
                            // recoloured. The filter dialog was built in the same render call that
                            // sent the request, so starFilterTable exists by the time the reply is
                            // polled.
                            if (demanarUsuariInfo) {
                                // estrelles del filtre segons el nivell de l'usuari
                                nivellGuanyades = ((Protocol.msgRespostaInfoUsuari) msgRebut).percNivellGu;
                                // Stars up to the saved filter are opaque, stars up to the user's
                                // own level are dimmed but clickable, and the rest are faint and
                                // disabled. Example: filter 5 and level 3 give star 0 opaque,
                                // stars 1 and 2 at 0.4 and stars 3 and 4 at 0.1 and untouchable.
                                for (int i = 0; i < 5; i++) {
                                    if (i <= 5 - configDades.nivellStar1) {
                                        starFilterTable.getChild(i).setColor(1f, 1f, 1f, 1f);
                                        starFilterTable.getChild(1).setTouchable(Touchable.enabled);
                                    } else if (i <= 5 - nivellGuanyades) {
                                        starFilterTable.getChild(i).setColor(1f, 1f, 1f, 0.4f);
                                        starFilterTable.getChild(i).setTouchable(Touchable.enabled);
                                    } else {
                                        starFilterTable.getChild(i).setColor(1f, 1f, 1f, 0.1f);
                                        starFilterTable.getChild(i).setTouchable(Touchable.disabled);
                                    }
                                }
                            }
                            // Once any stats dialog exists, every info reply, including one asked
                            // for the filter, writes into the labels and icons of the dialog built
                            // last.
                            if (labelNumPartidesJugades != null) {
                                if (((Protocol.msgRespostaInfoUsuari) msgRebut).avatarDades != null) {
                                    // textura de l'avatar a partir de les dades rebudes
                                    Pixmap pixmap = new Pixmap(((Protocol.msgRespostaInfoUsuari) msgRebut).avatarDades, 0, ((Protocol.msgRespostaInfoUsuari) msgRebut).avatarDades.length);
                                    // The bytes are decoded as an encoded image. The top-left
                                    // 256×256 region becomes the avatar, and avatarCanviat marks
                                    // the texture for disposal.
                                    avatarTexture = new Texture(pixmap);
                                    TextureRegion textureRegion_Avatar = new TextureRegion(avatarTexture, 0, 0, 256, 256);
                                    avImg.setTexture(textureRegion_Avatar, true);
                                    avatarCanviat = true;
                                }
                                labelNumPartidesJugades.setText(String.format("%d", ((Protocol.msgRespostaInfoUsuari) msgRebut).valJugades));
                                labelNumPartidesGuanyades.setText(String.format("%d", ((Protocol.msgRespostaInfoUsuari) msgRebut).valGuanyades));
                                labelNumPartidesAbandonades.setText(String.format("%d", ((Protocol.msgRespostaInfoUsuari) msgRebut).valAbandonades));
                                // estrelles de guanyades (1 és el millor nivell)
                                switch (((Protocol.msgRespostaInfoUsuari) msgRebut).percNivellGu) {
                                    // A lower percNivellGu means more stars: 1 lights all five, 2
                                    // four, 3 three, 4 two, and any other value one. Unlit icons
                                    // use alpha 0.2.
                                    case 1:
                                        star1Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star2Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star3Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star4Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star5Guanyada.setColor(1f, 1f, 1f, 1f);
                                        break;
                                    case 2:
                                        star1Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star2Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star3Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star4Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star5Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    case 3:
                                        star1Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star2Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star3Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star4Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    case 4:
                                        star1Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star2Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star3Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star4Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    default:
                                        star1Guanyada.setColor(1f, 1f, 1f, 1f);
                                        star2Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star3Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star4Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Guanyada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                }

                                // icones d'abandonades
                                switch (((Protocol.msgRespostaInfoUsuari) msgRebut).percNivellAb) {
                                    // percNivellAb lights as many icons as its value for 2 to 5,
                                    // so 3 lights three. Any other value, 1 included, lights one.
                                    case 2:
                                        star1Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star2Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star3Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star4Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    case 3:
                                        star1Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star2Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star3Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star4Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    case 4:
                                        star1Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star2Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star3Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star4Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star5Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                    case 5:
                                        star1Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star2Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star3Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star4Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star5Abandonada.setColor(1f, 1f, 1f, 1f);
                                        break;
                                    default:
                                        star1Abandonada.setColor(1f, 1f, 1f, 1f);
                                        star2Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star3Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star4Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        star5Abandonada.setColor(1f, 1f, 1f, 0.2f);
                                        break;
                                }

                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] percNivellGu: " + ((Protocol.msgRespostaInfoUsuari) msgRebut).percNivellGu);
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] percNivellAb: " + ((Protocol.msgRespostaInfoUsuari) msgRebut).percNivellAb);
                                // estat del botó de bloqueig si no és l'usuari actual
                                if (!ConnexioGlobal.client.getUsuari().equals(((Protocol.msgRespostaInfoUsuari) msgRebut).usuariInfo)) {
                                    // The block image follows the server's bloquejat only when the
                                    // reply is about another user, the same case in which
                                    // botoBloquejar was created.
                                    usuariBloquejat = ((Protocol.msgRespostaInfoUsuari) msgRebut).bloquejat;
                                    if (usuariBloquejat) {
                                        botoBloquejar.setTexture(blockOnTexture, true);
                                    } else {
                                        botoBloquejar.setTexture(blockOffTexture, true);
                                    }
                                }
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebut msgRespostaInfoUsuari");
                            }
                        }

                        // A ban notice is only shown. The connection is left to the server.
                        if (msgRebut instanceof Protocol.msgUsuariBanejat) {
                            messageHelper.showInfo(String.format(((Protocol.msgUsuariBanejat) msgRebut).missatge), this);
                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] " + " UsuariBanejat a sala ");
                        }

                        // A game start stores the message for replay if its seq is non-zero,
                        // clears the room chat and publishes the message in ConnexioGlobal for
                        // PartidaScreenNet. It then switches screen and finally sets
                        // PARTIDA_EN_CURS, all while still holding the client lock.
                        if (msgRebut instanceof Protocol.msgIniciPartida) {
                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació inici partida " + ((Protocol.msgIniciPartida) msgRebut).id);

                            if (((Protocol.msgGeneric) msgRebut).seq != 0)
                                ConnexioGlobal.histMsgRebutsSC.add(msgRebut);
                            ConnexioGlobal.llistaMissatgeChat.clear();
                            ConnexioGlobal.msgIniciPartida = ((Protocol.msgIniciPartida) msgRebut);
                            PartidaScreenNet net = new PartidaScreenNet(getGame(), "Partida Screen Net");
                            getGame().setScreen(net);
                            ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.PARTIDA_EN_CURS);
                            Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void sendChatMessage(String missatge) {
        // Moves the stage back to its resting position, which undoes any keyboard shift from
        // render.
        MoveToAction action = Actions.moveTo(0f, 0f);
        getGame().runAction(this, action, this, null, false);
        move = false;
        // Amagar el teclat
        Gdx.input.setOnscreenKeyboardVisible(false);

        // The bubble is drawn at once, without waiting for the server.
        addOwnChatBubble(missatge);

        MissatgeChat missatgeChat = new MissatgeChat();
        // -1 marks the local user's own message. On replay it is not 0, so it gets the normal name
        // and text colours.
        missatgeChat.quiHaEnviat = -1;
        missatgeChat.usuari = ConnexioGlobal.client.getUsuari();
        missatgeChat.usuariNom = ConnexioGlobal.client.getUsuariNom();
        missatgeChat.missatge = missatge;
        ConnexioGlobal.llistaMissatgeChat.add(missatgeChat);

        Protocol.msgChat msgChat = new Protocol.msgChat();
        msgGeneric = msgChat;
        msgChat.qui = missatgeChat.quiHaEnviat;
        msgChat.usuari = missatgeChat.usuari;
        msgChat.usuariNom = missatgeChat.usuariNom;
        msgChat.missatge = missatgeChat.missatge;
        // The chat message copies the same fields stored in the local history, so both stay the
        // same.
        ConnexioGlobal.enviarMsg(msgChat, false, false);
        GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat missatge chat: " + missatgeChat.missatge);
        // Netejar camp i amagar el botó d'enviar
        chatFieldStyle.fontColor = dimColor;
        // The field goes back to the dimmed hint and the send button hides. The caller must have
        // passed non-empty text, since the button is only visible while the trimmed field is not
        // empty.
        campChat.setText(sendHint);
        botoSend.setVisible(false);
        getStage().unfocus(campChat);
    }

    public void addOwnChatBubble(String text) {
        Label.LabelStyle labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);
        // Every chat row has five cells: padding, name, gap, message and padding. The name and
        // message wrap at userNameCol and chatMessageCol.
        chatTable.row();
        chatTable.add().minWidth(espaiPetitConst).fillX();
        labelChatUser = new Label(ConnexioGlobal.client.getUsuariNom(), labelStyle);
        labelChatUser.setColor(chatNameColor);
        labelChatUser.setWrap(true);

        chatTable.add(labelChatUser).prefWidth(userNameCol).maxWidth(userNameCol).top();
        chatTable.add().minWidth(espaiGranConst).fillX();
        labelChatUser = new Label(text, labelStyle);
        labelChatUser.setColor(chatTextColor);
        labelChatUser.setWrap(true);
        chatTable.add(labelChatUser).prefWidth(chatMessageCol).maxWidth(chatMessageCol);
        chatTable.add().minWidth(espaiPetitConst).fillX();
        // The table is validated first so the scroll pane knows the new height before scrolling to
        // 100 percent, the newest line.
        chatTable.validate();
        vistaChat.setScrollPercentY(100);
        vistaChat.validate();
    }

    public void addChatMessage(String usuariNom, int quiHaEnviat, String missatge) {
        Label.LabelStyle labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);
        chatTable.row();
        chatTable.add().minWidth(espaiPetitConst).fillX();
        labelChatUser = new Label(usuariNom, labelStyle);
        // System messages (quiHaEnviat 0) use systemColor for both name and text. Everyone else
        // gets the yellow name and white text.
        if (quiHaEnviat == 0) {
            labelChatUser.setColor(GameConfig.systemColor);
        } else {
            labelChatUser.setColor(chatNameColor);
        }
        labelChatUser.setWrap(true);
        chatTable.add(labelChatUser).prefWidth(userNameCol).maxWidth(userNameCol).top();
        chatTable.add().minWidth(espaiGranConst).fillX();
        labelChatUser = new Label(missatge, labelStyle);
        if (quiHaEnviat == 0) {
            labelChatUser.setColor(GameConfig.systemColor);
        } else {
            labelChatUser.setColor(chatTextColor);
        }
        labelChatUser.setWrap(true);
        chatTable.add(labelChatUser).prefWidth(chatMessageCol).maxWidth(chatMessageCol);
        chatTable.add().minWidth(espaiPetitConst).fillX();
        // The same validate-then-scroll order as addOwnChatBubble keeps the view on the newest
        // message.
        chatTable.validate();
        // scrollem fins al fons
        vistaChat.setScrollPercentY(100);
        vistaChat.validate();
    }

    public void loadLabels() {
        salaTitle = GameConfig.strings.get("SALA");
        userHeaderText = GameConfig.strings.get("salaUser");
        chatTitle = GameConfig.strings.get("salaXat");
        partidaTitle = GameConfig.strings.get("salaPartida");
        publicTitle = GameConfig.strings.get("salaPublica");
        privateTitle = GameConfig.strings.get("salaPrivada");
        sendHint = GameConfig.strings.get("salaEnviaMis");
    }

    /**
     * Lays out the right column and chat input from the top down. It needs backButton, onlineAtlas
     * and starTexture from buildScreen, and sets usuarisH, colUsuarisW and campChat, which the two
     * panel builders read next.
     */
    public void buildTopControls() {
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/ui/uiskin.atlas"));
        skinBaner = new Skin(Gdx.files.internal("data/ui/uiskin.json"), atlas);
        // barra superior horitzontal
        header = new BarWidget(ScreenSize.screenWidth, GameConfig.uiScale * 10f, false);
        // A full-width bar 10×uiScale thick, placed below the back button with a gap. With
        // screenTop 720, an 80 px button, a 10 px bar and a 10 px gap it sits at y 620.
        header.setImage(onlineAtlas.findRegion("barra_h"), true);
        UtilsOrigin.setOrigin(header, UtilsOrigin.Origin.CENTER);
        float yHeader = ScreenSize.screenTop - backButton.getHeight() - (header.getHeight() + espaiGranConst);
        header.setPosition(0, yHeader);
        getStage().addActor(header);
        colUsuarisW = ScreenSize.screenWidth / 5f;
        // barres verticals que separen les columnes
        float headerY = ScreenSize.screenTop - backButton.getHeight() - (header.getHeight() + espaiGranConst);
        // Each vertical separator is headerY tall and positioned at headerY minus its own height,
        // so it runs from y 0 up to the header bar.
        contingut = new BarWidget(GameConfig.uiScale * 10f, headerY, false);
        contingut.setImage(onlineAtlas.findRegion("barra_v"), true);
        UtilsOrigin.setOrigin(contingut, UtilsOrigin.Origin.CENTER);
        contingut.setPosition(colUsuarisW, headerY - contingut.getHeight());
        getStage().addActor(contingut);

        contingut_centre = new BarWidget(GameConfig.uiScale * 10f, headerY, false);
        contingut_centre.setImage(onlineAtlas.findRegion("barra_v"), true);
        UtilsOrigin.setOrigin(contingut, UtilsOrigin.Origin.CENTER);
        contingut_centre.setPosition(colUsuarisW * 4f, headerY - contingut_centre.getHeight());
        getStage().addActor(contingut_centre);

        // text "Llista usuaris"
        Label.LabelStyle labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, null);
        // Each column title is centred in its column, just under the header bar.
        labelUserName = new Label(userHeaderText, labelStyle);
        labelUserName.setSize(labelUserName.getWidth(), labelUserName.getHeight());
        labelUserName.setPosition(colUsuarisW / 2f - labelUserName.getWidth() / 2f, headerY - labelUserName.getHeight());
        labelUserName.setVisible(true);
        headerTint = new Color(Color.YELLOW);
        labelUserName.setColor(headerTint);
        UtilsOrigin.setOrigin(labelUserName, UtilsOrigin.Origin.CENTER);
        getStage().addActor(labelUserName);

        // text "Xat"
        labelXatHeader = new Label(chatTitle, labelStyle);
        labelXatHeader.setSize(labelXatHeader.getWidth(), labelXatHeader.getHeight());
        labelXatHeader.setPosition(ScreenSize.screenWidth / 2f - labelXatHeader.getWidth() / 2f, headerY - labelXatHeader.getHeight());
        labelXatHeader.setVisible(true);
        headerTint = new Color(Color.WHITE);
        labelXatHeader.setColor(headerTint);
        UtilsOrigin.setOrigin(labelXatHeader, UtilsOrigin.Origin.CENTER);
        getStage().addActor(labelXatHeader);

        // text "Partida"
        labelPartidaHeader = new Label(partidaTitle, labelStyle);
        labelPartidaHeader.setSize(labelPartidaHeader.getWidth(), labelPartidaHeader.getHeight());
        labelPartidaHeader.setPosition(ScreenSize.screenWidth - colUsuarisW / 2f - labelPartidaHeader.getWidth() / 2f, headerY - labelPartidaHeader.getHeight());
        labelPartidaHeader.setVisible(true);
        headerTint = new Color(Color.GREEN);
        labelPartidaHeader.setColor(headerTint);
        UtilsOrigin.setOrigin(labelPartidaHeader, UtilsOrigin.Origin.CENTER);
        getStage().addActor(labelPartidaHeader);

        // barra sota els títols
        vorera = new BarWidget(ScreenSize.screenWidth, GameConfig.uiScale * 10f, false);
        vorera.setImage(onlineAtlas.findRegion("barra_h"), true);
        UtilsOrigin.setOrigin(vorera, UtilsOrigin.Origin.CENTER);
        // baseHeader is both the y of the lower bar and usuarisH, the height of both scroll panes.
        // Example: 620 minus a 30 px label, a 10 px bar and 5 px spacing gives 575.
        float baseHeader = usuarisH = yHeader - labelPartidaHeader.getHeight() - vorera.getHeight() - espaiPetitConst;
        vorera.setPosition(0, baseHeader);
        getStage().addActor(vorera);

        // "Pública"
        labelPublica = new Label(publicTitle, labelStyle);
        labelPublica.setSize(labelPublica.getWidth(), labelPublica.getHeight());
        // Left edge of the right column's contents, past the separator and a small gap: 1280 - 256
        // + 10 + 5 = 1039. The buttons stretch from there to espaiPetitConst before the right
        // edge, so 236 px wide in this example.
        float xPartida = ScreenSize.screenWidth - colUsuarisW + contingut_centre.getWidth() + espaiPetitConst;
        float yPublica = headerY - vorera.getHeight() - labelPartidaHeader.getHeight() - labelPublica.getHeight();
        labelPublica.setPosition(xPartida, yPublica);
        labelPublica.setVisible(true);
        headerTint = new Color(Color.GREEN);
        labelPublica.setColor(headerTint);
        UtilsOrigin.setOrigin(labelPublica, UtilsOrigin.Origin.CENTER);
        getStage().addActor(labelPublica);

        // botó variant lliure
        readyKeyBuilder.delete(0, readyKeyBuilder.length());
        // The region name depends on the language, so the atlas must contain one image per
        // language prefix.
        readyKeyBuilder.append("but_variant_lliure_");
        readyKeyBuilder.append(GameConfig.strings.languageCode().substring(0, 2).toUpperCase());
        botoLliure = new ButtonImage(
                ScreenSize.screenWidth - (espaiPetitConst + xPartida),
                GameConfig.uiScale * 42f,
                onlineAtlas.findRegion(readyKeyBuilder.toString()), false
        );
        float posicU = yPublica - botoLliure.getHeight();
        botoLliure.setPosition(xPartida, posicU);
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoLliure);
        getStage().addActor(botoLliure);
        botoLliure.setVisible(true);
        // Toggles waiting for a free-variant game. From 0 or 2 it goes to 1, from 1 back to 0. The
        // server is told each time, together with the current filter and exit levels.
        botoLliure.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // alterna la variant i avisa el servidor
                Protocol.msgReadyPartidaV2 msg = new Protocol.msgReadyPartidaV2();
                msg.usuari = ConnexioGlobal.client.getUsuari();

                // variant is also synced from the server's list entry for the local user, so a
                // toggle is judged from the server's last known state as well.
                if (variant == 1) {
                    variant = 0;
                    msg.variant = 0;
                } else {
                    variant = 1;
                    msg.variant = 1;
                }
                msg.nivellStar = configDades.nivellStar1;
                msg.nivellExit = configDades.nivellExit;
                ConnexioGlobal.enviarMsg(msg, false, false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoLliure);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // botó variant obligada
        obligadaKeyBuilder.delete(0, obligadaKeyBuilder.length());
        obligadaKeyBuilder.append("but_variant_obligada_");
        obligadaKeyBuilder.append(GameConfig.strings.languageCode().substring(0, 2).toUpperCase());
        botoForçat = new ButtonImage(
                ScreenSize.screenWidth - (espaiPetitConst + xPartida),
                GameConfig.uiScale * 42f,
                onlineAtlas.findRegion(obligadaKeyBuilder.toString()), false
        );
        float posF = posicU - botoForçat.getHeight() - espaiPetitConst;
        botoForçat.setPosition(xPartida, posF);
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoForçat);
        getStage().addActor(botoForçat);
        botoForçat.setVisible(true);
        // The same toggle for the forced variant, value 2. Pressing it while waiting for variant 1
        // switches straight to 2.
        botoForçat.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Protocol.msgReadyPartidaV2 msg = new Protocol.msgReadyPartidaV2();
                msg.usuari = ConnexioGlobal.client.getUsuari();

                if (variant == 2) {
                    variant = 0;
                    msg.variant = 0;
                } else {
                    variant = 2;
                    msg.variant = 2;
                }
                msg.nivellStar = configDades.nivellStar1;
                msg.nivellExit = configDades.nivellExit;
                ConnexioGlobal.enviarMsg(msg, false, false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoForçat);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        // estrelles del nivell triat al filtre
        levelStarTable = new Table();
        // A read-only copy of the chosen filter level, shown under the variant buttons. It uses
        // the same i <= 5 - nivellStar1 rule, hiding the other stars with alpha 0 while keeping
        // their space.
        levelStarTable.align(Align.topLeft);
        levelStarTable.defaults().spaceBottom(espaiPetitConst * Math.max(1f, GameConfig.uiScale));
        levelStarTable.padBottom(espaiPetitConst * Math.max(1f, GameConfig.uiScale));
        for (int i = 0; i < 5; i++) {
            ButtonImage star = new ButtonImage(GameConfig.uiScale * 32f, GameConfig.uiScale * 32f, new TextureRegion(starTexture, 0, 0, 32, 32), false);
            levelStarTable.add(star).padBottom(0);
            if (i <= 5 - configDades.nivellStar1) {
                levelStarTable.getChild(i).setColor(1, 1, 1, 1f);
            } else {
                levelStarTable.getChild(i).setColor(1, 1, 1, 0.0f);
            }
        }
        levelStarTable.pack();
        float posN = posF - levelStarTable.getHeight() - espaiGranConst * 3f;
        levelStarTable.setPosition(xPartida, posN);
        getStage().addActor(levelStarTable);

        // botó filtre de nivells
        valorarKeyBuilder.delete(0, valorarKeyBuilder.length());
        // Despite its name, this button opens the level filter dialog. A separate label draws the
        // filter text over it.
        valorarKeyBuilder.append("but_valorar_verd");
        botoValorar = new ButtonImage(
                ScreenSize.screenWidth - (espaiPetitConst + xPartida),
                GameConfig.uiScale * 42f,
                onlineAtlas.findRegion(valorarKeyBuilder.toString()), false);
        float posV = posN - botoValorar.getHeight();
        botoValorar.setPosition(xPartida, posV);
        botoSprite = new Sprite(onlineAtlas.findRegion("but_valorar_verd"));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoValorar);
        getStage().addActor(botoValorar);
        // A text size of uiScale×0.8 is capped at 2, so uiScale 1 gives 0.8 and uiScale 3 gives
        // 2.0.
        BitmapFont border = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);
        float fontScale = Math.min(GameConfig.uiScale * 0.8f, 2.0f);
        border.getData().setScale(fontScale);
        border.setColor(Color.WHITE);
        Label.LabelStyle labelStyleB = new Label.LabelStyle(border, null);
        // text damunt del botó
        Label lFiltre = new Label(GameConfig.strings.get("filtreNiv"), labelStyleB);
        // The overlay label ignores touches so taps reach the button under it. Its alignment 1
        // centres the text, and it takes the button's bounds.
        lFiltre.setTouchable(Touchable.disabled);
        lFiltre.setAlignment(1);
        lFiltre.setHeight(botoValorar.getHeight());
        lFiltre.setWidth(botoValorar.getWidth());
        lFiltre.setPosition(botoValorar.getX(), botoValorar.getY());
        getStage().addActor(lFiltre);

        botoValorar.setVisible(true);
        botoValorar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // deixem d'esperar partida abans d'obrir el filtre
                if (variant != 0) {
                    // Any waiting is cancelled before the filter opens, so a new level reaches the
                    // server only with the next ready request.
                    Protocol.msgReadyPartida msg = new Protocol.msgReadyPartida();
                    msg.usuari = ConnexioGlobal.client.getUsuari();
                    variant = 0;
                    msg.variant = 0;
                    ConnexioGlobal.enviarMsg(msg, false, false);
                }
                estat = Estat.FILTRENIVELLS;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoValorar);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // barra sota el botó de filtre
        barraValoracio = new BarWidget(colUsuarisW - vorera.getHeight(), GameConfig.uiScale * 10f, false);
        // Spans the right column minus one bar thickness, just below the filter button, splitting
        // the public section from the private one.
        barraValoracio.setImage(onlineAtlas.findRegion("barra_h"), true);
        UtilsOrigin.setOrigin(barraValoracio, UtilsOrigin.Origin.CENTER);
        float posXBV = ScreenSize.screenWidth - colUsuarisW + vorera.getHeight();
        float posYBV = posV - barraValoracio.getHeight() - espaiGranConst;
        barraValoracio.setPosition(posXBV, posYBV);
        getStage().addActor(barraValoracio);

        // "Privada"
        labelPrivada = new Label(privateTitle, labelStyle);
        // The private section starts under that bar, at the same x offset as the public title.
        labelPrivada.setSize(labelPrivada.getWidth(), labelPrivada.getHeight());
        float posXPrivada = ScreenSize.screenWidth - colUsuarisW + contingut_centre.getWidth() + espaiPetitConst;
        float posYPrivada = posYBV - labelPrivada.getHeight();
        labelPrivada.setPosition(posXPrivada, posYPrivada);
        labelPrivada.setVisible(true);
        headerTint = new Color(Color.RED);
        labelPrivada.setColor(headerTint);
        UtilsOrigin.setOrigin(labelPrivada, UtilsOrigin.Origin.CENTER);
        getStage().addActor(labelPrivada);

        // camp de text del xat
        chatFieldStyle = new TextField("", skinBaner).getStyle();
        // The style is registered under "tf-modificat" so campChat can be built with it, and it is
        // kept in chatFieldStyle so its colour can change later.
        chatFieldStyle.font = AssetLoader.fontSmall;
        chatFieldStyle.fontColor = dimColor;
        skinBaner.add("tf-modificat", chatFieldStyle, TextField.TextFieldStyle.class);

        // At most 80 characters. The hint is written as real text, so the keyboard callback clears
        // it when the field gains focus.
        campChat = new TextField("", skinBaner, "tf-modificat");
        campChat.setMaxLength(80);
        campChat.setPosition(colUsuarisW + contingut_centre.getWidth(), 0);
        campChat.setText(sendHint);

        getStage().addActor(campChat);

        // barra damunt del camp del xat
        barraChat = new BarWidget(colUsuarisW * 3f - contingut_centre.getWidth(), GameConfig.uiScale * 5f, false);
        // A 5×uiScale bar along the top of the chat input, spanning the three middle columns.
        barraChat.setImage(onlineAtlas.findRegion("barra_h"), true);
        UtilsOrigin.setOrigin(barraChat, UtilsOrigin.Origin.CENTER);
        barraChat.setPosition(colUsuarisW + contingut_centre.getWidth(), campChat.getHeight());
        getStage().addActor(barraChat);

        // botó d'enviar
        botoSend = new ButtonImage(campChat.getHeight() * 0.8f, campChat.getHeight() * 0.8f, onlineAtlas.findRegion("boto_send"), false);
        // The send button is 80 percent of the field height, centred on it vertically and
        // right-aligned against the right column separator.
        float posXS = ScreenSize.screenWidth - colUsuarisW - botoSend.getWidth();
        float posYS = campChat.getHeight() / 2f - botoSend.getHeight() / 2f;
        botoSend.setPosition(posXS, posYS);
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoSend);

        // The field is narrowed to leave room for the send button and a gap. This overrides the
        // earlier position and width.
        campChat.setBounds(colUsuarisW + contingut.getWidth(), 0f, colUsuarisW * 3f - contingut_centre.getWidth() - botoSend.getWidth() - espaiPetitConst, campChat.getHeight());
        getStage().addActor(botoSend);
        botoSend.setVisible(false);
        botoSend.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoSend);
                GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
                // enviem el missatge sense espais als extrems
                sendChatMessage(campChat.getText().trim());
                // The message is sent on touchDown, as soon as the button is pressed, not on
                // release.
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        campChat.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean visible) {
                // a iOS movem la pantalla cap amunt perquè el teclat no tapi el camp
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    // Only on iOS, the stage is shifted up by the window height divided by 1.9
                    // (about 568 for 1080) so the keyboard does not cover the field.
                    MoveToAction action = Actions.moveTo(0f, Gdx.graphics.getHeight() / 1.9f);
                    getGame().runAction(SalaPartidesScreen.this, action, SalaPartidesScreen.this, null, false);
                }
                Gdx.input.setOnscreenKeyboardVisible(true);

                // Typing colours the text normally. The field is emptied only if it still holds
                // exactly the hint.
                chatFieldStyle.fontColor = chatTextColor;
                if (campChat.getText().compareTo(sendHint) == 0) {
                    campChat.setText("");
                }
            }
        });

        campChat.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // After every key the send button shows only while the trimmed text is not empty.
                if (!campChat.getText().trim().isEmpty()) {
                    botoSend.setVisible(true);
                } else {
                    botoSend.setVisible(false);
                }
                // retorn envia el missatge
                if ((key == '\r' || key == '\n') && !campChat.getText().trim().isEmpty()) {
                    // Return sends only non-empty text. sendChatMessage puts the hint back, so the
                    // next check sees a non-empty field and does nothing.
                    GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
                    sendChatMessage(campChat.getText().trim());
                }

                // Return or Tab on an empty field only resets the input and hides the keyboard.
                if ((key == '\r' || key == '\n' || key == '\t') && campChat.getText().trim().isEmpty()) {
                    clearChatInput();
                }
            }
        });

        // crear partida privada
        privateKeyBuilder.delete(0, privateKeyBuilder.length());
        // Region name depends on the language, like the variant buttons.
        privateKeyBuilder.append("but_crear_privada_");
        privateKeyBuilder.append(GameConfig.strings.languageCode().substring(0, 2).toUpperCase());

        botoCrearPrivada = new ButtonImage(
                ScreenSize.screenWidth - (espaiPetitConst + xPartida),
                GameConfig.uiScale * 42f,
                onlineAtlas.findRegion(privateKeyBuilder.toString()), false
        );
        float posC = posYPrivada - botoCrearPrivada.getHeight();
        botoCrearPrivada.setPosition(xPartida, posC);
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoCrearPrivada);
        getStage().addActor(botoCrearPrivada);
        botoCrearPrivada.setVisible(true);
        botoCrearPrivada.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // si esperàvem partida pública, avisem el servidor
                if (variant == 1 || variant == 2) {
                    // Public waiting is cancelled first, with the current levels, before moving to
                    // the private room.
                    variant = 0;
                    Protocol.msgReadyPartidaV2 msg = new Protocol.msgReadyPartidaV2();
                    msg.usuari = ConnexioGlobal.client.getUsuari();
                    msg.variant = 0;
                    msg.nivellStar = configDades.nivellStar1;
                    msg.nivellExit = configDades.nivellExit;
                    ConnexioGlobal.enviarMsg(msg, false, false);
                }
                SalaPartidesPrivades privades = new SalaPartidesPrivades(getGame(), "Sala Partides Privades Screen", null);
                getGame().setScreen(privades);
                // crear-la al servidor
                Protocol.msgPrivada privada = new Protocol.msgPrivada();
                // The local user is both master and guest of the new game. The message is sent
                // after the private room screen has been created and set.
                privada.master = ConnexioGlobal.client.getUsuari();
                privada.convidat = ConnexioGlobal.client.getUsuari();
                privada.TipusMissatge = Protocol.TipusMissatgePrivada.MASTER_CREAR_PARTIDA;
                ConnexioGlobal.enviarMsg(privada, false, false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoCrearPrivada);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // botó compartir
        shareKeyBuilder.delete(0, readyKeyBuilder.length());
        // Region name depends on the language, like the other right-column buttons.
        shareKeyBuilder.append("but_compartir_");
        shareKeyBuilder.append(GameConfig.strings.languageCode().substring(0, 2).toUpperCase());
        botoCompartir = new ButtonImage(
                ScreenSize.screenWidth - (espaiPetitConst + xPartida),
                GameConfig.uiScale * 42f,
                onlineAtlas.findRegion(shareKeyBuilder.toString()), false
        );

        float pocB = barraChat.getHeight();
        // Placed at the bottom of the right column, raised by the chat bar's height so it lines up
        // above the input row.
        botoCompartir.setPosition(xPartida, pocB);
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, botoCompartir);
        getStage().addActor(botoCompartir);
        botoCompartir.setVisible(true);
        botoCompartir.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Shares the display name, a localised message and the two localised store link
                // texts, one per line.
                ButiCardGame.getPlatform().shareText(dadesLogin.MailPerMostrar() + " " + GameConfig.strings.get("social_missatge") + "\nAndroid: " + GameConfig.strings.get("social_url_Android") + "\niOS: " + GameConfig.strings.get("social_url_iOS"));
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoCompartir);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    public void buildUserListPanel() {
        // amplada de la columna de noms (descomptant el quadrat de variant i els espais)
        float midaQuadrat = GameConfig.uiScale * 10f;
        // Name width is the column width minus the variant square and both gaps. Width 1000 at
        // uiScale 1 gives 200 - 10 - 10 - 5 = 175.
        userNameCol = ScreenSize.screenWidth / 5f - midaQuadrat - espaiGranConst - espaiPetitConst;

        llistaUsuarisTable = new Table();
        llistaUsuarisTable.defaults().spaceBottom(0f).spaceTop(0f);
        llistaUsuarisTable.padBottom(Math.max(1f, GameConfig.uiScale) * 40f);
        llistaUsuarisTable.pack();
        llistaUsuarisTable.align(Align.top);

        // The pane sits at the bottom-left with height usuarisH. It scrolls only vertically and
        // without overscroll, and the table is top-aligned so short lists start under the header.
        vistaLlistaUsuaris = new ScrollPane(llistaUsuarisTable);
        vistaLlistaUsuaris.setBounds(0, 0, ScreenSize.screenWidth / 5f, usuarisH);
        vistaLlistaUsuaris.setScrollingDisabled(true, false);
        vistaLlistaUsuaris.setOverscroll(false, false);
        vistaLlistaUsuaris.validate();
        vistaLlistaUsuaris.setPosition(0, 0);
        getStage().addActor(vistaLlistaUsuaris);
    }

    public void buildChatPanel() {
        float wSalaxat = colUsuarisW * 3f;
        // The chat spans three columns, and message width is what is left after the name column
        // and the gaps.
        float wXat = wSalaxat - userNameCol - espaiGranConst;
        chatMessageCol = wXat - espaiPetitConst - espaiPetitConst;
        chatTable = new Table();
        chatTable.defaults().spaceBottom(0f).spaceTop(0f).spaceRight(espaiPetitConst * 3f);
        // The bottom padding keeps the last row clear of the input area, whose height is the field
        // minus the bar.
        chatTable.padBottom(campChat.getHeight() - barraChat.getHeight());
        chatTable.pack();
        vistaChat = new ScrollPane(chatTable);
        // The pane starts above the input field and bar and ends at usuarisH, so its height is
        // usuarisH minus both.
        vistaChat.setBounds(colUsuarisW + contingut_centre.getWidth(), campChat.getHeight() + barraChat.getHeight(), wSalaxat, usuarisH - campChat.getHeight() - barraChat.getHeight());
        vistaChat.setScrollingDisabled(true, false);
        vistaChat.setOverscroll(false, false);
        vistaChat.validate();
        vistaChat.setPosition(colUsuarisW + contingut_centre.getWidth(), campChat.getHeight() + barraChat.getHeight());
        getStage().addActor(vistaChat);
    }

    /**
     * Rebuilds the user column from the server's list, which must hold only UsuarisSala objects
     * because each is cast. It also re-syncs variant for the local user and, in the background,
     * decides whether to send the free-players notification.
     */
    public void refrescaScrollUsuaris(ArrayList llistaUsuaris) {
        float midaQuadrat = GameConfig.uiScale * 10f;
        Label.LabelStyle labelStyleB = new Label.LabelStyle(AssetLoader.fontSmall, null);
        llistaUsuarisTable.clear();
        int numUsuarisLliures = 0;
        for (int i = 0; i < llistaUsuaris.size(); i++) {
            // Users with a variant of 0 or more count as free for the notification and are drawn
            // yellow. Negative variants are red.
            UsuarisSala usuariSala = (UsuarisSala) llistaUsuaris.get(i);
            llistaUsuarisTable.row();
            labelUserRow = new Label(usuariSala.usuariNom, labelStyleB);
            // usuari no valorable en vermell, si no groc
            if (usuariSala.variant < 0) {
                labelUserRow.setColor(Color.RED);
            } else {
                labelUserRow.setColor(Color.YELLOW);
                numUsuarisLliures++;
            }
            labelUserRow.setWrap(true);

            // Copied into final locals so each row's click listener keeps its own user.
            final String usuari = usuariSala.usuari;
            final String usuariNom = usuariSala.usuariNom;
            final int variantUsuari = usuariSala.variant;

            labelUserRow.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return super.touchDown(event, x, y, pointer, button);
                }
            });

            labelUserRow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    Gdx.app.log("refrescaScrollUsuaris", "clickat " + usuari);
                    // Clicks act only in ESPERA, and never for variants -1 or -2. Waiting is
                    // cancelled before the user's stats are requested through INFO_USUARI on the
                    // next frame.
                    if (estat == Estat.ESPERA) {
                        if (variantUsuari != -1 && variantUsuari != -2) {
                            GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);

                            // deixem d'esperar partida
                            if (variant != 0) {
                                Protocol.msgReadyPartida msg = new Protocol.msgReadyPartida();
                                msg.usuari = ConnexioGlobal.client.getUsuari();
                                variant = 0;
                                msg.variant = 0;
                                ConnexioGlobal.enviarMsg(msg, false, false);
                            }
                            selecUsuari = usuari;
                            selecUsuariNom = usuariNom;
                            selecUsuariVariant = variantUsuari;
                            estat = Estat.INFO_USUARI;
                            Gdx.app.log("refrescaScrollUsuaris", "transició a " + String.valueOf(estat));
                        }
                    }
                }
            });
            // Three cells per row: name, gap and a marker for the variant the user waits for.
            llistaUsuarisTable.add(labelUserRow).prefWidth(userNameCol).maxWidth(userNameCol);
            llistaUsuarisTable.add().minWidth(espaiGranConst).fillX();

            // quadrat de la variant que espera l'usuari
            switch (usuariSala.variant) {
                case 1:
                    // Variant 1 shows the "quadrat_groc" region and variant 2 the
                    // "quadrat_taronja" one. Every other value gets an empty cell, which keeps the
                    // column count fixed.
                    greenSquare = new BarWidget(midaQuadrat, midaQuadrat, false);
                    greenSquare.setImage(onlineAtlas.findRegion("quadrat_groc"), true);
                    llistaUsuarisTable.add(greenSquare);
                    break;
                case 2:
                    orangeSquare = new BarWidget(midaQuadrat, midaQuadrat, false);
                    orangeSquare.setImage(onlineAtlas.findRegion("quadrat_taronja"), true);
                    llistaUsuarisTable.add(orangeSquare);
                    break;
                default:
                    llistaUsuarisTable.add().minWidth(espaiGranConst).fillX();
                    break;
            }
            if (usuariSala.usuari.equals(ConnexioGlobal.client.getUsuari())) {
                // Takes the server's view of the local user's waiting state, so the toggle buttons
                // start from it.
                variant = usuariSala.variant;
            }
        }
        // The baseline is refreshed only in the foreground.
        if (!modeBackground) readyUserCount = numUsuarisLliures;

        // en segon pla, avisem si hi ha prou jugadors lliures
        if (llistaUsuaris.size() > 1 && modeBackground && numUsuarisLliures > 1) {
            // In the background, with more than one user and more than one free, a count that
            // reaches the baseline sends one notification and stops the polling timer. A lower
            // count lowers the baseline. Example: baseline 4, then 3 lowers it to 3, and the next
            // 3 notifies.
            NotificationSender notificationSender = ButiCardGame.settings;
            if (notificationSender != null) {
                if (numUsuarisLliures >= readyUserCount) {
                    try {
                        notificationSender.sendNotification(GameConfig.strings.get("MovSala_Titol"), GameConfig.strings.get("MovSala_Desc"));
                    } catch (Exception ignored) {
                    }
                    // Exceptions from sendNotification are swallowed so the timer is still
                    // stopped. modeBackground is true only after pause has created
                    // timerTemporitze.
                    timerTemporitze.cancel();
                    timerTemporitze.purge();
                } else {
                    readyUserCount = numUsuarisLliures;
                }
            }
        }
        // Padding and alignment are reapplied after clear() and the rows are packed to the new
        // size.
        llistaUsuarisTable.padBottom(Math.max(1f, GameConfig.uiScale) * 40f);
        llistaUsuarisTable.pack();
        llistaUsuarisTable.align(Align.top);
    }

    public void clearChatInput() {
        // Undoes the keyboard shift, hides the keyboard and removes focus, then restores the
        // dimmed hint and hides the send button.
        MoveToAction action = Actions.moveTo(0f, 0f);
        getGame().runAction(this, action, this, null, false);
        move = false;

        Gdx.input.setOnscreenKeyboardVisible(false);

        getStage().unfocus(campChat);

        // Netejar camp i amagar el botó d'enviar
        chatFieldStyle.fontColor = dimColor;
        campChat.setText(sendHint);
        botoSend.setVisible(false);
    }

    public void buildScreen() {
        // Order matters. Atlases and textures load first, the back button is created before
        // buildTopControls reads its height, and the top controls come before the panels, which
        // need usuarisH, campChat and barraChat.
        setClearColor(0.1f, 0.1f, 0.1f, 1f);

        setBackgroundEnabled(true);

        menuAtlas = getAssets().get("data/menuAtlas.txt");

        onlineAtlas = getAssets().get("data/onlineAtlas.txt");

        setBackgroundRegion(menuAtlas.findRegion("fondo_pisarra"));

        // botó bloqueig usuari
        blockOnTexture = menuAtlas.findRegion("boto_on");
        // The on and off images of the block button in the stats dialog.
        blockOffTexture = menuAtlas.findRegion("boto_off");

        starTexture = UtilsAssets.loadTexture("data/ui/star-2-32.png", UtilsAssets.Filter.Linear_Linear);
        exitTexture = UtilsAssets.loadTexture("data/ui/exit-32.png", UtilsAssets.Filter.Linear_Linear);
        texturaFiltred = UtilsAssets.loadTexture("data/ui/btoFiltre.png", UtilsAssets.Filter.Linear_Linear);
        // títol de la sala
        Label.LabelStyle labelStyleD = new Label.LabelStyle(AssetLoader.fontMedium, null);
        // The room title is centred at the very top of the screen.
        tempLabel = new Label(salaTitle, labelStyleD);
        tempLabel.setSize(tempLabel.getWidth(), tempLabel.getHeight());
        tempLabel.setPosition(ScreenSize.screenWidth / 2f - tempLabel.getWidth() / 2f, ScreenSize.screenTop - tempLabel.getHeight());
        tempLabel.setVisible(true);
        UtilsOrigin.setOrigin(tempLabel, UtilsOrigin.Origin.CENTER);
        getStage().addActor(tempLabel);

        // botó enrere dalt a l'esquerra
        float tornar = GameConfig.uiScale * 80;
        // An 80×uiScale back button placed 5 px from the top-left corner.
        backButton = new ButtonImage(
                tornar,
                tornar,
                menuAtlas.findRegion("button_back"), false
        );

        backButton.setPosition(5, ScreenSize.screenHeight - (backButton.getHeight() + 5));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, backButton);

        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBackToMenu();
            }

            // While the pointer is over the button with the left button down, the pressed image
            // shows. Moving off restores the normal image.
            @Override
            public boolean isOver(Actor actor, float x, float y) {
                boolean isOver = super.isOver(actor, x, y);
                if (!isOver) {
                    backButton.setTexture(menuAtlas.findRegion("button_back"), true);
                } else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                    backButton.setTexture(menuAtlas.findRegion("button_back_down"), true);
                }
                return isOver;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setTexture(menuAtlas.findRegion("button_back_down"), true);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setTexture(menuAtlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(backButton);

        // botó classificació dalt a la dreta
        float clasif = GameConfig.uiScale * 80;
        // A ranking button of the same size, mirrored to the top-right corner.
        rankingButton = new ButtonImage(
                clasif,
                clasif,
                onlineAtlas.findRegion("button_ranking"), false
        );

        rankingButton.setPosition(ScreenSize.screenWidth - (rankingButton.getWidth() + 5), ScreenSize.screenTop - (rankingButton.getHeight() + 5));
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, rankingButton);

        rankingButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // deixem d'esperar partida
                if (variant != 0) {
                    // Waiting is cancelled before leaving. The client state becomes A_RANKING,
                    // which stops this screen's A_SALA handling before the ranking screen takes
                    // over.
                    Protocol.msgReadyPartida msg = new Protocol.msgReadyPartida();
                    msg.usuari = ConnexioGlobal.client.getUsuari();
                    variant = 0;
                    msg.variant = 0;
                    ConnexioGlobal.enviarMsg(msg, false, false);
                }
                ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_RANKING);
                RankingScreen ranking = new RankingScreen(getGame(), "Ranking Screen");
                getGame().setScreen(ranking);
            }

            @Override
            public boolean isOver(Actor actor, float x, float y) {
                boolean isOver = super.isOver(actor, x, y);
                if (!isOver) {
                    rankingButton.setTexture(onlineAtlas.findRegion("button_ranking"), true);
                } else if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                    rankingButton.setTexture(onlineAtlas.findRegion("button_ranking_down"), true);
                }
                return isOver;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rankingButton.setTexture(onlineAtlas.findRegion("button_ranking_down"), true);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                rankingButton.setTexture(onlineAtlas.findRegion("button_ranking"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(rankingButton);

        buildTopControls();
        buildUserListPanel();
        buildChatPanel();
        // Inicialitza el diàleg de connexió
        Skin skin = new Skin();
        // The connection dialog has no buttons. render fills it with the connecting text when
        // reconnecting, and login replaces that with the in-progress text and removes it when
        // done.
        TextureRegion bgRegion = menuAtlas.findRegion("boto_buit");
        Drawable background = new TextureRegionDrawable(bgRegion);
        if (GameConfig.uiScale > 1) {
            background.setMinWidth(background.getMinWidth() * (GameConfig.uiScale + GameConfig.uiScale / 2));
            background.setMinHeight(background.getMinHeight() * (GameConfig.uiScale + GameConfig.uiScale / 2));
        }
        Window.WindowStyle ws = new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, background);
        skin.add("default", ws);
        skin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
        connectingDialog = new Dialog("", skin) {
            @Override
            protected void result(Object obj) {
                ((Boolean) obj).booleanValue();
            }
        };
        ButiCardGame.getPlatform().showBanner();
    }

    /**
     * Disposes only an avatar texture built from server bytes, and the chat field's skin. The
     * default avatar stays with the asset manager.
     */
    @Override
    public void hide() {
        super.hide();
        Gdx.app.log("hide", "inici");
        if (avatarCanviat) {
            if (avatarTexture != null) {
                avatarTexture.dispose();
            }
        }
        if (skinBaner != null) skinBaner.dispose();
        Gdx.app.log("hide", "final");
    }

    /**
     * Does nothing on desktop while BACK is held. Otherwise it calls super.update first and then
     * either closes the keyboard input or leaves for the menu.
     */
    @Override
    public void update() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            return;
        }
        super.update();

        if (move) {
            // amb el teclat obert, el botó enrere només el tanca
            clearChatInput();
            // The 0.2 s cooldown, counted down in render, stops the same call from also leaving
            // the room right after the keyboard closes.
            backCooldown = 0.2f;
        } else if (backCooldown <= 0f && getElapsedTime() > 0.5f && !desconectant) {
            // Leaves only after the cooldown has run out, the screen is older than 0.5 s and no
            // departure has started. Unlike goBackToMenu, it keeps the saved filter level.
            ConnexioGlobal.llistaMissatgeChat.clear();
            MenuScreen menu = new MenuScreen(getGame(), "Menu Screen", false);
            getGame().setScreen(menu);
            desconectant = true;
            ButiClient client = ConnexioGlobal.client;
            if (client != null) {
                client.acabar();
            }
        }
    }

    /**
     * Torna al menú i tanca la connexió
     */
    public void goBackToMenu() {
        // Clears the room chat and resets the filter level to 5 and saves it, so the next visit
        // starts from level 5. It then opens the menu, marks the screen as leaving and ends the
        // client.
        ConnexioGlobal.llistaMissatgeChat.clear();
        configDades.nivellStar1 = 5;
        saveLoadLib.saveConfig(configDades);
        MenuScreen menu = new MenuScreen(getGame(), "Menu Screen", false);
        getGame().setScreen(menu);
        desconectant = true;
        ButiClient client = ConnexioGlobal.client;
        if (client != null) {
            client.acabar();
        }
    }

    /**
     * Going to the background refuses any open invitation, cancels waiting for a game and starts a
     * one-second timer that calls estatEnBucle from the timer thread, so the queue keeps draining.
     */
    @Override
    public void pause() {
        super.pause();

        Actor di = inviteDialog;
        // invitació pendent: la rebutgem
        if (di != null && di.isVisible()) {
            timerTempsEsperaInvitacio.cancel();
            inviteDialog.remove();
            Protocol.msgPrivada privada = new Protocol.msgPrivada();
            msgGeneric = privada;
            privada.master = msgParamGrupsIntra.master;
            privada.convidat = msgParamGrupsIntra.convidat;
            privada.TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_NO_ACCEPTA_ENTRAR;
            ConnexioGlobal.enviarMsg(privada, false, true);
        }

        // deixem d'esperar partida
        if (variant != 0) {
            // Waiting is dropped so no game can start while the app is in the background.
            Protocol.msgReadyPartida msg = new Protocol.msgReadyPartida();
            msg.usuari = ConnexioGlobal.client.getUsuari();
            variant = 0;
            msg.variant = 0;
            ConnexioGlobal.enviarMsg(msg, false, false);
        }
        modeBackground = true;
        timerTemporitze = new Timer();

        timerTemporitze.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Skips a tick while no client exists. The timer runs until resume or the
                // free-players notification cancels it.
                if (ConnexioGlobal.client != null) estatEnBucle();
            }
        }, 1000L, 1000L);
    }

    /**
     * Runs every foreground frame: counts down backCooldown, shifts the stage for the keyboard,
     * checks and drives the connection, then draws the stage.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        if (backCooldown > 0f) {
            backCooldown = backCooldown - Gdx.graphics.getDeltaTime();
        }

        // desplaça la pantalla segons l'alçada que deixa el teclat
        if (ButiCardGame.getPlatform().hasPendingResize()) {
            // The shift is the window height minus the reported visible height, for example 1920 -
            // 1100 = 820 px up. A shift of zero leaves move false.
            ButiCardGame.getPlatform().clearPendingResize();
            int is_moved;
            if (ButiCardGame.getPlatform().getPendingHeight() != Gdx.graphics.getHeight()) {
                is_moved = Gdx.graphics.getHeight() - ButiCardGame.getPlatform().getPendingHeight();
            } else {
                is_moved = 0;
            }

            MoveToAction moveToAction = Actions.moveTo(0, is_moved);
            getGame().runAction(this, moveToAction, this, null, false);
            if (is_moved != 0)
                move = true;
        }
        // A server error reported by the client stops driving the connection and shows the error.
        // A reconnect is tried only when the queue is empty, so pending messages are handled
        // first.
        if (this.enDirecte && !this.desconectant) {
            ButiClient client = ConnexioGlobal.client;
            if (client != null && client.siConnexioButiserverError()) {
                this.enDirecte = Boolean.FALSE;
                if (connectingDialog != null) {
                    connectingDialog.remove();
                }
                finestraDeConnexio = false;
                messageHelper.showInfo(GameConfig.strings.get("missatgeErrorConnexio"), this);
            } else if (ConnexioGlobal.cua.isEmpty()) {
                // si no estem connectats ni connectant, tornem a connectar
                if (client == null || !(client.siConnectat() || client.siConnectant())) {
                    // A client that is neither connected nor connecting is ended and replaced by a
                    // new one sharing ConnexioGlobal.cua. The dialog is shown only once per
                    // attempt.
                    if (client != null) client.acabar();
                    ConnexioGlobal.client = new ButiClient('R', dadesLogin.Mail(), dadesLogin.MailPerMostrar(), ConnexioGlobal.cua);
                    if (!finestraDeConnexio) {
                        connectingDialog.getContentTable().clear();
                        connectingDialog.text(GameConfig.strings.get("Connectant"));
                        connectingDialog.show(getStage());
                        finestraDeConnexio = true;
                    }
                }
            }
            // Returning here also skips the stage draw at the end of this method for that frame.
            if (ConnexioGlobal.client == null || desconectant)
                return;

            // Messages are handled before actions, so each frame reads replies before sending any
            // new request.
            this.estatEnBucle();
            this.actualitzaEstat();
        }

        if (primerRender) {
            // Logs the depth buffer size once, on the first frame only.
            IntBuffer bits = BufferUtils.newIntBuffer(16);
            Gdx.gl20.glGetIntegerv(GL20.GL_DEPTH_BITS, bits);
            Gdx.app.log("render", "GL_DEPTH_BITS: " + bits.get(0));
            primerRender = false;
        }
        getStage().draw();
    }

    /**
     * Back in the foreground, invitations open as dialogs again, and the background timer is
     * cancelled if pause had started it.
     */
    @Override
    public void resume() {
        super.resume();

        modeBackground = false;
        if (timerTemporitze != null) {
            timerTemporitze.cancel();
            timerTemporitze.purge();
        }
    }
}
