/*
 * Declares the state of a libGDX game screen that renders a 3D scene through a perspective camera,
 * a model batch and a lighting environment, and overlays 2D sprites, fonts and scene2d chat
 * widgets on top. It takes input both directly and through a multiplexer with a gesture detector.
 * Hand layout draws on six fixed offset tables, each indexed by hand size. The static fields
 * (tables, timer, camera distance and angle, highlight colours) are shared by every instance.
 * Instance fields are filled in at construction in declaration order, so the window size and the
 * platform's login data are read once, when the screen is created.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import app.storage.GameStateStore;
import base.BaseScreen;
import com.dalrarel.mtx.utils.UtilsOrigin;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticore.Arbitre;
import com.ralleria.buticore.Basa;
import com.ralleria.buticore.Carta;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.MissatgeChat;
import com.ralleria.net.PartidaNet;
import com.ralleria.net.Protocol;
import config.Identificador;
import display.ScreenSize;
import effects.Effects;
import game.ButiCardGame;
import game.FrameTimeAverager;
import game.GameApp;
import logging.GameLogger;
import widgets.ButtonImage;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import java.io.Serializable;
import java.math.RoundingMode;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Extends the project's base screen and also implements libGDX InputProcessor, so the screen
 * itself can receive key, touch and scroll events, either registered directly or as one processor
 * inside inputMux.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

	// Static dealTimer: shared across all instances
    /**
     * Static, so each new screen's redraw timer replaces the reference held for any earlier one.
     *
     * Static and shared by every instance; hide cancels it unconditionally, so it must be assigned
     * before hide runs.
     */
    private static Timer dealTimer;
    //colors emprats per les pissarres.
    /**
     * Holds a reference to the library's shared Color.YELLOW object rather than a copy, unlike
     * vermell below; changing its components in place would change Color.YELLOW everywhere it
     * is used, so give it a new Color instead.
     */
    private static Color brillant = Color.YELLOW;
    /**
     * vermell is its own Color copied from RED, while brillant refers to Color.YELLOW itself; the
     * highlight methods only copy their components with color.set, so neither constant is changed.
     */
    private static Color vermell = new Color(Color.RED);
    /**
     * Seconds reloaded into the deal countdown after each round; at 0 the countdown is already
     * expired on the next call.
     */
    private static float defaultWaitTime = 0f;
    // Fan offset tables: row n holds the offsets for a hand of n+1 cards
    private static final float[][] fanOffsetsSmall = {
            {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-3f,3f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-6f,0f,6f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-9f,-3f,3f,9f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-12f,-6f,0f,6f,12f,0f,0f,0f,0f,0f,0f,0f},
            {-15f,-9f,-3f,3f,9f,15f,0f,0f,0f,0f,0f,0f},
            {-18f,-12f,-6f,0f,6f,12f,18f,0f,0f,0f,0f,0f},
            {-21f,-15f,-9f,-3f,3f,9f,15f,21f,0f,0f,0f,0f},
            {-24f,-18f,-12f,-6f,0f,6f,12f,18f,24f,0f,0f,0f},
            {-27f,-21f,-15f,-9f,-3f,3f,9f,15f,21f,27f,0f,0f},
            {-30f,-24f,-18f,-12f,-6f,0f,6f,12f,18f,24f,30f,0f},
            {-33f,-27f,-21f,-15f,-9f,-3f,3f,9f,15f,21f,27f,33f}
    };
    /**
     * Unlike the centred tables, every used value here is negative and lies between -61 and -72.
     * The two ends of a hand of n cards sit at -(60+n), and the values climb by 2 toward the
     * middle, peaking at -61 or -62; four cards give -64, -62, -62, -64. As in every table, each
     * row has twelve slots with unused slots left at zero, so no row exists for a hand of more
     * than twelve cards.
     */
    private static final float[][] fanOffsetsLeftLarge = {
            {-61f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-62f,-62f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-63f,-61f,-63f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-64f,-62f,-62f,-64f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-65f,-63f,-61f,-63f,-65f,0f,0f,0f,0f,0f,0f,0f},
            {-66f,-64f,-62f,-62f,-64f,-66f,0f,0f,0f,0f,0f,0f},
            {-67f,-65f,-63f,-61f,-63f,-65f,-67f,0f,0f,0f,0f,0f},
            {-68f,-66f,-64f,-62f,-62f,-64f,-66f,-68f,0f,0f,0f,0f},
            {-69f,-67f,-65f,-63f,-61f,-63f,-65f,-67f,-69f,0f,0f,0f},
            {-70f,-68f,-66f,-64f,-62f,-62f,-64f,-66f,-68f,-70f,0f,0f},
            {-71f,-69f,-67f,-65f,-63f,-61f,-63f,-65f,-67f,-69f,-71f,0f},
            {-72f,-70f,-68f,-66f,-64f,-62f,-62f,-64f,-66f,-68f,-70f,-72f}
    };
    /**
     * Centred table with a step of 4; five cards give -8, -4, 0, 4, 8. Its contents match
     * fanOffsetsCompact exactly, but the two are separate arrays.
     */
    private static final float[][] fanOffsetsMedium = {
            {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-2f,2f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-4f,0f,4f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-6f,-2f,2f,6f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-8f,-4f,0f,4f,8f,0f,0f,0f,0f,0f,0f,0f},
            {-10f,-6f,-2f,2f,6f,10f,0f,0f,0f,0f,0f,0f},
            {-12f,-8f,-4f,0f,4f,8f,12f,0f,0f,0f,0f,0f},
            {-14f,-10f,-6f,-2f,2f,6f,10f,14f,0f,0f,0f,0f},
            {-16f,-12f,-8f,-4f,0f,4f,8f,12f,16f,0f,0f,0f},
            {-18f,-14f,-10f,-6f,-2f,2f,6f,10f,14f,18f,0f,0f},
            {-20f,-16f,-12f,-8f,-4f,0f,4f,8f,12f,16f,20f,0f},
            {-22f,-18f,-14f,-10f,-6f,-2f,2f,6f,10f,14f,18f,22f}
    };
    /**
     * Centred table with a step of 10, so the spread grows to -55..55 for twelve cards; four cards
     * give -15, -5, 5, 15.
     */
    private static final float[][] fanOffsetsWide = {
            {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-5f,5f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-10f,0f,10f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-15f,-5f,5f,15f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-20f,-10f,0f,10f,20f,0f,0f,0f,0f,0f,0f,0f},
            {-25f,-15f,-5f,5f,15f,25f,0f,0f,0f,0f,0f,0f},
            {-30f,-20f,-10f,0f,10f,20f,30f,0f,0f,0f,0f,0f},
            {-35f,-25f,-15f,-5f,5f,15f,25f,35f,0f,0f,0f,0f},
            {-40f,-30f,-20f,-10f,0f,10f,20f,30f,40f,0f,0f,0f},
            {-45f,-35f,-25f,-15f,-5f,5f,15f,25f,35f,45f,0f,0f},
            {-50f,-40f,-30f,-20f,-10f,0f,10f,20f,30f,40f,50f,0f},
            {-55f,-45f,-35f,-25f,-15f,-5f,5f,15f,25f,35f,45f,55f}
    };
    /**
     * Starts with a step of 18, but from seven cards on it caps the outer cards at -55 and 55, so
     * larger hands are squeezed into the same 110-unit span. Eight cards step by 16, with 14
     * across the middle pair, and twelve cards step by 10, which matches the last row of
     * fanOffsetsWide.
     */
    private static final float[][] fanOffsetsTight = {
            {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-9f,9f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-18f,0f,18f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-27f,-9f,9f,27f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-36f,-18f,0f,18f,36f,0f,0f,0f,0f,0f,0f,0f},
            {-45f,-27f,-9f,9f,27f,45f,0f,0f,0f,0f,0f,0f},
            {-55f,-37f,-19f,0f,19f,37f,55f,0f,0f,0f,0f,0f},
            {-55f,-39f,-23f,-7f,7f,23f,39f,55f,0f,0f,0f,0f},
            {-55f,-41f,-27f,-13f,0f,13f,27f,41f,55f,0f,0f,0f},
            {-55f,-43f,-31f,-19f,-7f,7f,19f,31f,43f,55f,0f,0f},
            {-55f,-44f,-33f,-22f,-11f,0f,11f,22f,33f,44f,55f,0f},
            {-55f,-45f,-35f,-25f,-15f,-5f,5f,15f,25f,35f,45f,55f}
    };
    /**
     * Mirror image of fanOffsetsLeftLarge with every used value positive; the ends sit at 60+n for
     * a hand of n cards.
     */
    private static final float[][] fanOffsetsRightLarge = {
            {61f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {62f,62f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {63f,61f,63f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {64f,62f,62f,64f,0f,0f,0f,0f,0f,0f,0f,0f},
            {65f,63f,61f,63f,65f,0f,0f,0f,0f,0f,0f,0f},
            {66f,64f,62f,62f,64f,66f,0f,0f,0f,0f,0f,0f},
            {67f,65f,63f,61f,63f,65f,67f,0f,0f,0f,0f,0f},
            {68f,66f,64f,62f,62f,64f,66f,68f,0f,0f,0f,0f},
            {69f,67f,65f,63f,61f,63f,65f,67f,69f,0f,0f,0f},
            {70f,68f,66f,64f,62f,62f,64f,66f,68f,70f,0f,0f},
            {71f,69f,67f,65f,63f,61f,63f,65f,67f,69f,71f,0f},
            {72f,70f,68f,66f,64f,62f,62f,64f,66f,68f,70f,72f}
    };
    private static final float[][] fanOffsetsCompact = {
            {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-2f,2f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-4f,0f,4f,0f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-6f,-2f,2f,6f,0f,0f,0f,0f,0f,0f,0f,0f},
            {-8f,-4f,0f,4f,8f,0f,0f,0f,0f,0f,0f,0f},
            {-10f,-6f,-2f,2f,6f,10f,0f,0f,0f,0f,0f,0f},
            {-12f,-8f,-4f,0f,4f,8f,12f,0f,0f,0f,0f,0f},
            {-14f,-10f,-6f,-2f,2f,6f,10f,14f,0f,0f,0f,0f},
            {-16f,-12f,-8f,-4f,0f,4f,8f,12f,16f,0f,0f,0f},
            {-18f,-14f,-10f,-6f,-2f,2f,6f,10f,14f,18f,0f,0f},
            {-20f,-16f,-12f,-8f,-4f,0f,4f,8f,12f,16f,20f,0f},
            {-22f,-18f,-14f,-10f,-6f,-2f,2f,6f,10f,14f,18f,22f}
    };
    /**
     * Static camera settings persist across screen instances, so a new screen starts from whatever
     * distance and angle the previous one left.
     *
     * Starting camera distance, passed into the state object at construction.
     *
     * Initial depth given to the played-cards stack each time a new trick starts in state 18.
     */
    private static float cameraDistance = 35f;
    /**
     * Static, so every instance writes into the same vector, and a result must be read before the
     * next intersection overwrites it.
     *
     * Scratch vector shared by every pick test in this class; each intersection overwrites it, so
     * the distance is always read right after the test that filled it.
     *
     * Static scratch vector reused by every ray test to receive the hit point, so picks allocate
     * no new vector.
     *
     * Scratch output vector passed to Intersector in hitTestCards; static, so all instances share
     * it.
     */
    private static Vector3 intersectionPoint = new Vector3();
    /**
     * Static. onBack sets it to 0.2 when it closes the chat, and only offers the exit when it is
     * <= 0, so one back press cannot both close the chat and open the exit prompt.
     */
    private static float cameraAngle = 0f;
    /**
     * A java.util TimerTask can be scheduled only once; scheduling the same object again throws
     * IllegalStateException, so each new schedule needs a new task object.
     */
    TimerTask refreshTask;
	/**
	 * Read by loadAssets right after the card-format loader runs, so it must be non-null by then.
	 *
	 * Source of the back, notebook, page-corner, suit and bid button regions.
	 */
	private TextureAtlas atlas;
	private Sound cardSound1;
	/**
	 * Supplies the red chat-button region used by showChatNotice.
	 *
	 * Source of the chat button regions.
	 */
	private TextureAtlas atlas2;
	private Sound cardSound;
	/**
	 * Scoreboard page, centred on screen and hidden until notesButton is clicked.
	 */
	private ButtonImage notebookActor;
	/**
	 * Page-turn corner drawn over the notebook's lower right corner; it is shown and hidden
	 * together with the notebook.
	 */
	private ButtonImage pageCornerActor;
	private Sound errorSound;
    /**
     * Seconds left before the next reconnect attempt; it starts at 0, so the first attempt is
     * immediate, and is set to 2 whenever an old client is closed.
     */
    private float reconnectDelay;
	private ButtonImage oroButton;
	private Sound soMaGuanyada;
	private ButtonImage copaButton;
	private Sound lostGameSound;
	private ButtonImage espasaButton;
	// Sounds
	private Sound lastTrickSound;
	private ButtonImage bastoButton;
	private Sound flipSound;
	private ButtonImage butiButton;
	private Sound dealSound;
	private Environment environment;
	private ButtonImage delegarButton;
	private Sound foldTrickSound;
	//dades de renderització
	private PerspectiveCamera camera;
	private ButtonImage noButton;
	private CameraController cameraController;
	private ButtonImage contrarButton;
	private GestureDetector detectorGestos;
	private ButtonImage recontrarButton;
	private InputMultiplexer inputMux;
	//actors de la UI
	/**
	 * Opens the notebook and then hides itself; it is added untouchable, so it ignores touches
	 * until its touchability is set back.
	 */
	private ButtonImage notesButton;
	private BitmapFont fontGran;
	private ButtonImage santVicencButton;
	private BitmapFont font;
	private ButtonImage novaPartidaButton;
	private String headerLine1;
    private TextureRegion regioPuntsLlibreta; //regió amb la llibreta de punts ja dibuixada.
	private String headerLine2;
	/**
	 * lockDeal holds the message most recently polled from the shared queue; pendingMsg holds the
	 * login request built on connection.
	 */
	private Object lockDeal;
	private String headerLine3;
    /**
     * Created once by renderNotebook and returned on every later call, so regioPuntsLlibreta
     * always ends up holding this same region, whose pixels are redrawn each time.
     */
    private TextureRegion llibretaPartidaRegion; //regió del FrameBuffer de la llibreta.
	/**
	 * Most recent outgoing reply; reused for each answer type and cast to its concrete Protocol
	 * class while being filled.
	 *
	 * Holds the last outgoing network message; each send replaces it with a fresh
	 * Protocol.msgChat.
	 *
	 * Last outgoing protocol message, filled in by the exit paths before it is sent.
	 */
	private Object pendingMsg;
	private String labelBet;
	/**
	 * Built from the same llibreta region that the notebook button uses.
	 */
	private Sprite backgroundSprite;
	/**
	 * Filled from a msgJugadorHaAbandonat message just before the screen moves to
	 * JUGADOR_HA_ABANDONAT.
	 */
	private String nomJugadorAbandonat;
	private String labelChat;
    private Texture texturaBaralla; //textura de l'atles de la baralla.
	private String labelSendMessage;
    private TextureAttribute atributPissarra; //atribut amb la textura de la baralla.
	private ModelBatch modelBatch;
	private Texture backTexture;
	private SpriteBatch spriteBatch;
	private Texture fonsTexture;
	private TextureRegion regionCard;
	private Texture delegateTextTexture;
	private Sprite overlaySprite;
	private Texture counterTextTexture;
	private Texture cardTexture;
	private Texture backgroundTexture;
	private Texture buttonBackTexture;
	private Texture goldTextTexture;
	private Texture cupsTextTexture;
	private Texture overlayTexture;
	private Texture clubsTextTexture;
	private Texture botifarraTextTexture;
	private ButtonImage actorAvatar;
	/**
	 * This field and the TextureAttribute fields below each wrap one localized text texture built
	 * in loadAssets; despite their names, attrAvatarTint8, attrCardTint1, attrCardTint2,
	 * atributTexturaFons and attrCardTint4 hold the oros, copes, espases, bastos and botifarra
	 * texts that showTrumpBanner maps to trump codes 1 to 5.
	 */
	private TextureAttribute textureAttribute;
	/**
	 * Drawn with one of four atlas2 regions, plain or red and up or down, picked from animant and
	 * from whether it is pressed.
	 */
	private ButtonImage chatButton;
	private TextureAttribute attrAvatarTint2;
	private ButtonImage sendButton;
	private TextureAttribute attrAvatarTint3;
	private Window chatWindow;
	private TextureAttribute atributContra;
	private TextureAttribute atributRecontra;
	private TextureAttribute atributSantVicenc;
	private TextureAttribute attrAvatarTint7;
	private TextureAttribute attrAvatarTint8;
	private Table contentTable;
	private TextureAttribute attrCardTint1;
	private Table chatTable;
	private TextureAttribute attrCardTint2;
	private ScrollPane scrollPane;
	private TextureAttribute atributTexturaFons;
    private TextField campText;     // Caixa de text per l'usuari
	private TextureAttribute attrCardTint4;
	private TextField.TextFieldStyle chatInputStyle;
	private Skin chatSkin;
	/**
	 * Set only by assignSeat, from the seat in the start-of-game message.
	 *
	 * Seat number of the local player, compared against quiReparteix, quiFaTrumfo and turn numbers
	 * to decide whether the local player or a remote one acts.
	 *
	 * Seat number of the local player, compared with the seat numbers the server sends; the
	 * end-of-hand sound checks treat 1 and 3 as one team and 2 and 4 as the other.
	 *
	 * Stored as the sender index (quiHaEnviat, qui) in every outgoing chat message.
	 */
	private int humanPlayer;
	private Color blackColor;
	private Color colorIdle;
    /**
     * java.util.Timer runs its tasks on a background thread of its own, not on the libGDX render
     * thread. Work that touches OpenGL or scene2d from a task therefore has to be handed back to
     * the render thread, for example through Gdx.app.postRunnable.
     */
    Timer timer;
    LoginDialogs animacions = new LoginDialogs();
    /**
     * Seconds counted while paused; pause seeds it with the turn time already used, and the timer
     * thread then adds one per tick.
     *
     * Paused time waiting to be applied; render applies it once and then sets it back to 0.
     */
    float pausedSeconds=0;
    /**
     * Read from the platform while the screen is being constructed, so the platform and its login
     * data must be set up before this screen is created.
     */
    DadesLogin dadesLogin = ButiCardGame.getPlatform().getLoginData();
    /**
     * In render this works as the reconnect budget in seconds: it drops only while a retry delay
     * is being waited out, and at zero or below the connection error dialog is shown instead of
     * another attempt.
     *
     * Reset to 40 each time the client reaches CONNECTAT.
     */
    private float cardWidth = 40f;
    /**
     * Seconds left in the player's turn; the GameConfig.TIMER_OFF sentinel means no turn timer is
     * running.
     *
     * Compared with GameConfig.timeoutUnset in pause; when set, turnTimeout - turnSecondsLeft is the
     * starting pause count. For example, turnTimeout 30 and turnSecondsLeft 20 start the count at 10, so
     * abandonment comes 20 ticks later.
     */
    private float turnSecondsLeft = GameConfig.TIMER_OFF;
    /**
     * Set when continuous rendering is switched off; the next animating frame clears it instead of
     * feeding frameTimer, so a delta that may span the idle gap is not averaged in.
     */
    private boolean isHost = false;
    /**
     * Keyed by card name, the same strings that dealDeck takes from Carta.getNom() and that the
     * hands store. A name with no entry yields null, and the next dataHolder access then throws.
     *
     * Keyed by card name, the same strings stored in the hand, played and pile lists of dades;
     * every lookup casts the value back to ButiModelInstance.
     */
    public HashMap<String, ButiModelInstance> cardInstances = new HashMap<>();
    /**
     * Keyed by "pissarra" or "minipissarra" followed by a seat number from 1 to 4, as built in
     * drawPlayerNames, the avatar loaders and setMiniPissarraAvatar.
     *
     * Non-card models keyed by name; the board is always looked up as "pissarra3", and both tap
     * handlers call methods on the result directly, so that entry must exist before any tap is
     * handled.
     *
     * Looked up by string keys built from a seat number, such as "pissarra" + n or "minipissarra"
     * + n; a missing key gives null, and the field access that follows then throws.
     *
     * Keys are the instance names given in loadAssets, such as "pissarra1" or "bandereta4";
     * showTrumpBanner looks banners up by "bandereta" plus a seat number.
     *
     * Keys are cast to String; only "pissarra3" is drawn with the lighting environment, and resume
     * puts the avatar texture on its material 1.
     */
    public HashMap<String, ButiModelInstance> boardInstances = new HashMap<>();
	// Avatar textures for the four seats, with a flag per seat telling if it is loaded
	/**
	 * Filled by refreshSeatAvatar from received image bytes, one texture per seat 1, 2 and 4.
	 *
	 * Each Loaded/FromFile/Pending flag decides whether hide disposes the matching texture.
	 */
	private Texture avatarSeat1 = null;
	private Texture avatarSeat2 = null;
	private Texture avatarTexture = null;
	private Texture avatarSeat4 = null;
	/**
	 * All four seats start with a null texture and a cleared flag.
	 *
	 * Set to true by refreshSeatAvatar for seats 1 and 2 respectively, while seat 4 sets
	 * avatarPending.
	 */
	private boolean avatarSeat1Loaded = false;
	private boolean avatarSeat2Loaded = false;
    private boolean avatarTriat = false; // si l'usuari té un avatar propi carregat
	private boolean avatarPending = false;
	// Screen positions scaled from a 960-pixel-wide reference layout
	// tamanys de chat
	// Mida i posició de la finestra del xat
	/**
	 * Gdx.graphics.getWidth() returns an int, so this is integer arithmetic: a 1920-pixel width
	 * gives 1920 * 760 / 960 = 1520.
	 *
	 * Chat message width is 760/960 of the screen width, computed in int arithmetic before
	 * widening. For 1280 px: 1280*760/960 = 1013 (the fraction is dropped).
	 *
	 * Fixed when the screen is built, using integer arithmetic on the screen size: a 1920-wide
	 * screen gives a chat width of 1520 and an x offset of 200. These values do not follow later
	 * resizes.
	 */
	final float amplada = Gdx.graphics.getWidth() * 760 / 960;
	/**
	 * Also integer division, so an odd height such as 721 gives 360.
	 *
	 * Integer division happens before the float conversion, so a 1081-pixel-high screen gives 540,
	 * not 540.5.
	 *
	 * Integer halving: an odd height such as 1081 gives 540.
	 */
	final float alcadaChat = Gdx.graphics.getHeight() / 2;
	/**
	 * Also integer arithmetic: on a 1000-pixel-wide screen, 1000 * 100 / 960 gives 104, and
	 * amplada gives 760000 / 960 = 791.
	 */
	final float posX = Gdx.graphics.getWidth() * 100 / 960;
	/**
	 * The division is done on ints before the float conversion, so an odd height such as 1081
	 * gives 540.
	 *
	 * The integer division happens before the conversion to float, so an odd height of 1081 gives
	 * 540.0, not 540.5. It is evaluated once, when the screen object is created.
	 *
	 * getHeight returns an int, so the halving is integer division before widening. A height of
	 * 721 gives 360.0, not 360.5.
	 */
	final float halfScreenHeight = Gdx.graphics.getHeight() / 2;
	/**
	 * Set by showChatNotice when a message arrives while the chat window is hidden.
	 */
	private boolean chatPending = false;
	// Hi ha missatges de xat nous: el botó del xat es mostra en vermell
	/**
	 * Guards the chat-button image swap in showChatNotice so it happens once per unread run.
	 */
	private boolean animant = false;
    /**
     * Frames left in the chat button pulse; render decrements it once per frame while chatPending
     * is set.
     *
     * Grows by a scaled 3.0 for each unseen message, so several messages in a row add up.
     */
    private float animTime = 0;
    private float animScale = 1;
    private float animStep = 0.05f;

    /**
     * Despite its name, this only gates the one-time depth-bits log in render.
     */
    private boolean isSoundOn = true;
	/**
	 * Stays null until the first renderNotebook call, which sizes it to the atlas region
	 * "llibreta".
	 */
	private FrameBuffer frameBuffer = null;
	// Es reutilitza per compondre els noms de les regions dependents de l'idioma
	/**
	 * Reused in loadAssets as a scratch buffer for asset paths; it is cleared before each path is
	 * built.
	 */
	private StringBuilder chatBuilder = new StringBuilder();
	/**
	 * colorNormal and colorGrey are their own Color objects, so they can be changed in place
	 * without touching the library constants.
	 */
	private Color colorNormal = new Color(Color.WHITE);
	private Color colorGrey = new Color(0.5f, 0.5f, 0.5f, 1f);
	private GameStateStore avatarLoader = new GameStateStore();
    /**
     * Passed as the wrap flag to font20.draw, so long notebook lines wrap within the framebuffer
     * width.
     */
    private boolean ajustarText = true; // ajusta el text de la llibreta a l'amplada
	private int accionsPendents = 0;
	// Indica que ja s'ha iniciat la sortida de la partida amb el botó enrere
	/**
	 * One-shot guard for the final actions in states 28 and 29, which can be reached again on
	 * later frames.
	 *
	 * actionDone is true while an exit action is under way and blocks onBack; the No answer resets
	 * it. dialegObert marks a voluntary exit, so hide keeps the connection open.
	 */
	private boolean actionDone = false;
	/**
	 * When true, the delegate button stays hidden when the trump buttons are offered.
	 */
	private boolean delegat = false;
	/**
	 * dialegObert is set when a login rejection dialog is shown; delegat keeps the obligat flag of
	 * the latest msgFerTrumfo message.
	 *
	 * Set when the connection error dialog opens; while it is set, reconnects and the turn-timer
	 * abandon stop.
	 */
	private boolean dialegObert = false;
	/**
	 * Checked in render to skip all drawing once the screen is disposed.
	 */
	private boolean disposed = false;
	// Dades de la partida
	//dades de partida, informació de la partida
	/**
	 * The only game state this screen keeps; piles, hands, the selected object and card, the deal
	 * countdown and the anima flag all live here.
	 *
	 * Shared game state that every method here reads and writes; it must be assigned before any of
	 * them runs.
	 *
	 * Shared game and render state read and written on every step of actualitzaEstat.
	 *
	 * Shared match state that every handler and showTrumpBanner reads; it must be assigned before
	 * any of them runs.
	 *
	 * Written by every click listener below as a flag or a suit letter; the back button and page
	 * corner also read the match from it through getPartida, so it must be non-null before any of
	 * them is clicked.
	 *
	 * Shared match state: render reads its state and timers and writes the pause and points-fade
	 * counters.
	 */
	public PartidaScreenDades dades;
	/**
	 * Set once in the constructor from the platform and screen width.
	 *
	 * Upper height limit for the camera. A camera exactly at this height counts as raised, which
	 * disables panning and caps zooming.
	 */
	private float alcadaCamera;
	private ConfigDades config;

    /*
     * Runs a networked card table drawn in 3D, keeping all game progress, selection and animation
     * flags in one PartidaScreenDades object that every method reads and writes. The constructor
     * builds that object, picks the camera height, loads assets and UI, and starts a background timer
     * that asks for redraws. Per frame, dealCards hands out cards seat by seat and raises the anima
     * flag, and updateAnimation steps every model and clears the flag once none is moving. The tap
     * handlers cast a pick ray from the camera and hit-test model triangles, keeping the nearest hit,
     * then spread, return or lift cards looked up by name in cardInstances.
     *
     * Serves as both the screen and its InputProcessor; each selection method does nothing unless
     * cameraController reports a tap (gestTap) and isPintaPunts is false, so taps while points are
     * being drawn are ignored.
     */

    public PartidaScreenNet(GameApp game, String nom) {
        super(game, nom);
        Estat estat = Estat.INICIALITZAR;
        // One slot per position, four in all, starting false; the explicit assignments repeat
        // Java's default for a new boolean array.
        boolean[] flagEnviada = new boolean[4];
        flagEnviada[0] = false;
        flagEnviada[1] = false;
        flagEnviada[2] = false;
        flagEnviada[3] = false;
        int[] fletxaEnviada = {0, 0, 0, 0};
        // Empty containers handed to the state object's constructor below; cartesJugadors is later
        // read by seat index, as in the seat-2 hand test.
        ArrayList<ArrayList<String>> cartesJugadors = new ArrayList<>();
        ArrayList<Carta> cartes = new ArrayList<>();
        float[] basaPosX = new float[4];
        float distancia = cameraDistance;
        ArrayList<String> jugadors = new ArrayList<>();
        ArrayList<String> avatars = new ArrayList<>();
        ArrayList<String> info = new ArrayList<>();
        ArrayList<Integer> llista = new ArrayList<>();
        float[] tempsArribada = new float[2];
        ArrayList<String> histMsgRebuts = new ArrayList<>();
        // Arguments are positional, so any change must match the PartidaScreenDades constructor's
        // order exactly; the state starts in INICIALITZAR with the distance taken from
        // cameraDistance.
        dades = new PartidaScreenDades(false, false, false, false, false, false, false, false, 0.0F, false, 0, false,
                estat, false, false, flagEnviada, fletxaEnviada, 0.0F, null, cartesJugadors, 0.0F, cartes, 0, basaPosX,
                false, null, null, false, false, null, false, null, 0, 0, null, distancia, 0, 0, jugadors, avatars,
                info, llista, tempsArribada, histMsgRebuts);
        // Alçada de càmera més gran en tauletes iOS
        if (Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth() > 1500) {
            alcadaCamera = GameConfig.tabletCameraHeight;
        } else {
            // Every platform other than iOS, and iOS screens 1500 pixels wide or narrower, use the
            // standard height.
            alcadaCamera = GameConfig.cameraHeight;
        }
        // Assets are loaded first, then labels, stored config, phase, UI and chat (which takes its
        // atlases from the UI), and finally the remaining resources.
        getGame().getAssets().load();
        loadLabels();
        config = avatarLoader.loadConfig();
        GameConfig.colorIndex = config.colorIndex;
        setPhaseFive();
        createUi();
        buildChat();
        loadResources();
        // The sent-message history is global static state; clearing it here makes this screen
        // start with an empty history.
        ConnexioGlobal.histMsgEnviatsCS.clear();
        // Demana un redibuixat periòdic quan el render no és continu
        (dealTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                // Scheduled with a 1000 ms delay and a 250 ms period, so up to four extra redraws
                // a second while continuous rendering is off; the task runs on the Timer's own
                // thread, not the render thread.
                if (!Gdx.graphics.isContinuousRendering()) {
                    Gdx.graphics.requestRendering();
                }
            }
        }, 1000L, 250L);
    }

    /**
     * Board-only pick: a hit records "pissarra3" in avatarConfirmar, and because
     * handleTapSelection sets objecteSeleccio to the same string when it lowers the board, the
     * match below raises the scoreboard again. A miss leaves avatarConfirmar as it was, so the
     * comparison uses whatever value it already held.
     */
    private void selectPissarra() {
        Ray r;
        /*
         * Selecció objecte
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat la pissarra
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // getPickRay uses the whole screen from (0,0) as viewport, so r runs from the camera
            // through the touched pixel; esperaInputLliure was already set true above on every
            // qualifying tap, hit or not.
            if (r != null) {
                float prof = Float.MAX_VALUE;
                ButiModelInstance modelInstance;
                // PISSARRA
                modelInstance = (ButiModelInstance) boardInstances.get("pissarra3");
                modelInstance.updateVertices();
                // getVertexSize is in bytes; dividing by 4 gives the stride in floats that
                // intersectRayTriangles expects. On a hit the point is written into the shared
                // intersectionPoint.
                if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                        modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setAvatarConfirmar("pissarra3");
                    }
                }
                if (dades.getObjecteSeleccio().equals(dades.getAvatarConfirmar())) {
                    raiseScoreboard();
                }
            }
        }
    }

    /**
     * Steps every card and board model once per call and ORs their isAnimating results. It only
     * ever clears anima; raising it is done by dealCards and the tap handlers, so the flag stays
     * up until one call finds every model idle.
     */
    private void updateAnimation() {
        boolean alguna_anima = false;
        // Actualitzar totes les cartes animades
        Iterator k = cardInstances.values().iterator();
        while (k.hasNext()) {
            ButiModelInstance j = (ButiModelInstance) k.next();
            j.update();
            alguna_anima = (alguna_anima | j.dataHolder.isAnimating());
        }
        // Actualitzar la resta d'objectes animats
        k = boardInstances.values().iterator();
        while (k.hasNext()) {
            ButiModelInstance j = (ButiModelInstance) k.next();
            j.update();
            alguna_anima = (alguna_anima | j.dataHolder.isAnimating());
        }

        // If even one model is still moving, anima is left as it was.
        if (!alguna_anima) {
            dades.setAnima(false);
        }
    }

    private void dealCards() {
        int jugador;
        PartidaScreenNet.PartidaScreenDades d = dades;
        float x;
        float y;
        float z;

        // Compte enrere fins a la següent carta
        d.setTemps_espera(d.getTemps_espera() - Gdx.graphics.getDeltaTime());
        // After a round the countdown is reloaded with defaultWaitTime; while that stays 0, the
        // next call subtracts the frame delta, lands below zero and deals again, so one round goes
        // out per call.
        if (d.getTemps_espera() <= 0) {

            // Generar coordenades random pel nou punt de 'dealing'
            // (-8 +8 )
            x = MathUtils.random(16) - 8;
            // MathUtils.random(16) returns an int from 0 to 16 inclusive, so each coordinate lies
            // in -8..8, and all four cards of this round share the same point.
            y = MathUtils.random(16) - 8;
            z = MathUtils.random(16) - 8;
            // reparteix_j 1..4 selects slot 0..3. Starting from p, the slot holds p+0.75, p+0.5,
            // p+0.25 and p during the four dealCardToPlayer calls, and the final +1 leaves it at
            // p+1, so this seat's next round starts one unit higher.
            d.getReparteix_prof()[d.getReparteix_j() - 1] += 0.75f;
            dealCardToPlayer(20, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(15, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(10, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] -= 0.25f;
            dealCardToPlayer(05, x, y, z);
            d.getReparteix_prof()[d.getReparteix_j() - 1] += 1f;

            // Raised once per round; updateAnimation lowers it once no model is moving.
            d.setAnima(true);


            // Reproduir so repartiment
            GameConfig.soundPlayer.play(dealSound, GameConfig.volume);

            // Determinar el proxim jugador (1..4)
            jugador = d.getReparteix_j();
            // Seats cycle 1→2→3→4→1; any other value logs an error and exits the application.
            switch (jugador) {
                case 1:
                    d.setReparteix_j(2);
                    break;
                case 2:
                    d.setReparteix_j(3);
                    break;
                case 3:
                    d.setReparteix_j(4);
                    break;
                case 4:
                    d.setReparteix_j(1);
                    break;
                default:
                    Gdx.app.error("exec_repartir", "reparteix_j invàlid : " + d.getReparteix_j());
                    Gdx.app.exit();
            }



            // Ve temps pel repartiment de la seguent carta
            d.setTemps_espera(defaultWaitTime);
        }

    }

    /**
     * Nearest-hit pick, then an action for whatever was chosen. Candidates are tested in a fixed
     * order: the top of our pile, the top of their pile, every card in seat 2's hand, then the
     * board. Choosing a pile spreads its last four cards in a row and raises the hand; choosing a
     * hand card lifts it; choosing the board lowers it.
     */
    private void handleTapSelection() {
        Ray r;
        /*
         * Selecció objecte
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat algun objecte
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if (r != null) {
                int i, j;
                // Closest hit distance so far; a later candidate replaces the selection only if
                // strictly closer, so on a tie the earlier one in test order wins.
                float prof = Float.MAX_VALUE;
                ButiModelInstance modelInstance;
                // PILOT NOSALTRES
                i = dades.getCartesPilotNosaltres().size();
                if (i != 0) {
                    // Només si tenim cartes al pilot
                    String nom = dades.getCartesPilotNosaltres().get(i - 1);
                    // Recuperar la instància de la carta i actualitzar els vèrtexs
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("pilotNosaltres");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }
                // PILOT ELLS
                i = dades.getCartesPilotElls().size();
                if (i != 0) {
                    // Només si tenim cartes al pilot
                    String nom = dades.getCartesPilotElls().get(i - 1);
                    // Recuperar la instància de la carta i actualitzar els vèrtexs
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("pilotElls");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }

                // Cartes de la ma del seient 2
                ListIterator k = ((ArrayList) dades.getCartesJugadors().get(2)).listIterator();
                while (k.hasNext()) {
                    String nom = (String) k.next();
                    modelInstance = (ButiModelInstance) cardInstances.get(nom);
                    modelInstance.updateVertices();
                    if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                            modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                        if (r.origin.dst(intersectionPoint) < prof) {
                            prof = r.origin.dst(intersectionPoint);
                            dades.setObjecteSeleccio("ma");
                            dades.setCartaSeleccio(nom);
                        }
                    }
                }

                // PISSARRA
                modelInstance = (ButiModelInstance) boardInstances.get("pissarra3");
                modelInstance.updateVertices();
                if (Intersector.intersectRayTriangles(r, modelInstance.vertices, modelInstance.indices,
                        modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setObjecteSeleccio("pissarra3");
                        dades.setCartaSeleccio(null);
                    }
                }
                // Values set above are "pissarra3", "pilotNosaltres", "pilotElls" and "ma"; the
                // final branch treats anything other than the first three as a hand card.
                if (dades.getObjecteSeleccio() != null) {
                    if (dades.getObjecteSeleccio().equals("pissarra3")) {
                        // Pairs with selectPissarra, which raises the scoreboard when the lowered
                        // board is hit again.
                        lowerScoreboard();
                        dades.setAvatarVisible(true);

                    } else if (dades.getObjecteSeleccio().equals("pilotNosaltres")) {
                        // baixar basa de nosaltres
                        Gdx.app.log("init_seleccio", "clickat pilotNosaltres");
                        // Indices i-4 through i-1 are read directly, so the pile must hold at
                        // least four names; with three, j would reach -1.
                        i = dades.getCartesPilotNosaltres().size();

                        // primera carta nosaltres
                        j = i - 4;
                        String nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor rotacio fixe pel pilot
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 145 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // segona carta nosaltres
                        j = i - 3;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 115 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // tercera carta nosaltres
                        j = i - 2;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 85 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);

                        // quarta carta nosaltres
                        j = i - 1;
                        nomCarta = (String) dades.getCartesPilotNosaltres().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(0.0f);
                        // Last card of the trick, the one on top of the pile, ends nearest at
                        // x+85.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() + 55 + 30.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() - 75,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() + 180.0f,
                                modelInstance.dataHolder.getRoll() + 00, GameConfig.pileMoveTime);


                        // The hand is raised while the trick is shown; ultimaBasaNosVisible
                        // records which pile is spread out.
                        raiseHandCards();
                        // cal animar
                        dades.setAnima(true);

                        // Reproduir so
                        GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                        //avisar que mirem la basa de nosaltres
                        dades.setUltimaBasaNosVisible(true);
                    } else if (dades.getObjecteSeleccio().equals("pilotElls")) {
                        // baixar basa dels altres

                        Gdx.app.log("init_seleccio", "clickat pilotElls");
                        // Same rule as our pile: at least four names, read at i-4 through i-1.
                        i = dades.getCartesPilotElls().size();

                        // primera carta
                        j = i - 4;
                        String nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        // Roll starts at 90 here and targets 90-90=0, while yaw targets
                        // 0-180=-180. Positions mirror our pile: from base x the cards go to
                        // x-165, x-135, x-105 and x-75, each with Y+80 and Z+80; confirmUltimaBasa
                        // later applies exactly the negatives of these offsets.
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 145 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // segona carta
                        j = i - 3;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 115 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // tercera carta
                        j = i - 2;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 85 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                        // quarta carta
                        j = i - 1;
                        nomCarta = (String) dades.getCartesPilotElls().get(j);
                        modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                        // preparo valor
                        modelInstance.dataHolder.setPitch(-90.0f);
                        modelInstance.dataHolder.setYaw(0.0f);
                        modelInstance.dataHolder.setRoll(90.0f);
                        // Preparar el punt final.
                        modelInstance.setTarget(modelInstance.dataHolder.getX() - 55 - 20.0f, modelInstance.dataHolder.getY() + 80.0f,
                                modelInstance.dataHolder.getZ() + 75 + 5.0f,
                                modelInstance.dataHolder.getPitch() + 00,
                                modelInstance.dataHolder.getYaw() - 180.0f,
                                modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                        // ultimaBasaEllsVisible records that their pile is the one spread out.
                        raiseHandCards();
                        // cal animar
                        dades.setAnima(true);

                        // Reproduir so
                        GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                        //avisar que mirem la basa dels altres
                        dades.setUltimaBasaEllsVisible(true);
                    } else {
                        // Seleccionar carta
                        modelInstance = (ButiModelInstance) cardInstances.get(dades.getCartaSeleccio());
                        // moure el punt de mira:
                        //set(x, y, z, pitchD, yawD, rollD, intervalT)
                        modelInstance.setTarget(
                                modelInstance.dataHolder.getX(),
                                modelInstance.dataHolder.getY(),
                                modelInstance.dataHolder.getZ() - 15,
                                modelInstance.dataHolder.getPitch(),
                                modelInstance.dataHolder.getYaw(),
                                modelInstance.dataHolder.getRoll(), GameConfig.selectMoveTime);
                        // Hand card: its target keeps X, Y and rotation and moves 15 units along
                        // -Z over selectMoveTime, lifting it out of the hand.
                        dades.setAnima(true);
                    }

                }


            }


        }

    }

    /**
     * Runs while the opponents' last trick is spread out: a tap on any of its four cards sends all
     * four back. The cards are tested from last to first with the same nearest-hit rule, the name
     * of the card hit goes into ultimaBasaConfirmar, and then lowerSeat2Cards brings the hand
     * down.
     */
    private void confirmUltimaBasa() {
        Ray r;
        int j;
        float prof = Float.MAX_VALUE;
        int ultimaCarta;

        /*
         * Selecció d'una carta del pilot dels altres.
         */
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            // reseteja el mouse tocat
            dades.setEsperaInputLliure(true);
            /*
             * Provo si a la posició del mouse he tocat el pilot dels altres
             */
            r = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if (r != null) {

                // With n names the tested entries are n-1, n-2, n-3 and n-4, so the pile must hold
                // at least four.
                ultimaCarta = (dades.getCartesPilotElls().size() - 1);

                // Cal provar si hem fet clic a la quarta carta.
                int ultimaCartaBasa = 0;
                // ultimaCartaBasa counts back from the last entry: 0, 1, 2, 3.
                ButiModelInstance m0;
                String nom = dades.getCartesPilotElls().get(ultimaCarta);
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    // Only the nearest hit so far replaces the stored name; the final test does
                    // not update prof because nothing is compared after it.
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la tercera carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la segona carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        prof = r.origin.dst(intersectionPoint);
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Cal provar si hem fet clic a la primera carta.
                ultimaCartaBasa++;
                nom = dades.getCartesPilotElls().get((ultimaCarta - ultimaCartaBasa));
                m0 = (ButiModelInstance) cardInstances.get(nom);
                m0.updateVertices();
                if (Intersector.intersectRayTriangles(r, m0.vertices, m0.indices,
                        m0.model.meshes.get(0).getVertexSize() / 4, intersectionPoint)) {
                    if (r.origin.dst(intersectionPoint) < prof) {
                        dades.setUltimaBasaConfirmar(nom);
                    }
                }

                // Any recorded name triggers the return, and the move always covers the same four
                // entries the spread used, whichever card was hit.
                if (dades.getUltimaBasaConfirmar() != null) {
                    // primera carta
                    j = (ultimaCarta-3);
                    String nomCarta = (String) dades.getCartesPilotElls().get(j);
                    // Offsets are the negatives of the pilotElls spread: X +165, +135, +105, +75,
                    // Y-80 and Z-80, so once the spread has finished each card returns to the X, Y
                    // and Z it left. Rotation targets yaw+180 and roll-90 from the card's current
                    // angles, so yaw goes from -180 back to 0.
                    ButiModelInstance modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 145 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // segona carta
                    j = (ultimaCarta-2);
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 115 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // tercera carta
                    j = (ultimaCarta-1);
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 85 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);

                    // quarta
                    j = ultimaCarta;
                    nomCarta = (String) dades.getCartesPilotElls().get(j);
                    modelInstance = (ButiModelInstance) cardInstances.get(nomCarta);
                    // moure el punt de mira:
                    modelInstance.setTarget(modelInstance.dataHolder.getX() + 55 + 20.0f, modelInstance.dataHolder.getY() - 80.0f,
                            modelInstance.dataHolder.getZ() - 75 - 5.0f,
                            modelInstance.dataHolder.getPitch() + 00,
                            modelInstance.dataHolder.getYaw() + 180.0f,
                            modelInstance.dataHolder.getRoll() - 90.0f, GameConfig.pileMoveTime);


                    // The hand is lowered in step with the returning trick, and anima restarts the
                    // animation updates.
                    lowerSeat2Cards();
                    dades.setAnima(true);

                    // Reproduir so
                    GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                }
            }

        }


    }

    /*
     * Runs one networked card game screen in 3D: it builds the camera and input chain, lays out each
     * player's hand, and turns taps into picks by casting a ray from the camera through the card
     * meshes. A tap on the human hand first selects a card; a second tap on the same card checks it
     * against the rules, plays it and sends it to the server. Finished tricks are animated into the
     * winning team's pile, and a tap on the last four cards of our pile fans them out for review. All
     * game state lives in the shared dades object, and cardInstances maps each card name to the 3D
     * instance that is moved by setting animation targets and raising the anima flag.
     *
     * Screen that is also the first input processor in its own multiplexer, so it sees raw input
     * before the stage and the gesture detector.
     */

    /**
     * Mostra la darrera basa guanyada per NOSALTRES quan es clica sobre una de les seves cartes.
     */
    private void confirmarBasa() {
        // Runs only for a tap while the score view is not shown, so drags or flings never trigger
        // the review.
        if (cameraController.gestTap && !dades.isPintaPunts()) {
            dades.setEsperaInputLliure(true);
            Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            boolean intersects;
            float distIntersect;
            if (ray != null) {
                float minDistIntersect = Float.MAX_VALUE;
                // les quatre darreres cartes del munt de NOSALTRES són la darrera basa guanyada
                int ultima3 = dades.getCartesPilotNosaltres().size()-1;

                // Tests the four newest pile cards from the top down and keeps the hit nearest the
                // ray origin; the pile must hold at least four cards or the index goes out of
                // range.
                for (int i = ultima3; i > ultima3-4; i--) {
                    String carta = dades.getCartesPilotNosaltres().get(i);
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.updateVertices();
                    // The vertex size is in bytes, so dividing by 4 gives the stride in floats
                    // expected by the triangle test.
                    intersects = Intersector.intersectRayTriangles(ray, instance.vertices, instance.indices,
                            instance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint);
                    if (intersects) {
                        distIntersect = Vector3.dst(ray.origin.x, ray.origin.y, ray.origin.z, intersectionPoint.x, intersectionPoint.y, intersectionPoint.z);
                        if (distIntersect < minDistIntersect) {

                            dades.setUltimaBasaConfirmar(carta);
                            minDistIntersect = distIntersect;
                        }
                    }
                }

                // Each card is moved down by 80 and forward by 75, turned a further -180 on Y, and
                // spread on X by 85, 115, 145 and 175 so the four do not overlap.
                if (dades.getUltimaBasaConfirmar() != null) {
                    String carta = dades.getCartesPilotNosaltres().get(ultima3);
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 55f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-1);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 85f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-2);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 115f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    carta = dades.getCartesPilotNosaltres().get(ultima3-3);
                    instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.setTarget(instance.dataHolder.getX() - 145f - 30f, instance.dataHolder.getY() - 80f,
                            instance.dataHolder.getZ() + 75f, instance.dataHolder.getRotX(), instance.dataHolder.getRotY() - 180f,
                            instance.dataHolder.getRotZ(), GameConfig.animUltimaBasa);

                    // Raises anima so the render loop plays the moves just queued.
                    lowerSeat2Cards();
                    dades.setAnima(true);
                    GameConfig.soundPlayer.play(lastTrickSound, GameConfig.volume);
                }
            }
        }
    }

    /**
     * Converts the raw press time through the game time scale before adding it, so the pause total
     * is in the same units as the other game timers.
     */
    private void acumularTempsPausa(float press) {
        dades.setTemps_pausa(dades.getTemps_pausa() + GameConfig.timeScale.scale(press));
    }

    /**
     * Formats seconds as minutes and zero padded seconds, both truncated: 125.7 gives "2:05"
     * (125.7 / 60 is 2, and 125.7 % 60 is 5.7, shown as 05), 45.9 gives "0:45", and any negative
     * value gives "0:00".
     */
    private String formatTemps(float tempsInactiu) {
        if (tempsInactiu < 0) return "0:00";
        StringBuilder tempsStringBuilder = new StringBuilder();
        float tempsSegonsFloat = tempsInactiu;
        if (tempsSegonsFloat >= 60f) {
            tempsStringBuilder.append(Integer.toString((int) (tempsSegonsFloat/60f)));
            tempsSegonsFloat = tempsSegonsFloat % 60f;
        } else tempsStringBuilder.append("0");
        tempsStringBuilder.append(":");
        DecimalFormat format = new DecimalFormat("00");
        // DOWN keeps 59.9 seconds from rounding up to "60".
        format.setRoundingMode(RoundingMode.DOWN);
        tempsStringBuilder.append(format.format(tempsSegonsFloat)  );
        return tempsStringBuilder.toString();
    }

    /**
     * Construeix la càmera 3d i els adaptadors d'events.
     */
    private void initCamera() {

        camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The small z offset keeps the view direction from lying exactly on the default up axis,
        // which would leave lookAt with no usable orientation when looking straight down at the
        // origin.
        camera.position.set(0f, alcadaCamera, .1f);
        camera.lookAt(0f,0f,0f);
        camera.near = 1f;
        camera.far = 200f;
        camera.update();

        // Order matters: the multiplexer offers each event to this screen, then the stage, then
        // the gesture detector, and stops at the first one that reports it handled.
        inputMux = new InputMultiplexer();
        inputMux.addProcessor(this);
        inputMux.addProcessor(getStage());
        cameraController = new CameraController();
        // Half tap square size 20 pixels, tap count interval 0.5 s, long press 2 s and max fling
        // delay 0.15 s; the gestures go to cameraController, whose gestTap flag the pick methods
        // read.
        detectorGestos = new GestureDetector(20, 0.5f, 2, 0.15f, cameraController);
        inputMux.addProcessor(detectorGestos);
        Gdx.input.setInputProcessor(inputMux);
    }

    private void resetBotons() {
        // The trump button uses a blank char as its "nothing clicked" value, while the other
        // buttons use false.
        dades.setBotoTrumfoClickat(' ');
        dades.setBotoContrarClickat(false);
        dades.setBotoRecontrarClickat(false);
        dades.setBotoSantVicençClickat(false);
        dades.setBotoNoClickat(false);
        dades.setBotoNovaPartidaClickat(false);
    }

    /**
     * Ordena les cartes de cada jugador i les col·loca al seu seient.
     */
    private void colocarCartesInicials () {
        // Bubble sort of each of the four hands so that cards with a higher Y come first, which
        // puts the list order in line with how the cards are stacked.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < dades.getCartesJugadors().get(j).size(); i++) {
                for (int k = 0; k < dades.getCartesJugadors().get(j).size()-1; k++) {
                    String carta1 = dades.getCartesJugadors().get(j).get(k);
                    ButiModelInstance instance1 = (ButiModelInstance) cardInstances.get(carta1);
                    String carta2 = dades.getCartesJugadors().get(j).get(k+1);
                    ButiModelInstance instance2 = (ButiModelInstance) cardInstances.get(carta2);
                    if (instance1.dataHolder.getY() < instance2.dataHolder.getY()) { //ordenar per alçada
                        String carta = dades.getCartesJugadors().get(j).get(k+1);
                        dades.getCartesJugadors().get(j).set(k+1, dades.getCartesJugadors().get(j).get(k));
                        dades.getCartesJugadors().get(j).set(k, carta);
                    }
                }
            }
        }
        // The human hand at seat index 2 is then overwritten in the order given by the game's own
        // hand, so its order follows the rules model instead of the height order.
        int posicio = 0;
        for (Carta carta : dades.getPartida().obtenirMaJugador()) {
            dades.getCartesJugadors().get(2).set(posicio++, carta.getNom());
        }

        // Each card's target comes from fan offset tables indexed by hand size minus one and the
        // card's position, so a hand of 8 cards uses row 7 and columns 0 to 7.
        for (int j = 0; j < 4; j++) {
            int k = dades.getCartesJugadors().get(j).size();
            ListIterator<String> it = dades.getCartesJugadors().get(j).listIterator();
            int i = 0;
            while (it.hasNext()) {
                String carta = it.next();
                ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                switch (j) {
                    case 0:
                        // Seats 0 and 2 lie across the table from each other and seats 1 and 3
                        // along the other axis; 1 and 3 scale one table by 1.5 and rotate by -90
                        // and -270 so their cards face inward.
                        instance.setTarget(fanOffsetsSmall[k - 1][i], instance.dataHolder.getY() + 15f, fanOffsetsLeftLarge[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    case 1:
                        instance.setTarget(fanOffsetsLeftLarge[k - 1][i] * 1.5f, instance.dataHolder.getY() + 15f, -fanOffsetsSmall[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), -90f + fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    case 2:
                        // The human hand is placed at a fixed height of 50 plus 0.25 per card, so
                        // later cards sit slightly above earlier ones, and is turned 180 on Y.
                        instance.setTarget(fanOffsetsWide[k - 1][i], 50f + (i+1)*0.25f, -10f + fanOffsetsRightLarge[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY() + 180f, fanOffsetsCompact[k - 1][i], GameConfig.animColocar);
                        break;
                    case 3:
                        instance.setTarget(-fanOffsetsLeftLarge[k - 1][i] * 1.5f, instance.dataHolder.getY() + 15f, fanOffsetsSmall[k - 1][i],
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), -270f + fanOffsetsMedium[k - 1][i], GameConfig.animColocar);
                        break;
                    default:
                        Gdx.app.error("init_colocar_inicial", "j invàlid : " + j);
                        // Any index outside 0 to 3 is treated as a broken state and closes the
                        // app.
                        Gdx.app.exit();
                }
                i++;
            }
        }
        dades.setAnima(true);
    }

    /**
     * Tria la carta clicada de la mà pròpia; si és la mateixa que ja estava seleccionada,
     * es juga i s'envia al servidor.
     */
    private void jugarCartaSeleccionada() {
        if (cameraController.gestTap && dades.isPintaPunts() == false) {
            dades.setEsperaInputLliure(true);
            Ray ray = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            boolean intersects;
            float distIntersect;
            if (ray != null) {
                // Only cards in the human hand (index 2) can be hit; among all hits the one
                // nearest the camera becomes cartaConfirmar.
                ListIterator<String> it = dades.getCartesJugadors().get(2).listIterator();
                float minDistIntersect = Float.MAX_VALUE;
                while (it.hasNext()) {
                    String carta = it.next();
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
                    instance.updateVertices();
                    intersects = Intersector.intersectRayTriangles(ray, instance.vertices, instance.indices,
                            instance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint);
                    if (intersects) {
                        distIntersect = Vector3.dst(ray.origin.x, ray.origin.y, ray.origin.z, intersectionPoint.x, intersectionPoint.y, intersectionPoint.z);
                        if (distIntersect < minDistIntersect) {
                            dades.setCartaConfirmar(carta);
                            minDistIntersect = distIntersect;
                        }
                    }
                }

                // A tap on a card other than the one already selected lowers the selected card
                // back by 15 on Z and stores the "no confirmada" marker, so the next tap has to
                // select again.
                if (dades.getCartaSeleccio().equals(dades.getCartaConfirmar()) == false) {
                    ButiModelInstance instance = (ButiModelInstance) cardInstances.get(dades.getCartaSeleccio());
                    instance.setTarget(instance.dataHolder.getX(), instance.dataHolder.getY(), instance.dataHolder.getZ() + 15f,
                            instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animBaixar);
                    dades.setAnima(true);
                    dades.setCartaConfirmar("no confirmada");
                } else { //és la mateixa que acabas de seleccionar, per tant tires la carta. Comprova que sigui correcte
                    // The move is checked with the game rules before anything is sent, so an
                    // invalid card never reaches the server.
                    if (dades.getPartida().siCartaHumaValida(dades.getCartaConfirmar()) == true) {
                        Carta carta = dades.getPartida().creaCarta(dades.getCartaConfirmar());
                        ((Basa)dades.getPartida().Mans.get(dades.getPartida().nmans).tricks.get(dades.getPartida().Mans.get(dades.getPartida().nmans).numTricks)).afegeixCartaBasa(carta, dades.getTornJugador());
                        dades.getPartida().jugarCarta(carta);
                        // enviar al servidor la carta jugada
                        Protocol.msgRespostaCartaJugada msgCarta = new Protocol.msgRespostaCartaJugada();
                        // The sent message is kept in pendingMsg as well as being sent.
                        pendingMsg = msgCarta;
                        msgCarta.usuari = ConnexioGlobal.client.getUsuari();
                        msgCarta.carta = carta;
                        ConnexioGlobal.enviarMsg(pendingMsg, false, true);
                        GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta carta jugada: " + carta.getNom());

                        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(dades.getCartaConfirmar());
                        // MathUtils.random(int) includes both ends, so X falls in -8 to 8, Z in 6
                        // to 14 and the Z rotation in -5 to 5, giving a loose look to the middle
                        // pile.
                        float randomXizquierda = MathUtils.random(16)-8;
                        // Each played card sits 0.25 higher than the one before, so newer cards
                        // draw on top.
                        dades.setTiradesProf(dades.getTiradesProf() + .25f);
                        instance.setTarget(randomXizquierda, dades.getTiradesProf(), 10 - (MathUtils.random(8)-4),
                                instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), MathUtils.random(10)-5,
                                GameConfig.animTirar);
                        dades.setAnima(true);
                        GameConfig.soundPlayer.play(cardSound1, GameConfig.volume);
                        // The card leaves the hand, is added to the played list and its seat is
                        // recorded, with both added at the same index; recollirBasa reads both
                        // lists together by index.
                        dades.getCartesJugadors().get(convertSeat(humanPlayer) - 1).remove(dades.getCartaConfirmar());
                        dades.getCartesTirades().add(dades.getCartaConfirmar());
                        dades.getTiradesOrdre().add(convertSeat(humanPlayer));
                        // Re-fans the rest of the hand so no gap is left where the played card
                        // was.
                        repositionCards(convertSeat(humanPlayer) - 1);
                        cameraController.camRecentra = true;
                    } else {
                        Gdx.app.log("init_confirmar_seleccio", "no es pot jugar carta escollida : " + dades.getCartaConfirmar());
                        // An invalid card is shaken and the confirmation is cleared to null, so
                        // the next tap starts a new selection.
                        shakeInstance(dades.getCartaConfirmar());
                        dades.setCartaConfirmar(null);
                    }
                }
            }
        }
    }

    private void recollirBasa () {

        float finalProfunditat;
        float posicio;
        int costatEqui;
        // A result of 0 means the other team won the trick; any other value means our team did.
        // The value also indexes guanyadesProf.
        costatEqui = dades.getPartida().quiHaGuanyatBasa();

        if (costatEqui == 0) { //han guanyat la basa ELLS
            Gdx.app.log("init_recollir", "Han guanyat la basa ELLS");
            finalProfunditat = 120;
            posicio = -80;
        } else {
            Gdx.app.log("init_recollir", "Hem guanyat la basa NOSALTRES");
            finalProfunditat = -130;
            posicio = 75;
        }
        // Pile height bookkeeping: starting from d, the pile is raised to d+0.75 and the four
        // cards land at d+0.75, d+0.5, d+0.25 and d, leaving d-0.25; the increment at the end
        // brings it to d+0.75, so each trick adds 0.75.
        dades.getGuanyadesProf()[costatEqui]+=.75f;

        // cada carta primer s'aixeca i després va al munt de l'equip guanyador
        float newY = 0;
        float newRotX = 0;
        float newRotY = 0;
        float newRotZ = 0;
        float destiX = 0;
        float destiY = 0;
        float destiZ = 0;
        float destiRotX = 0;
        float destiRotY = 0;
        float destiRotZ = 0;

        // Takes exactly the first four played cards, so it must run only once a trick is complete.
        for (int r = 0; r < 4; r++) {
            String carta = dades.getCartesTirades().get(r);
            ButiModelInstance instance = (ButiModelInstance) cardInstances.get(carta);
            // The pose depends on the seat that played the card, read from the same index in
            // tiradesOrdre; seat 4 carries an extra -180 on Z so its card ends the same way up as
            // the others.
            switch (dades.getTiradesOrdre().get(r)) {
                case 1:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = 90f;
                    destiRotY = 180f;
                    // Gives -90 for the other team's pile and 0 for ours, matching the sides
                    // chosen above.
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 2:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = 0f;
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 3:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = 0f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = 0f;
                    destiRotZ = (costatEqui - 1) * 90f;
                    break;
                case 4:
                    newY = instance.dataHolder.getY() + 20f;
                    newRotX = instance.dataHolder.getRotX();
                    newRotY = instance.dataHolder.getRotY();
                    newRotZ = -180f;
                    destiX = finalProfunditat;
                    destiY = dades.getGuanyadesProf()[costatEqui];
                    dades.getGuanyadesProf()[costatEqui] -= .25f;
                    destiZ = posicio;
                    destiRotX = -90f;
                    destiRotY = -360f;
                    destiRotZ = (costatEqui - 1) * 90f - 180f;
                    break;
                default:
                    Gdx.app.error("init_recollir", "tiradesOrdre.get(r) no vàlid : " + dades.getTiradesOrdre().get(r));
                    Gdx.app.exit();
            }
            instance.setTarget(0, newY, 0, newRotX, newRotY, newRotZ, GameConfig.animRecollir);
            instance.setTarget(destiX, destiY, destiZ, destiRotX, destiRotY, destiRotZ, GameConfig.animRecollir);
            // Records the card in the winning team's pile list, which confirmarBasa later reads
            // from its end.
            if (costatEqui == 0)
                dades.getCartesPilotElls().add(carta);
            else
                dades.getCartesPilotNosaltres().add(carta);
            dades.setAnima(true);
            GameConfig.soundPlayer.play(foldTrickSound, GameConfig.volume);
        }

        // Must come after the loop; see the bookkeeping above.
        dades.getGuanyadesProf()[costatEqui]++;
    }

    private void resetRepartiment() {
        // Resets the wait timer and the per-seat deal heights before a new deal.
        dades.setTemps_espera(defaultWaitTime);
        Arrays.fill(dades.getReparteix_prof(), 0f);
        // Rebuilds four empty hands in seat order 0 to 3, the indexes used by
        // colocarCartesInicials and the human seat at index 2.
        dades.getCartesJugadors().clear();
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
        dades.getCartesJugadors().add(new ArrayList<String>());
    }

    /*
     * Animates the 3D table of a networked card game and keeps the shared PartidaScreenDades state in
     * step with what moves on screen. Card and board models are looked up by name and handed target
     * poses and durations through ButiModelInstance.setTarget. Dealing takes cards off the end of the
     * copied deck into a seat's hand. An opponent's play removes a card from a hand, appends it to the
     * round lists and re-fans the hand that is left. Seat numbers go through convertSeat and then
     * minus 1 to index the 0-based hands. Avatars come either from the asset manager or from image
     * bytes received over the connection.
     *
     * Almost all game state is read and written through dades, so the methods below depend on it and
     * on the two model maps staying consistent with the hands it holds.
     */

    /**
     * Moves the card cartaID of the seat whose turn it is onto the table, then records the play.
     * Every step derives the seat from getTornJugador, so the turn must not advance until this
     * returns.
     */
    private void playOpponentCard(String cartaID) {

        // Localitza l'índex en la llista del jugador X de la carta tirada pel contrari i genera la retirada en pantalla.
        // La X es el seient del contrari - 1: seient 1 -> l'index de la seva llista es 0, etc.
        int index = 0;
        ListIterator<String> cartesContrari = (dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1)).listIterator();
        // Linear search: index counts the cards before the match, so a hand [a, b, c] with cartaID
        // c gives index 2.
        boolean trobada = false;
        while(cartesContrari.hasNext()) {
            String c = cartesContrari.next();
            if (c.equals(cartaID)) {
                Gdx.app.log("init_tirada_contrari", "carta trobada: " + cartaID);
                trobada = true;
                break;
            } else {
                index++;
            }
        }
        // La carta l'ha d'haver trobat
        if (!trobada) {
            // A card missing from the hand logs an error and asks the application to quit.
            Gdx.app.error("init_tirada_contrari", "carta no trobada: " + cartaID);
            Gdx.app.exit();
        }

        // Obte la carta corresponent a index
        String carta0contr = dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1).get(index);

        // Obté la ModelInstance de la carta tirada pel contrari
        ButiModelInstance button = cardInstances.get(carta0contr);

        // Three poses: from is the start point, via0 is the same point raised by 1 in Y, and to is
        // the resting place on the table. Only converted seats 1, 2 and 4 have cases, so seat 3
        // reaches the default branch.
        float from_x = 0f, from_y = 0f, from_z = 0f, from_rx = 0f, from_ry = 0f, from_rz = 0f,
                via0_x = 0f, via0_y = 0f, via0_z = 0f, via0_rx = 0f, via0_ry = 0f, via0_rz = 0f,
                to_x = 0f, to_y = 0f, to_z = 0f, to_rx = 0f, to_ry = 0f, to_rz = 0f;
        switch (convertSeat(dades.getTornJugador())) {
            case 1:
                from_x = button.dataHolder.getX() + 25f;
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ();
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + 25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + 25f;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                // MathUtils.random(16) returns an int from 0 to 16 inclusive, so to_x falls
                // between -8 and 8.
                to_x = MathUtils.random(16) - 8;
                // The shared pile height grows by 0.25 before each read, so later cards rest above
                // earlier ones. Starting from h, the fourth card played lands at h + 1.0.
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                // random(8) - 4 spans -4..4, so to_z lies between -14 and -6.
                to_z = -10 - (MathUtils.random(8) - 4);
                to_rx = 90f;
                to_ry = button.dataHolder.getRotY();
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            case 2:
                from_x = button.dataHolder.getX();
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ() + -25;
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + 25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + -25;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                // The offset spans -5..5, so to_x lies between -35 and -25; seat 4 mirrors this
                // with 25..35.
                to_x = -30 - (MathUtils.random(10) - 5);
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                to_z = MathUtils.random(16) - 8;
                to_rx = button.dataHolder.getRotX();
                to_ry = 180f;
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            case 4:
                from_x = button.dataHolder.getX();
                from_y = button.dataHolder.getY();
                from_z = button.dataHolder.getZ() + 25f;
                from_rx = button.dataHolder.getRotX();
                from_ry = button.dataHolder.getRotY();
                from_rz = button.dataHolder.getRotZ();
                via0_x = button.dataHolder.getX() + -25f;
                via0_y = button.dataHolder.getY() + 1;
                via0_z = button.dataHolder.getZ() + 25f;
                via0_rx = button.dataHolder.getRotX();
                via0_ry = button.dataHolder.getRotY();
                via0_rz = button.dataHolder.getRotZ();

                to_x = 30 - (MathUtils.random(10) - 5);
                dades.setTiradesProf(dades.getTiradesProf() + 0.25f);
                to_y = dades.getTiradesProf();
                to_z = MathUtils.random(16) - 8;
                to_rx = button.dataHolder.getRotX();
                to_ry = -180f;
                to_rz = button.dataHolder.getRotZ() + (MathUtils.random(10) - 5);
                break;
            default:
                Gdx.app.error("init_tirada_contrari", "tornJugador inv\u00e0lid : " + convertSeat(dades.getTornJugador()));
                Gdx.app.exit();
        }

        // When the card is first in the hand (index 0), the from and via0 legs are skipped and the
        // model goes straight to its resting pose. Otherwise those two legs each take a third of
        // throwDuration before the full-length final leg.
        if (index != 0) {
            button.setTarget(
                    from_x,
                    from_y,
                    from_z,
                    from_rx,
                    from_ry,
                    from_rz,
                    GameConfig.throwDuration / 3f);
            button.setTarget(
                    via0_x,
                    via0_y,
                    via0_z,
                    via0_rx,
                    via0_ry,
                    via0_rz,
                    GameConfig.throwDuration / 3f);
        }
        button.setTarget(
                to_x,
                to_y,
                to_z,
                to_rx,
                to_ry,
                to_rz,
                GameConfig.throwDuration);

        // Marks in dades that an animation has started; setMiniPissarraAvatar sets the same flag.
        dades.setAnima(true);

        // Sona les targetes contra la taula
        GameConfig.soundPlayer.play(cardSound, GameConfig.soundVolume);

        // Actualitzar l'estat de l'aplicació com si el contrari hagues tirat la carta
        // Treu l'identificador de carta del jugador corresponent (x -1 per la indexació)
        (dades.getCartesJugadors().get(convertSeat(dades.getTornJugador()) - 1)).remove(carta0contr);

        // Afegeix l'identificador de la carta a la llista de cartes de la ronda
        dades.getCartesTirades().add(carta0contr);

        // Afegeix al jugador corresponent (sense x -1) de la llista de tirades de la ronda
        dades.getTiradesOrdre().add(convertSeat(dades.getTornJugador()));

        // Reposiciona les cartes del contrari
        repositionCards(convertSeat(dades.getTornJugador()) - 1);
    }

    // Passa a fase 5
    private void setPhaseFive() {
        // GameConfig.phase is static, so the new phase is seen by every reader of GameConfig, not
        // just this screen.
        GameConfig.phase = 5;
    }

    /**
     * Puts texture ta on every material of minipissarra<seat> whose id contains "default", raises
     * the board 6 in Z, and records codiMissatge for that seat. A seat of 0 skips everything.
     */
    private void setMiniPissarraAvatar(int seat, TextureAttribute ta, int codiMissatge) {
        if (seat != 0) {
            ButiModelInstance miniPissarra = boardInstances.get("minipissarra" + seat);
            // Carrega la textura a la minipissarra del seient indicat
            for (int i = 0; i < miniPissarra.materials.size; i++) {
                // Cerca el material que es diu "default"
                if (miniPissarra.materials.get(i).id.contains("default")) {
                    miniPissarra.materials.get(i).set(ta);
                }
            }
            // Marca la minipissarra per apujar-la
            miniPissarra.setTarget(
                    miniPissarra.dataHolder.getX(),
                    miniPissarra.dataHolder.getY(),
                    miniPissarra.dataHolder.getZ() + 6,
                    miniPissarra.dataHolder.getRotX(),
                    miniPissarra.dataHolder.getRotY(),
                    miniPissarra.dataHolder.getRotZ(),
                    GameConfig.miniPissarraDuration);
            dades.setAnima(true);

            // Desa que a la minipissarra del seient seient-1 cal mostrar el missatge codiMissatge
            dades.getMiniPissarraVisible()[seat - 1] = true;
            // Both arrays are indexed by seat - 1, so seat 4 writes slot 3.
            dades.getMiniPissarraCodiMissatge()[seat - 1] = codiMissatge;
        }
    }

    // Baixa les cartes de la llista d'índex 2
    private void lowerSeat2Cards() {
        String carta;
        ListIterator<String> cartes;
        ButiModelInstance boto;

        // Index 2 is the third hand. Each card keeps its pose except Z, which drops by 25 over 1.5
        // × lowerDuration; a lowerDuration of 0.4 gives 0.6.
        cartes = (dades.getCartesJugadors().get(2)).listIterator();
        while(cartes.hasNext()) {
            carta = cartes.next();
            boto = cardInstances.get(carta);
            boto.setTarget(
                    boto.dataHolder.getX(),
                    boto.dataHolder.getY(),
                    boto.dataHolder.getZ() - 25,
                    boto.dataHolder.getRotX(),
                    boto.dataHolder.getRotY(),
                    boto.dataHolder.getRotZ(),
                    GameConfig.lowerDuration * 1.5f);
        }
    }

    // Pinta el nom de cada jugador sota la respectiva pissarra
    private void drawPlayerNames() {
        // i runs over seats 1–4 as the server numbers them. The name comes from usuariNomSeient[i
        // - 1], while the colour and board come from convertSeat(i), so each name sits under its
        // converted seat's board.
        spriteBatch.begin();
        GlyphLayout layout;
        for (int i = 1; i <= 4; i++) {
            layout = new GlyphLayout();
            layout.setText(font, ConnexioGlobal.msgIniciPartida.usuariNomSeient[i - 1]);
            switch (convertSeat(i)) {
                case 1:
                    font.setColor(GameConfig.colorSeat1);
                    break;
                case 2:
                    font.setColor(GameConfig.colorSeat2);
                    break;
                case 3:
                    font.setColor(GameConfig.colorSeat3);
                    break;
                case 4:
                    font.setColor(GameConfig.colorSeat4);
                    break;
            }
            ButiModelInstance tf = boardInstances.get("pissarra" + convertSeat(i));
            Vector3 proj = new Vector3(tf.dataHolder.getX(), tf.dataHolder.getY(), tf.dataHolder.getZ());
            // camera.project turns the board's world position into screen coordinates with the
            // origin at the bottom left, the same space SpriteBatch draws in.
            camera.project(proj);
            // Centres the text on the board horizontally.
            float fx = proj.x - (layout.width / 2);
            // Drops the text 2.15 line heights below the board's projected centre; a layout height
            // of 20 puts it 43 pixels lower.
            float fy = proj.y - (layout.height * 2.15f);
            font.draw(spriteBatch, ConnexioGlobal.msgIniciPartida.usuariNomSeient[i - 1], fx, fy);
        }
        spriteBatch.end();
    }

    // Copia la baralla de la partida i apila les cartes al centre
    private void dealDeck() {
        // Appends to dades' deck, so anything already in it stays there, ahead of the copied
        // cards.
        for (Carta c : dades.getPartida().getBaralla()) {
            dades.getBaralla().add(c);
        }
        // Stacks the cards from y 20 upward in steps of 0.25; with 48 cards, the last one sits at
        // 20 + 47 × 0.25 = 31.75.
        float z = 20f;
        for (Carta carta : dades.getBaralla()) {
            ButiModelInstance pb = cardInstances.get(carta.getNom());
            pb.dataHolder.setX(0);
            pb.dataHolder.setY(z);
            pb.dataHolder.setZ(0);
            pb.dataHolder.setRotX(-90);
            pb.dataHolder.setRotY(0);
            pb.dataHolder.setRotZ(-90);
            // The pose is written straight into dataHolder rather than through setTarget, and
            // update is called after it for each card.
            pb.update();
            z += .25;
        }
    }

    // Recalcula les posicions de les cartes de la llista donada
    private void repositionCards(int seient) {
        int fila, columna;
        ListIterator<String> cartesJugXOrig = (dades.getCartesJugadors().get(seient)).listIterator();
        int numCartes = (dades.getCartesJugadors().get(seient)).size();

        switch (seient) {
            case 0:
                fila = numCartes - 1;
                columna = 0;
                while(cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    boto.setTarget(
                            fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getY(),
                            fanOffsetsLeftLarge[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 1:
                columna = 0;
                fila = numCartes - 1;
                while (cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    // Hand 1 uses the same tables as hand 0 with X scaled by 1.5, Z negated and
                    // the Z rotation based at -90. Hand 3 mirrors it with the signs swapped and a
                    // base of -270.
                    boto.setTarget(
                            fanOffsetsLeftLarge[fila][columna] * 1.5f,
                            boto.dataHolder.getY(),
                            -fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            -90f + fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 2:
                fila = numCartes - 1;
                columna = 0;
                while(cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    // Hand 2 uses its own tables, with Z shifted back by 10.
                    boto.setTarget(
                            fanOffsetsTight[fila][columna],
                            boto.dataHolder.getY(),
                            fanOffsetsRightLarge[fila][columna] - 10f,
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            fanOffsetsCompact[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            case 3:
                columna = 0;
                fila = numCartes - 1;
                while (cartesJugXOrig.hasNext()) {
                    String carta = cartesJugXOrig.next();
                    ButiModelInstance boto = cardInstances.get(carta);
                    boto.setTarget(
                            -fanOffsetsLeftLarge[fila][columna] * 1.5f,
                            boto.dataHolder.getY(),
                            fanOffsetsSmall[fila][columna],
                            boto.dataHolder.getRotX(),
                            boto.dataHolder.getRotY(),
                            -270f + fanOffsetsMedium[fila][columna],
                            GameConfig.repositionDuration);
                    columna++;
                }
                break;
            default:
                // Un error per cada carta de la llista
                while (cartesJugXOrig.hasNext()) {
                    cartesJugXOrig.next();
                    Gdx.app.error("recolocar_cartes", "index inv\u00e0lid : " + seient);
                    Gdx.app.exit();
                }
        }
    }

    // Reparteix carta a un jugador
    private void dealCardToPlayer(float distancia, float centreXPartida, float centreZPartida, float rotacioBase) {

        // The last element is the card dealDeck placed highest on the stack, so cards come off the
        // top.
        String sCarta = dades.getBaralla().get(dades.getBaralla().size() - 1).getNom();
        dades.getBaralla().remove(dades.getBaralla().size() - 1);

        // Afegir l'id de la carta a la llista de cartes del jugador indicat (x -1 perquè dades.getReparteix_j() va de 1 a 4 i la llista de 0 a 3)
        (dades.getCartesJugadors().get(dades.getReparteix_j() - 1)).add(sCarta);

        ButiModelInstance boto = cardInstances.get(sCarta);

        switch(dades.getReparteix_j()) {
            case 1:
                // First leg: the card lifts 10 and shifts 1.5 × distancia toward the seat; a
                // distancia of 10 moves it 15 in Z for seat 1.
                boto.setTarget(
                        boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ() - (1.5f * distancia),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                // Second leg: the card rests 75 or 100 from the centre, spread along one axis by
                // distancia, at that seat's depth. Its Z rotation is rotacioBase minus 90 for each
                // seat after the first.
                boto.setTarget(
                        centreXPartida + distancia + 0f,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + -75,
                        -90f,
                        0f,
                        rotacioBase + 0f,
                        GameConfig.dealDuration);
                break;
            case 2:
                boto.setTarget(
                        boto.dataHolder.getX() - (1.5f * distancia),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ(),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + -100,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + distancia + 0f,
                        -90f,
                        0f,
                        rotacioBase + -90f,
                        GameConfig.dealDuration);
                break;
            case 3:
                boto.setTarget(
                        boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ() + (1.5f * distancia),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + distancia + 0f,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + 75,
                        -90f,
                        0f,
                        rotacioBase + -180f,
                        GameConfig.dealDuration);
                break;
            case 4:
                boto.setTarget(
                        (1.5f * distancia) + boto.dataHolder.getX(),
                        boto.dataHolder.getY() + 10,
                        boto.dataHolder.getZ(),
                        boto.dataHolder.getRotX(),
                        boto.dataHolder.getRotY(),
                        boto.dataHolder.getRotZ(),
                        GameConfig.dealDuration);
                boto.setTarget(
                        centreXPartida + 100,
                        dades.getReparteix_prof()[dades.getReparteix_j() - 1],
                        centreZPartida + distancia + 0f,
                        -90f,
                        0f,
                        rotacioBase + -270f,
                        GameConfig.dealDuration);
                break;
            default:
                Gdx.app.error("reparteix_prepara_carta", "reparteix_j inv\u00e0lid : " + dades.getReparteix_j());
                Gdx.app.exit();
        }

    }

    // Carrega els avatars
    private void loadAvatars() {
        // If the avatar list is missing or empty, fills it with six paths and shuffles it. Entries
        // 0, 1 and 2 then go to boards 1, 2 and 4. AssetManager.get requires those textures to be
        // loaded already.
        ModelInstance seat1b;
        ModelInstance smb;
        Texture tex;
        TextureAttribute texAtrib;

        // Crea la llista d'avatars si no existeix
        if (dades.getAvatarList() == null) dades.setAvatarList(new ArrayList<>());

        if (dades.getAvatarList().size() == 0) {
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            dades.getAvatarList().add("data/marc/avatar_huma.png");
            // Barreja la llista
            Collections.shuffle(dades.getAvatarList());
        }

        // Per al seient 1
        seat1b = boardInstances.get("pissarra1");
        tex = getAssetManager().get(dades.getAvatarList().get(0), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        // Material index 1 is the avatar slot; refreshSeatAvatar writes the same slot, so
        // whichever runs last decides the image.
        seat1b.materials.get(1).set(texAtrib);

        // Per al seient 2
        smb = boardInstances.get("pissarra2");
        tex = getAssetManager().get(dades.getAvatarList().get(1), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        smb.materials.get(1).set(texAtrib);

        // Per al seient 4
        smb = boardInstances.get("pissarra4");
        tex = getAssetManager().get(dades.getAvatarList().get(2), Texture.class);
        texAtrib = new TextureAttribute(TextureAttribute.Diffuse, tex);
        smb.materials.get(1).set(texAtrib);
    }

    /**
     * Decodes received image bytes into a Pixmap, builds a Texture from it for seat 1, 2 or 4, and
     * sets the texture on material 1 of that seat's board.
     */
    private void refreshSeatAvatar(int seient, byte[] missatgeFoto, boolean desa) {
        Pixmap avatar0 = new Pixmap(missatgeFoto,0,  missatgeFoto.length);    // Extrau la imatge del missatge rebut
        Texture avatarTex = null;
        TextureAttribute texAtrib = null;
        ModelInstance seat = null;

        switch (seient) {
            case 1:
                if (avatarSeat1 != null) avatarSeat1.dispose();
                avatarSeat1 = new Texture(avatar0);
                avatarSeat1Loaded = true;
                avatarTex = avatarSeat1;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra1");
                break;
            case 2:
                if (avatarSeat2 != null) avatarSeat2.dispose();
                avatarSeat2 = new Texture(avatar0);
                avatarSeat2Loaded = true;
                avatarTex = avatarSeat2;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra2");
                break;
            case 4:
                if (avatarSeat4 != null) avatarSeat4.dispose();
                avatarSeat4 = new Texture(avatar0);
                avatarPending = true;
                avatarTex = avatarSeat4;
                texAtrib = new TextureAttribute(TextureAttribute.Diffuse, avatarTex);
                seat = boardInstances.get("pissarra4");
                break;
            default:
                Gdx.app.error("refrescaAvatarSeient", "seient inv\u00e0lid : " + seient);
                Gdx.app.exit();
        }
        seat.materials.get(1).set(texAtrib);

        // The file name has the seat number appended and no extension; seat 2 writes "PSN_2" to
        // local storage.
        if (desa) PixmapIO.writePNG(Gdx.files.local("PSN_" + seient) , avatar0);

        // The Pixmap is released only after both the Texture and the optional PNG have been made
        // from it.
        avatar0.dispose();
    }

    // Assigna el seient corresponent al jugador
    private void assignSeat() {
        // Takes the seat from the server's start-of-game message and logs it together with the
        // connected user's name.
        humanPlayer = ConnexioGlobal.msgIniciPartida.seient;
        GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] estic al seient " + humanPlayer);
    }

	/*
	 * Drives the networked match screen by advancing a per-frame state machine kept in a
	 * PartidaScreenDades object. actualitzaEstat reads the current render state and runs one step of
	 * it, such as dealing, choosing trump, answering a challenge, selecting and playing a card,
	 * collecting a trick or ending the hand. Most states run in two phases using the
	 * renderEstatInitFet flag: the first call does the setup and raises the flag, and a later call
	 * finishes the step and clears the flag. When the local player answers, the matching Protocol
	 * message is built in pendingMsg and sent through ConnexioGlobal. Most steps then hand control
	 * back to ESPERA to wait for the next event.
	 *
	 * Screen that also receives input events directly. The playing buttons and board actor declared
	 * below are shown, hidden and enabled from actualitzaEstat as the state changes.
	 */

	private void actualitzaEstat() {
		// Dispatch uses the ordinal of the Estat value, so the case numbers depend on the
		// declaration order of Estat. Reordering its constants changes which block runs.
		switch (this.dades.getRenderEstat().ordinal()) {
			case 0:
				break;
			case 1:
				// assignSeat runs before a PartidaNet is built from humanPlayer. An existing match
				// object is kept, so re-entering this state does not replace it.
				assignSeat();
				
				if (dades.getPartida() == null) {
					dades.setPartida(new PartidaNet(humanPlayer,
							ConnexioGlobal.msgIniciPartida.variant));
				}
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;

			case 2: {
				// Start of a new hand: clears markers, buttons, stacking depths and both teams'
				// pile lists before a fresh deck is dealt. A pause is then queued so the deal is
				// not shown at once.
				resetBanderetes();
				resetBotons();
				Arrays.fill(dades.getGuanyadesProf(), 0.0F);
				dades.getCartesPilotElls().clear();
				dades.getCartesPilotNosaltres().clear();
				dealDeck();
				acumularTempsPausa(GameConfig.pauseNewHand);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
			}
				break;
			case 3:
				if (!dades.isRenderEstatInitFet()) {
					notesButton.setTouchable(Touchable.disabled);
					// calculem qui reparteix.
					int repartidor = dades.getPartida().quiReparteix + 1;
					if (repartidor > 4) {
						repartidor = 1;
					}
					dades.setReparteix_j(convertSeat(repartidor));
					resetRepartiment();
					// The avatar board is shown only for a remote dealer. The same test at the end
					// of dealing hides it again.
					if (dades.getPartida().quiReparteix != humanPlayer) {
						setMiniPissarraAvatar(convertSeat(dades.getPartida().quiReparteix),
								attrAvatarTint7, 6);
					}

					if (!dades.getPartida().siPrimeraMa()) {
						// ja sabem qui comença a jugar. Ho indiquem.
						highlightWood(0, convertSeat(dades.getPartida().quiReparteix));
					}
					dades.setRenderEstatInitFet(true);
				} else {
					// Mentre quedin cartes a la baralla, continuem repartint
					if (dades.getBaralla().size() != 0) {
						dealCards();
					} else {
						// Repartició feta.
						if (dades.getPartida().quiReparteix != humanPlayer) {
							hideMiniPissarra(convertSeat(dades.getPartida().quiReparteix));
						}

						dades.setRenderEstat(Estat.ESPERA);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
				}
				break;
			case 4:
				if (!dades.isRenderEstatInitFet()) {
					colocarCartesInicials();
					dades.setRenderEstatInitFet(true);
				} else {
					// The second call decides who chooses trump. The local player waits in ESPERA
					// for its own prompt, while a remote chooser moves to REMOT_FER_TRUMFO.
					if (dades.getPartida().siPrimeraMa()) {
						// es la 1a ma: indiquem qui fa trumfo.
						highlightWood(0, convertSeat(dades.getPartida().quiFaTrumfo));
					}
					if(this.dades.getPartida().quiFaTrumfo == this.humanPlayer) {
						dades.setRenderEstat(Estat.ESPERA);
						}else {
						dades.setRenderEstat(Estat.REMOT_FER_TRUMFO);
						}
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
				case 5:
				// Fer trumfo o passar
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						// animació t'ha tocat fer.
						resetBotons();

						oroButton.setVisible(true);
						copaButton.setVisible(true);
						espasaButton.setVisible(true);
						bastoButton.setVisible(true);
						butiButton.setVisible(true);
						// The delegate option is offered only when delegation has not already
						// happened. mostraDelegar is kept in step with the button's visibility.
						if (delegat) {
							delegarButton.setVisible(false);
							dades.setMostraDelegar(false);
						} else {
							delegarButton.setVisible(true);
							dades.setMostraDelegar(true);
						}
						dades.setRenderEstatInitFet(true);
					} else {
						// handleTrumfo is polled each frame until it reports a choice. Only then
						// is the reply sent and the buttons hidden.
						if (handleTrumfo()) {
							// enviam-ho al servidor...
							if (dades.getPartida().getTrumfoDelegat()) {
								hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
							}

							pendingMsg = new Protocol.msgRespostaFerTrumfo();
							((Protocol.msgRespostaFerTrumfo) pendingMsg).usuari = ConnexioGlobal.client
									.getUsuari();
							((Protocol.msgRespostaFerTrumfo) pendingMsg).trumfo = dades.getPartida()
									.getTrumfo();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta fer trumfo: " + dades.getPartida().getTrumfo());
							// anim botons
							oroButton.setVisible(false);
							copaButton.setVisible(false);
							espasaButton.setVisible(false);
							bastoButton.setVisible(false);
							butiButton.setVisible(false);
							delegarButton.setVisible(false);
							dades.setMostraDelegar(false);

							// If the local player chose trump after delegation, the chooser and
							// the seat from Arbitre.getCompany2 are highlighted and control
							// returns to ESPERA. Every other choice goes on to show the chosen
							// suit.
							if (dades.getPartida().getTrumfoDelegat() && dades.getPartida().quiFaTrumfo == humanPlayer) {
								highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo),
									convertSeat(Arbitre.getCompany2(dades.getPartida().quiFaTrumfo)));
								dades.setRenderEstat(Estat.ESPERA);
								dades.setRenderEstatInitFet(false);
								Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
							} else {
								dades.setRenderEstat(Estat.HUMA_MOSTRAR_TRUMFO_ESCOLLIT);
								dades.setRenderEstatInitFet(false);
								Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
							}
						}
					}
				}
				break;
				case 6:
				// animacion que mostra el pal triat
				showTrumpBanner(false);

				// baixem marcador
				lowerScoreboard();
				dades.setAvatarVisible(true);
				acumularTempsPausa(GameConfig.pauseTrumpShown);
				dades.setRenderEstat(Estat.PRECONTRAR);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;

			case 7:
				// animacio pensar
				setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint2,
						7);
				acumularTempsPausa(GameConfig.pauseThinking);
				dades.setRenderEstatInitFet(true);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 8:
				if (!dades.isRenderEstatInitFet()) {
					// Two-phase step: the first call shows the chooser's avatar with the third
					// tint, and the next call returns to ESPERA.
					setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint3,
							8);
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 9:
				// After delegation the chooser's avatar board was left open, so it is closed
				// before the trump banner appears.
				if (dades.getPartida().getTrumfoDelegat()) {
					hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
				}
				showTrumpBanner(false);
				acumularTempsPausa(GameConfig.pauseThinking);
				dades.setRenderEstat(Estat.PRECONTRAR);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 10:
				// animacion que muestra el delegat
				if (!dades.isRenderEstatInitFet()) {
					setMiniPissarraAvatar(convertSeat(dades.getPartida().quiFaTrumfo), attrAvatarTint3,
							8);
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.HUMA_FER_TRUMFO);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 11:
				if (!dades.isRenderEstatInitFet()) {
					// The first call raises the scoreboard only if it was lowered, keeping the
					// avatar flag and the scoreboard position in agreement.
					if (dades.isAvatarVisible()) {
						raiseScoreboard();
						dades.setAvatarVisible(false);
					}
					dades.setRenderEstatInitFet(true);
				} else {
					// ocultar totas las miniPissarras
					for(int refEquip = 0; refEquip<4; refEquip++) {
						if(dades.getMiniPissarraVisible()[refEquip]) {
							hideMiniPissarra(refEquip+1);
						}
					}

						// inicializar las teselas de color
						for (int refEquip = 1; refEquip <= 4; refEquip++) {
							// Clears the highlight on every seat by passing 0 as the second seat.
							highlightBlack(convertSeat(refEquip), 0);
						}
						dades.setRenderEstat(Estat.ESPERA);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
					break;
					case 12:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						contrarButton.setVisible(true);
						noButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// handleContra is polled until the local player answers. The value sent is
						// read back from the current hand, Mans at index nmans.
						if (handleContra()) {
							pendingMsg = new Protocol.msgRespostaContrar();
							((Protocol.msgRespostaContrar) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaContrar) pendingMsg).contro = dades.getPartida().Mans.get(dades.getPartida().nmans).teContra();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta contrar: " + ((Protocol.msgRespostaContrar) pendingMsg).contro);

							contrarButton.setVisible(false);
							noButton.setVisible(false);

							// Clears the highlight of the challenging seat and queues a pause
							// before control returns to ESPERA.
							highlightBlack(convertSeat(dades.getPartida().quiHaContrat), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}
				break;
			// Closes the avatar board of whoever challenged and clears its highlight. States 15
			// and 17 do the same for the two later answers.
			case 13:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaContrat));
				highlightBlack(convertSeat(dades.getPartida().quiHaContrat), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 14:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						recontrarButton.setVisible(true);
						noButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// Same pattern as the first challenge: poll for an answer, send the
						// current hand's value, hide the two buttons and pause.
						if (handleRecontra()) {
							pendingMsg = new Protocol.msgRespostaReContrar();
							((Protocol.msgRespostaReContrar) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaReContrar) pendingMsg).recontro = dades.getPartida().Mans.get(dades.getPartida().nmans).teReContra();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta recontrar: " + ((Protocol.msgRespostaReContrar) pendingMsg).recontro);

							recontrarButton.setVisible(false);
							noButton.setVisible(false);

							highlightBlack(convertSeat(dades.getPartida().quiHaReContrat), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}

				break;
			case 15:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaReContrat));
				highlightBlack(convertSeat(dades.getPartida().quiHaReContrat), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 16:
				if (!dades.isPintaPunts()) {
					if (!dades.isRenderEstatInitFet()) {
						resetBotons();

						santVicencButton.setVisible(true);
						noButton.setVisible(true);
						dades.setRenderEstatInitFet(true);
					} else {
						// Third answer step. The reply again carries the value stored on the
						// current hand, Mans at index nmans.
						if (handleSantVicenc()) {
							pendingMsg = new Protocol.msgRespostaSantVicenue7();
							((Protocol.msgRespostaSantVicenue7) pendingMsg).usuari = ConnexioGlobal.client.getUsuari();
							((Protocol.msgRespostaSantVicenue7) pendingMsg).santvicenç = dades.getPartida().Mans.get(dades.getPartida().nmans).teSantvicen();
							ConnexioGlobal.enviarMsg(pendingMsg, false, true);
							GameLogger.log("[" + ConnexioGlobal.client.getUsuari() + "] enviada resposta Sant Vicenç: " + ((Protocol.msgRespostaSantVicenue7) pendingMsg).santvicenç);

							santVicencButton.setVisible(false);
							noButton.setVisible(false);

							highlightBlack(convertSeat(dades.getPartida().quiHaFetSantVicenç), 0);
							acumularTempsPausa(GameConfig.pauseAnswer);
							dades.setRenderEstat(Estat.ESPERA);
							dades.setRenderEstatInitFet(false);
							Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
						}
					}
				}
				break;
			case 17:
				hideMiniPissarra(convertSeat(dades.getPartida().quiHaFetSantVicenç));
				highlightBlack(convertSeat(dades.getPartida().quiHaFetSantVicenç), 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 18:
				// New trick: the board accepts touches again, the played-card lists are emptied
				// and their depth is reset before the match object starts the trick.
				notesButton.setTouchable(Touchable.enabled);
				dades.getCartesTirades().clear();
				dades.getTiradesOrdre().clear();
				dades.setTiradesProf(cameraDistance);
				dades.getPartida().novaBasa();
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 19:
				if(!dades.isRenderEstatInitFet()) {
					// The first call moves the highlight from the seat that just played to the
					// next one. A thinking avatar and a pause appear only when the next seat is
					// remote.
					highlightBlack(convertSeat(dades.getTornJugador()),convertSeat(dades.getProximTornJugador()));
					hideMiniPissarra(convertSeat(dades.getTornJugador()));
					if(dades.getProximTornJugador() != humanPlayer) {
						setMiniPissarraAvatar(convertSeat(dades.getProximTornJugador()), textureAttribute, 12);
						acumularTempsPausa(GameConfig.pauseTurn);
					}
					dades.setRenderEstatInitFet(true);
				}
				
				// Advances the turn by one seat in the order 1, 2, 3, 4, 1. Any other value stops
				// the application, since no seat could be mapped.
				dades.setTornJugador(dades.getProximTornJugador());
				switch (dades.getProximTornJugador()) {
				case 1:
					dades.setProximTornJugador(2);
					break;
				case 2:
					dades.setProximTornJugador(3);
					break;
				case 3:
					dades.setProximTornJugador(4);
					break;
				case 4:
					dades.setProximTornJugador(1);
					break;
				default:
					Gdx.app.error("actualitzaEstat",
							"proximTornJugador invàlid : " + dades.getProximTornJugador());
					Gdx.app.exit();
				}

				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 20:
				if (!dades.isRenderEstatInitFet()) {
					// Uses fixed seat numbers 2 and 3 here instead of convertSeat, unlike the
					// other states.
					highlightBlack(2, 3);
					hideMiniPissarra(2);
					dades.setRenderEstatInitFet(true);
				}
				// handleTapSelection is polled only until something is selected. The selection is
				// then kept for the confirmation state chosen below.
				if(dades.getObjecteSeleccio() == null) {
					handleTapSelection();
				}

				if (dades.getObjecteSeleccio()!= null) {
					// Priority order for a tap: an open avatar is hidden first, then our last
					// trick, then theirs, and only otherwise is a card confirmed. The last-trick
					// views disable board touches while shown.
					if (dades.isAvatarVisible()) {
						dades.setRenderEstat(Estat.AMAGAR_AVATAR);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else if (dades.isUltimaBasaNosVisible()) {
						dades.setRenderEstat(Estat.ULTIMA_BASA_NOS);
						dades.setRenderEstatInitFet(false);
						notesButton.setTouchable(Touchable.disabled);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else if (dades.isUltimaBasaEllsVisible()) {
						dades.setRenderEstat(Estat.ULTIMA_BASA_ELLS);
						dades.setRenderEstatInitFet(false);
						notesButton.setTouchable(Touchable.disabled);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					} else {
						dades.setRenderEstat(Estat.CONFIRMAR_SELECCIO);
						dades.setRenderEstatInitFet(false);
						Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
					}
				}
				break;
			case 21:
				// Polls for confirmation, then closes our last-trick view, clears all selection
				// fields and turns board touches back on before returning to card selection.
				if (dades.getUltimaBasaConfirmar() == null) {
					confirmarBasa();
				}
				if (dades.getUltimaBasaConfirmar() != null) {
					dades.setUltimaBasaNosVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setUltimaBasaConfirmar(null);
					notesButton.setTouchable(Touchable.enabled);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 22:
				// Same as the previous state for the other team's last-trick view.
				if (dades.getUltimaBasaConfirmar() == null) {
					confirmUltimaBasa();
				}
				if (dades.getUltimaBasaConfirmar() != null) {
					dades.setUltimaBasaEllsVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setUltimaBasaConfirmar(null);
					notesButton.setTouchable(Touchable.enabled);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 23:
				// Once the avatar tap is confirmed, the avatar is hidden and selection starts
				// over. Board touches were never disabled on this path, so they are not
				// re-enabled.
				if (dades.getAvatarConfirmar() == null) {
					selectPissarra();
				}
				if (dades.getAvatarConfirmar() != null) {
					dades.setAvatarVisible(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setAvatarConfirmar(null);
					dades.setRenderEstat(Estat.SELECCIONAR);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 24:
				if (dades.getCartaConfirmar() == null) {
					jugarCartaSeleccionada();
				}
				
				// A confirmation of a different card from the one selected sends play back to
				// SELECCIONAR, while a match goes to ESPERA. cartaSeleccio must be non-null at
				// this point because equals is called on it.
				if (dades.getCartaConfirmar()!= null) {
					if (!dades.getCartaSeleccio().equals(dades.getCartaConfirmar())) {
						dades.setRenderEstat(Estat.SELECCIONAR);
					} else {
						dades.setRenderEstat(Estat.ESPERA);
					}
					dades.setRenderEstatInitFet(false);
					dades.setObjecteSeleccio(null);
					dades.setCartaSeleccio(null);
					dades.setCartaConfirmar(null);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 25:
				if (!dades.isRenderEstatInitFet()) {
					// Shows the card a remote player played, using the card name stored in the
					// match. The next call returns to ESPERA.
					playOpponentCard(dades.getPartida().cartaJugada.getNom());
					dades.setRenderEstatInitFet(true);
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 26:
				if (!dades.isRenderEstatInitFet()) {
					// The highlight is cleared from the last player to act, and its avatar board
					// is closed when that player is remote, before the trick is gathered.
					highlightBlack(convertSeat(dades.getTornJugador()),0);
					if(dades.getTornJugador() != humanPlayer) {
						hideMiniPissarra(convertSeat(dades.getTornJugador()));
					}

					recollirBasa();
					dades.setRenderEstatInitFet(true);
					// When the configuration asks for it, the trick's points are copied from the
					// match and their on-screen display is started at 150.0F.
					if (config.reducedMotion) {
						dades.setPuntsUltimaBasa(dades.getPartida().getPuntsUltimaBasa());
						dades.setPintaPuntsUltimaBasa(150.0F);
					}
				} else {
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			case 27:
				// End of hand: the match closes the hand, the notebook opens on its first page and
				// the board is hidden and locked. pintaPunts set here holds back all answer states
				// until the score view is dismissed.
				dades.getPartida().finalMa();
				dades.setPaginaLlibreta(0);
				updateNotebook();
				dades.setPintaPunts(true);
				Effects.animateIn(notebookActor);
				notebookActor.setVisible(true);
				Effects.animateIn(pageCornerActor);
				pageCornerActor.setVisible(true);
				notesButton.setVisible(false);
				notesButton.setTouchable(Touchable.disabled);

				// ocultar totes les banderetes
				highlightWood(1, 0);
				highlightWood(2, 0);
				highlightWood(3, 0);
				highlightWood(4, 0);
				dades.setRenderEstat(Estat.ESPERA);
				dades.setRenderEstatInitFet(false);
				Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				break;
			case 28:
				// This state never changes the render state. It waits for the score view to close,
				// then exits the finished game once, with actionDone stopping a repeat on later
				// frames.
				if (!dades.isPintaPunts()) {
					if (!actionDone) {
						
						exitFinishedGame();
						Gdx.graphics.setContinuousRendering(true);
						actionDone = true;
					}
				}
				break;
			case 29:
				// actionDone is shared with state 28 and is never cleared in this method, so
				// whichever final action runs first prevents the other.
				if (!actionDone) {

					GameConfig.soundPlayer.play(lostGameSound, GameConfig.soundVolume);

					showOpponentLeftDialog();

					Gdx.graphics.setContinuousRendering(true);
					actionDone = true;
					dades.setRenderEstat(Estat.ESPERA);
					dades.setRenderEstatInitFet(false);
					Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
				}
				break;
			default:
				// An ordinal with no case means the enum and this switch disagree. The screen logs
				// it and closes the application instead of continuing.
				Gdx.app.error("actualitzaEstat", "renderEstat desconegut: " + dades.getRenderEstat());
				Gdx.app.exit();
				break;
		}
	}

    /*
     * Runs the network side of a card-game screen as a state machine keyed on the shared client's
     * connection state, and is meant to be called repeatedly. On CONNECTAT it builds and sends a login
     * request carrying the last received sequence number and a fresh session id. On LOGIN_EN_CURS it
     * waits for the server's reply, resending unacknowledged outbound messages when the client type
     * calls for it. On PARTIDA_EN_CURS each call takes at most one queued message, checks its session
     * and sequence, records it, then updates the game data in `dades` and switches its render state.
     * All connection data lives in static ConnexioGlobal fields and is read under the client's lock.
     */

    /**
     * Advances the client protocol by one step per call, so progress depends on being called again
     * and again; the partida-in-progress branch handles at most one message each time.
     */
    private void actualitzaEstatClient() {
        // Locking the shared client keeps reading the state and moving to the next one as a single
        // step for any other code that locks the same object.
        synchronized (ConnexioGlobal.client) {
            switch (ConnexioGlobal.client.getEstatClient()) {
                case CONNECTAT:
                    // Arribem aquí després de connexió
                    ConnexioGlobal.cua.clear();
                    cardWidth = 40;

                    // The request is built field by field in pendingMsg and sent once; the state
                    // change below keeps it from being rebuilt on the next call.
                    pendingMsg = new Protocol.msgPeticioLogin();
                    ((Protocol.msgPeticioLogin) pendingMsg).dadesLogin = dadesLogin;
                    ((Protocol.msgPeticioLogin) pendingMsg).idioma = GameConfig.idioma.codi();
                    ((Protocol.msgPeticioLogin) pendingMsg).tipus = 'T';
                    ((Protocol.msgPeticioLogin) pendingMsg).idUsuariHash = Identificador.idUsuari.toString();
                    ((Protocol.msgPeticioLogin) pendingMsg).usuari = dadesLogin.Mail();
                    ((Protocol.msgPeticioLogin) pendingMsg).usuariNom = dadesLogin.MailPerMostrar();
                    ((Protocol.msgPeticioLogin) pendingMsg).origen = 'P';
                    // The last received sequence number is 0 when the received history is empty,
                    // otherwise the seq of its last entry; with entries numbered 1 to 5 it sends
                    // 5, so the server can continue from 6.
                    int tmpUltimSeq = ConnexioGlobal.histMsgRebutsSC.size();
                    if (tmpUltimSeq != 0) tmpUltimSeq = ((Protocol.msgGeneric) ConnexioGlobal.histMsgRebutsSC.get(tmpUltimSeq - 1)).seq;
                    ((Protocol.msgPeticioLogin) pendingMsg).ultimSeq = tmpUltimSeq;

                    // A new session id is made for every connection; during the partida only
                    // messages whose sessio string equals this id are handled, so anything tagged
                    // with an older session is ignored.
                    ConnexioGlobal.sessio = UUID.randomUUID();

                    ConnexioGlobal.enviarMsg(pendingMsg, false, false);
                    // The state changes only after the send, so the next call polls for the
                    // server's answer instead of logging in again.
                    ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.LOGIN_EN_CURS);

                    Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());

                    break;
                case LOGIN_EN_CURS:
                    // Arribem aquí després d'enviar la petició de login, esperant resposta
                    lockDeal = ConnexioGlobal.cua.poll();
                    if (lockDeal != null && lockDeal instanceof Protocol.msgResposta) {
                        // Status 0 is the only value that moves the client into the partida; any
                        // other value keeps it in LOGIN_EN_CURS and only shows the server's text.
                        if (((Protocol.msgResposta) lockDeal).status == 0) {
                            // Only clients of type 'R' resend; the others go straight to the
                            // partida state.
                            if (ConnexioGlobal.client.getTipus() == 'R') {
                                // Reenviem missatges no rebuts
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] ultimSeq+1: " + (((Protocol.msgResposta) lockDeal).ultimSeq + 1));
                                // Every sent message whose seq is above the server's ultimSeq is
                                // sent again, in history order; if the server reports 7 and the
                                // history holds 5 to 9, messages 8 and 9 go out again.
                                for (int i = 0; i < ConnexioGlobal.histMsgEnviatsCS.size(); i++) {
                                    if (((Protocol.msgGeneric) ConnexioGlobal.histMsgEnviatsCS.get(i)).seq > ((Protocol.msgResposta) lockDeal).ultimSeq)
                                        ConnexioGlobal.enviarMsg(ConnexioGlobal.histMsgEnviatsCS.get(i), true, false);
                                }
                            }

                            // From here on every call takes the PARTIDA_EN_CURS branch.
                            ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.PARTIDA_EN_CURS);
                            Gdx.app.log("actualitzaEstatClient", "transició a " + ConnexioGlobal.client.getEstatClient());

                            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) lockDeal).missatge);
                        } else {
                            // The check on getDialogShowing keeps a second rejection from opening
                            // another dialog on top of one still open.
                            if (!(animacions.getDialogShowing())) {
                                dialegObert = true;
                                animacions.showInfo(String.format(((Protocol.msgResposta) lockDeal).missatge), this);
                                GameLogger.warn("[" + ConnexioGlobal.client.getUsuari() + "] " + ((Protocol.msgResposta) lockDeal).missatge);
                            }
                        }
                    }

                    break;
                case PARTIDA_EN_CURS:
                    // Arribem aquí indefinidament durant la partida
                    lockDeal = ConnexioGlobal.cua.poll();
                    // A null poll means nothing arrived and the call ends; every queued message is
                    // cast to msgGeneric, so the queue is expected to hold only that type and its
                    // subclasses.
                    if(lockDeal != null)
                        if(((Protocol.msgGeneric)lockDeal).sessio.equals(ConnexioGlobal.sessio.toString())) {
                            // Comprova que el missatge segueix la seqüència dels ja rebuts
                            if (((Protocol.msgGeneric) lockDeal).seq != 0) {
                                tmpUltimSeq = ConnexioGlobal.histMsgRebutsSC.size();
                                if (tmpUltimSeq != 0)
                                    tmpUltimSeq = ((Protocol.msgGeneric) ConnexioGlobal.histMsgRebutsSC.get(tmpUltimSeq - 1)).seq;
                                // The incoming seq must be exactly one more than the last stored;
                                // with 12 stored, 13 is accepted and 14 disconnects, and the break
                                // leaves the switch so the message is neither recorded nor
                                // handled.
                                if (((Protocol.msgGeneric) lockDeal).seq != tmpUltimSeq + 1) {
                                    Gdx.app.error("actualitzaEstatClient", "MISSATGE FORA DE SEQUENCIA! DESCONNECTO! tmpUltimSeq: " + tmpUltimSeq +
                                            " msgIn.seq: " + ((Protocol.msgGeneric) lockDeal).seq);
                                    Gdx.app.error("actualitzaEstatClient", lockDeal.getClass().getName());
                                    ConnexioGlobal.client.desconnectar();
                                    break;
                                }
                                // Storing the message right after the check makes its seq the base
                                // for the next comparison and for the ultimSeq sent on a later
                                // reconnection.
                                ConnexioGlobal.histMsgRebutsSC.add((Protocol.msgGeneric) lockDeal);
                            }

                            // The checks below are separate ifs, not else-ifs; each message is
                            // handled by the block matching its runtime type, and all seat numbers
                            // from the server go through convertSeat before any display call.
                            if (lockDeal instanceof Protocol.msgEnviaAvatarClient) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebut fitxer avatar seient " + ((Protocol.msgEnviaAvatarClient) lockDeal).seient);
                                refreshSeatAvatar(convertSeat(((Protocol.msgEnviaAvatarClient) lockDeal).seient),
                                        ((Protocol.msgEnviaAvatarClient) lockDeal).dades, true);
                            }

                            // Chat from the user "ButiSala" is not added here; other chat lines
                            // are copied into a MissatgeChat, appended to the shared list, flagged
                            // with a notice, and redrawn only when the chat window is visible.
                            if (lockDeal instanceof Protocol.msgChat && !((Protocol.msgChat) lockDeal).usuari.equals("ButiSala")) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] PARTIDA - rebut missatge chat: " + ((Protocol.msgChat) lockDeal).missatge);
                                MissatgeChat msgChat = new MissatgeChat();
                                msgChat.quiHaEnviat = ((Protocol.msgChat) lockDeal).qui;
                                msgChat.usuari = ((Protocol.msgChat) lockDeal).usuari;
                                msgChat.usuariNom = ((Protocol.msgChat) lockDeal).usuariNom;
                                msgChat.missatge = ((Protocol.msgChat) lockDeal).missatge;
                                ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                                showChatNotice();
                                if (chatWindow.isVisible())
                                    refreshChat();
                            }

                            if (lockDeal instanceof Protocol.msgNovaMa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació inici nova ma " + ((Protocol.msgNovaMa) lockDeal).id);
                            }

                            // novaMa() runs first, and the deck is then attached to the hand at
                            // index nmans as it stands after that call.
                            if (lockDeal instanceof Protocol.msgComunicarBaralla) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda baralla.");
                                dades.getPartida().novaMa();
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setDeck(((Protocol.msgComunicarBaralla) lockDeal).baralla);
                                // Each transition sets the new render state and resets the
                                // init-done flag to false, which every handler below repeats so
                                // the new state's setup is not treated as already done.
                                dades.setRenderEstat(Estat.NOVA_MA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgQuiReparteix) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiReparteix " + ((Protocol.msgQuiReparteix) lockDeal).quiReparteix);
                                // Stores the dealer seat before moving to REPARTIR.
                                dades.getPartida().quiReparteix = ((Protocol.msgQuiReparteix) lockDeal).quiReparteix;
                                dades.setRenderEstat(Estat.REPARTIR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgAssignaCartaRepartida) {
                                // Dealt cards arrive one per message and are only added to the
                                // local player's hand; the render state is left unchanged.
                                dades.getPartida().jugadorHuma.addCard(((Protocol.msgAssignaCartaRepartida) lockDeal).carta);
                            }

                            if (lockDeal instanceof Protocol.msgQuiFaTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiFaTrumfo " + ((Protocol.msgQuiFaTrumfo) lockDeal).quiFaTrumfo);
                                dades.getPartida().quiFaTrumfo = ((Protocol.msgQuiFaTrumfo) lockDeal).quiFaTrumfo;
                                // Records who names trumps and moves to COLOCAR_INICIAL.
                                highlightBlack(0, convertSeat(dades.getPartida().quiFaTrumfo));
                                dades.setRenderEstat(Estat.COLOCAR_INICIAL);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFerTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició fer trumfo. Obligat: " + ((Protocol.msgFerTrumfo) lockDeal).obligat);
                                // The obligat flag decides between two paths: true means the
                                // partner has passed trumps to the local player, false means the
                                // local player chooses trumps directly.
                                delegat = ((Protocol.msgFerTrumfo) lockDeal).obligat;
                                if (((Protocol.msgFerTrumfo) lockDeal).obligat) {
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                    // The highlight moves from the original trump maker to that
                                    // seat's partner, as given by Arbitre.getCompany2.
                                    highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), convertSeat(Arbitre.getCompany2(dades.getPartida().quiFaTrumfo)));
                                    dades.setRenderEstat(Estat.REMOT_FER_TRUMFO_DELEGA_A_HUMA);
                                    dades.setRenderEstatInitFet(false);
                                    Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                                } else {
                                    highlightBlack(0, convertSeat(dades.getPartida().quiFaTrumfo));
                                    dades.setRenderEstat(Estat.HUMA_FER_TRUMFO);
                                    dades.setRenderEstatInitFet(false);
                                    Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                                }
                            }

                            // Another seat passed trumps to its partner; the display moves from
                            // the original maker to the partner and the screen waits for a remote
                            // choice.
                            if (lockDeal instanceof Protocol.msgComunicarHaDelegat) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació " + ((Protocol.msgComunicarHaDelegat) lockDeal).quiHaDelegat +
                                        " ha delegat fer trumfo al company " + ((Protocol.msgComunicarHaDelegat) lockDeal).quiHaDelegatCompany);
                                hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), convertSeat(Arbitre.getCompany2(dades.getPartida().quiFaTrumfo)));
                                dades.setRenderEstat(Estat.REMOT_FER_TRUMFO_DELEGA_A_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarTrumfo) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació trumfo " + ((Protocol.msgComunicarTrumfo) lockDeal).trumfo);
                                // The original maker's mini board is hidden and its highlight
                                // cleared only when that maker is not the local player.
                                if (dades.getPartida().quiFaTrumfo != humanPlayer) {
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiFaTrumfo));
                                    highlightBlack(convertSeat(dades.getPartida().quiFaTrumfo), 0);
                                }
                                // The current hand records the suit, who made it, whether it was
                                // delegated, and the first to play: the seat after the original maker,
                                // from Arbitre.getJugadorDreta2.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setState(((Protocol.msgComunicarTrumfo) lockDeal).trumfo, ((Protocol.msgComunicarTrumfo) lockDeal).quiHaFetTrumfo, ((Protocol.msgComunicarTrumfo) lockDeal).delegat, Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
                                dades.setRenderEstat(Estat.REMOT_MOSTRAR_TRUMFO_ESCOLLIT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            // The server asks the local player whether to double; CONTRAR_HUMA
                            // takes the answer.
                            if (lockDeal instanceof Protocol.msgContrar) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per contrar");
                                dades.setRenderEstat(Estat.CONTRAR_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarContrada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà contrada: " + ((Protocol.msgComunicarContrada) lockDeal).contrada);

                                // The decision is stored on the current hand even when it is
                                // false; only a true result records who doubled, shows the
                                // atributContra marker with 9, and adds tempsPausaCant to the
                                // pause time.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setDecided(((Protocol.msgComunicarContrada) lockDeal).contrada);
                                if (((Protocol.msgComunicarContrada) lockDeal).contrada) {
                                    dades.getPartida().quiHaContrat = ((Protocol.msgComunicarContrada) lockDeal).quiHaContrat;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaContrat),
                                            atributContra, 9);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.CONTRADA_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            // All four seats are cleared first, then only the seat named in quiCRS
                            // is highlighted, so exactly one seat stays marked.
                            if (lockDeal instanceof Protocol.msgQuiContraRecontraSantvicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació QuiContraRecontraSantvicenç: " + ((Protocol.msgQuiContraRecontraSantvicenue7) lockDeal).quiCRS);
                                for (int i = 1; i <= 4; i++)
                                    highlightBlack(convertSeat(i), 0);

                                highlightBlack(0, convertSeat(((Protocol.msgQuiContraRecontraSantvicenue7) lockDeal).quiCRS));
                            }

                            if (lockDeal instanceof Protocol.msgReContrar) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per recontrar");
                                // The doubler's mini board is hidden before the local player is
                                // asked to redouble.
                                hideMiniPissarra(convertSeat(dades.getPartida().quiHaContrat));
                                dades.setRenderEstat(Estat.RECONTRAR_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarReContrada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà recontrada: " + ((Protocol.msgComunicarReContrada) lockDeal).recontrada);
                                // Same pattern as the double: a false result only stores the flag,
                                // a true one records who redoubled, shows atributRecontra with 10
                                // and adds the pause.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setReContra(((Protocol.msgComunicarReContrada) lockDeal).recontrada);
                                if (((Protocol.msgComunicarReContrada) lockDeal).recontrada) {
                                    dades.getPartida().quiHaReContrat = ((Protocol.msgComunicarReContrada) lockDeal).quiHaReContrat;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaReContrat),
                                            atributRecontra, 10);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.RECONTRADA_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgSantVicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició per fer Sant Vicenç");
                                // The redoubler's mini board is hidden before the local player is
                                // asked about Sant Vicenç.
                                hideMiniPissarra(convertSeat(dades.getPartida().quiHaReContrat));
                                dades.setRenderEstat(Estat.SANTVICENÇ_HUMA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarSantVicenue7) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació mà feta Sant Vicenç: " + ((Protocol.msgComunicarSantVicenue7) lockDeal).quiHaFetSantVicenç);
                                // A true result records who called it, shows atributSantVicenc
                                // with 11 and adds the pause; a false result only stores the flag
                                // on the hand.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).setSantvicen(((Protocol.msgComunicarSantVicenue7) lockDeal).santvicenç);
                                if (((Protocol.msgComunicarSantVicenue7) lockDeal).santvicenç) {
                                    dades.getPartida().quiHaFetSantVicenç = ((Protocol.msgComunicarSantVicenue7) lockDeal).quiHaFetSantVicenç;
                                    setMiniPissarraAvatar(convertSeat(dades.getPartida().quiHaFetSantVicenç),
                                            atributSantVicenc, 11);
                                    acumularTempsPausa(GameConfig.tempsPausaCant);
                                }
                                dades.setRenderEstat(Estat.SANTVICENÇ_REMOT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgTaulaPunts) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda taula de punts");
                                // Highlights on seats 1 to 4 are cleared, then the points table
                                // and both team totals are copied from the message as sent.
                                for (int i = 1; i <= 4; i++)
                                    highlightBlack(convertSeat(i), 0);
                                dades.getPartida().taulaPunts = ((Protocol.msgTaulaPunts) lockDeal).taulaPunts;
                                dades.getPartida().punts_1_3 = ((Protocol.msgTaulaPunts) lockDeal).punts_1_3;
                                dades.getPartida().punts_2_4 = ((Protocol.msgTaulaPunts) lockDeal).punts_2_4;
                            }

                            if (lockDeal instanceof Protocol.msgNovaBasa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació nova basa. idBasa: " + ((Protocol.msgNovaBasa) lockDeal).idBasa);
                                // The Sant Vicenç caller's mini board is hidden at a new trick,
                                // except when no seat is recorded (0) or it is the local player's
                                // own seat.
                                if (dades.getPartida().quiHaFetSantVicenç != 0 && dades.getPartida().quiHaFetSantVicenç != humanPlayer)
                                    hideMiniPissarra(convertSeat(dades.getPartida().quiHaFetSantVicenç));
                                dades.setRenderEstat(Estat.NOVA_BASA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgQuiJuga) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació quiJuga: " + ((Protocol.msgQuiJuga) lockDeal).quiJuga);
                                // The server's seat is stored as the next turn, not the current
                                // turn; QUI_JUGA handles the change.
                                dades.setProximTornJugador(((Protocol.msgQuiJuga) lockDeal).quiJuga);
                                dades.setRenderEstat(Estat.QUI_JUGA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgComunicarCartaJugada) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació carta jugada: " + ((Protocol.msgComunicarCartaJugada) lockDeal).carta.getNom());
                                dades.getPartida().cartaJugada = ((Protocol.msgComunicarCartaJugada) lockDeal).carta;
                                ((Basa) dades.getPartida().Mans.get(dades.getPartida().nmans).tricks.get(dades.getPartida().Mans.get(dades.getPartida().nmans).numTricks)).afegeixCartaBasa(((Protocol.msgComunicarCartaJugada) lockDeal).carta, dades.getTornJugador());
                                dades.setRenderEstat(Estat.TIRADA_CONTRARI);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgJugarCarta) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda petició jugar carta");
                                // The turn is set to the local player's seat, and SELECCIONAR lets
                                // that player pick a card.
                                dades.setTornJugador(humanPlayer);
                                dades.setRenderEstat(Estat.SELECCIONAR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalBasa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la basa");
                                highlightBlack(convertSeat(dades.getTornJugador()), 0);
                                // The last player's highlight is cleared, and its mini board is
                                // hidden only for a remote seat.
                                if (dades.getTornJugador() != humanPlayer)
                                    hideMiniPissarra(convertSeat(dades.getTornJugador()));
                                // Moving the trick index forward here is what sends later cards
                                // into a new trick.
                                dades.getPartida().Mans.get(dades.getPartida().nmans).numTricks++;
                                // tempsPausaBasa is added to the pause before the trick is
                                // collected.
                                acumularTempsPausa(GameConfig.tempsPausaBasa);
                                dades.setRenderEstat(Estat.RECOLLIR);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalMa) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la mà");
                                dades.getPartida().finalPartida = ((Protocol.msgFinalMa) lockDeal).finalPartida;
                                // Sounds play only when the message ends the partida; totals must
                                // be strictly above puntsGuanyar, so a total equal to it counts as
                                // not won.
                                if (dades.getPartida().finalPartida) {
                                    // Team 1-3 is checked first; a player on seat 1 whose team is
                                    // not above the limit falls through to the team 2-4 check,
                                    // which fails on the seat test, so the losing sound plays.
                                    if (dades.getPartida().punts_1_3 > GameConfig.puntsGuanyar &&
                                            (humanPlayer == 1 || humanPlayer == 3)) {
                                        GameConfig.so.reprodueix(soMaGuanyada, GameConfig.volumEfectes);
                                    } else {
                                        if (dades.getPartida().punts_2_4 > GameConfig.puntsGuanyar &&
                                                (humanPlayer == 2 || humanPlayer == 4)) {
                                            GameConfig.so.reprodueix(soMaGuanyada, GameConfig.volumEfectes);
                                        } else {
                                            GameConfig.so.reprodueix(lostGameSound, GameConfig.volumEfectes);
                                        }
                                    }
                                }
                                dades.setRenderEstat(Estat.FINAL_MA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgFinalPartida) {
                                GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda final de la partida");
                                // Moves straight to FINAL_PARTIDA without touching the game data.
                                dades.setRenderEstat(Estat.FINAL_PARTIDA);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }

                            if (lockDeal instanceof Protocol.msgJugadorHaAbandonat) {
                                // Only the name from quiNom is kept for the abandon screen.
                                nomJugadorAbandonat = ((Protocol.msgJugadorHaAbandonat) lockDeal).quiNom;
                                dades.setRenderEstat(Estat.JUGADOR_HA_ABANDONAT);
                                dades.setRenderEstatInitFet(false);
                                Gdx.app.log("actualitzaEstat", "transició a " + dades.getRenderEstat());
                            }
                        }
                    break;
                // Any other client state is left alone, and the call does nothing.
                default:
                    break;
            }
        }
    }

    /*
     * Builds and animates a networked 3D card-table screen. Card models are loaded into cardInstances,
     * keyed by card name and parked under the table, while table pieces sit in boardInstances under
     * string keys such as "pissarra3" or "bandereta1". Movement is never applied directly: each helper
     * calls setTarget on a ButiModelInstance and sets dades.setAnima(true), so some other code runs
     * the animation. The score notebook is built as text, drawn into an offscreen FrameBuffer and
     * shown through actorLlibreta. Seats are turned from real numbers into UI numbers relative to
     * humanSeient, and board highlights are shown by recolouring materials in place.
     */

    /**
     * Reconstrueix el text de la llibreta de punts, amb la pàgina que toca, i el dibuixa.
     */
    /**
     * Lines the notebook holds: the points table, then, once the match is over, the blank line and
     * the result line that updateNotebook adds after it.
     */
    private int notebookLines() {
        return dades.getPartida().getMidaTaulaPunts() + (dades.getPartida().siFinalPartida() ? 2 : 0);
    }

    private void updateNotebook() {
        // Kept apart from llibretaBuilder so the win or loss text can be added to the score table
        // before it is cut into pages.
        StringBuilder taulaPunts = new StringBuilder();
        // llibretaBuilder is reused between calls, so it is emptied before the header is added
        // again.
        chatBuilder.delete(0, chatBuilder.length());
        chatBuilder.append(headerLine1);
        chatBuilder.append(headerLine2);
        chatBuilder.append(headerLine3);
        chatBuilder.append("\n");
        chatBuilder.append("----------------------------");
        chatBuilder.append("\n");
        taulaPunts.append(dades.getPartida().getTaulaPunts());

        // A team wins only by going strictly over GameConfig.puntsPartida; reaching it exactly
        // does not count as a win here.
        if (dades.getPartida().siFinalPartida()) {
            // guanya l'equip del jugador si supera els punts de la partida
            boolean guanya = (dades.getPartida().punts_1_3 > GameConfig.puntsPartida
                    && (humanPlayer == 1 || humanPlayer == 3))
                    || (dades.getPartida().punts_2_4 > GameConfig.puntsPartida
                    && (humanPlayer == 2 || humanPlayer == 4));
            taulaPunts.append(" \n");
            taulaPunts.append(guanya ? labelBet : labelChat);
        }

        // 14 línies per pàgina
        int totalLinies = notebookLines();
        // Pages hold 14 table lines. With 30 lines and no page saved in dades, pagina = (30 + 13) /
        // 14 = 3, rows 28 and 29 are written, and the footer reads "3 / 3".
        if (totalLinies > 14) {
            int pagina;
            final int pagines = (totalLinies + 13) / 14;
            if (dades.getPaginaLlibreta() != 0) {
                pagina = dades.getPaginaLlibreta();
            } else {
                // A stored page of 0 means none was chosen, so the last page is shown, which holds
                // the newest scores and any final result.
                pagina = pagines;
            }
            int linia = (pagina - 1) * 14;
            // Splits on any line-ending style, so rows index the same way whatever separators
            // getTaulaPunts uses.
            String[] linies = taulaPunts.toString().split("\r\n|\r|\n");
            int escrites;
            for (escrites = 0; linia < linies.length && escrites < 14; escrites++, linia++) {
                chatBuilder.append(linies[linia]);
                chatBuilder.append("\n");
            }
            // Pads until escrites passes 14, giving 15 rows in all, so the page footer stays in
            // the same place however few rows the page holds.
            for (; escrites <= 14; escrites++) {
                chatBuilder.append(" \n");
            }
            // The total page count is the default page.
            chatBuilder.append(String.format("%d / %d\n", pagina, pagines));
        } else {
            chatBuilder.append(taulaPunts);
            // Same padding to 15 rows for the single-page case: 10 table lines get 5 blank lines,
            // for totalLinies 10 through 14.
            for (; totalLinies <= 14; totalLinies++) {
                chatBuilder.append(" \n");
            }
            chatBuilder.append("1 / 1\n");
        }
        // Drawing and assigning the region happen together, so the actor always shows the text
        // just built.
        regioPuntsLlibreta = renderNotebook(chatBuilder.toString());
        notebookActor.setTextureRegion(regioPuntsLlibreta, true);
    }

    private void hideMiniPissarra(int llocTaulaDestinoVisible) {
        // Seat 0 means no seat, and seat 3 is the local player's UI seat, since
        // convertirSeientReal maps humanSeient to 3; neither has a mini board to hide. The other
        // seats index the arrays in dades at seat - 1.
        if (llocTaulaDestinoVisible != 0 && llocTaulaDestinoVisible != 3) {
            boolean[] miniPissarraVisible = dades.getMiniPissarraVisible();
            int index = llocTaulaDestinoVisible - 1;
            if (miniPissarraVisible[index]) {
                ButiModelInstance mPissarra = (ButiModelInstance) boardInstances.get("minipissarra" + llocTaulaDestinoVisible);
                // The target is relative to where the piece is now, 6 units lower in Z over
                // GameConfig.hideDuration, so it is only applied while the visible flag is set.
                mPissarra.setTarget(mPissarra.dataHolder.getX(), mPissarra.dataHolder.getY(), mPissarra.dataHolder.getZ() - 6.0f,
					    mPissarra.dataHolder.getRotationX(), mPissarra.dataHolder.getRotationY(), mPissarra.dataHolder.getRotationZ(),
					    GameConfig.hideDuration);
			
                dades.setAnima(true);
                dades.getMiniPissarraVisible()[index] = false;
                // The message code is cleared along with the visibility flag, so the piece holds
                // no stale message once hidden.
                dades.getMiniPissarraCodiMissatge()[index] = 0;
            }
        }
    }

    /**
     * Moves all four flags straight back to Y = 300, where loadAssets parks them, with no
     * animation target, unlike the other helpers here, and calls update() after each change.
     */
    private void resetBanderetes() {
        ((ButiModelInstance) boardInstances.get("bandereta1")).dataHolder.setY(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta1")).update();

        ((ButiModelInstance) boardInstances.get("bandereta2")).dataHolder.setY(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta2")).update();

        ((ButiModelInstance) boardInstances.get("bandereta3")).dataHolder.setY(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta3")).update();

        ((ButiModelInstance) boardInstances.get("bandereta4")).dataHolder.setY(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta4")).update();
    }

    /**
     * Lifts every card named in the list at index 2 of getCartesJugadors by 25 in Z. It takes
     * GameConfig.raiseDuration / 1.5, which is shorter than a full raise.
     */
    private void raiseHandCards() {
        ListIterator itSud = ((ArrayList) dades.getCartesJugadors().get(2)).listIterator();
        while (itSud.hasNext()) {
            String nomCartaSud = (String) itSud.next();
            ButiModelInstance cartaSud = (ButiModelInstance) cardInstances.get(nomCartaSud);
            // The lift is added to each card's current Z, so calling this twice without lowering
            // the cards stacks to 50.
            cartaSud.setTarget(cartaSud.dataHolder.getX(), cartaSud.dataHolder.getY(), 25.0f + cartaSud.dataHolder.getZ(),
				    cartaSud.dataHolder.getRotationX(), cartaSud.dataHolder.getRotationY(), cartaSud.dataHolder.getRotationZ(),
				    GameConfig.raiseDuration / 1.5f);
        }
    }

    /**
     * Fa aparèixer la pissarra del jugador local.
     */
    private void raiseScoreboard() {
        // Pairs with lowerScoreboard: both pieces move by +25 here and -25 there, so calls must
        // alternate or the pieces drift from their rest height.
        ButiModelInstance pIns = (ButiModelInstance) boardInstances.get("pissarra3");
        pIns.setTarget(pIns.dataHolder.getX(), pIns.dataHolder.getY(), pIns.dataHolder.getZ() + 25.0f,
        		pIns.dataHolder.getRotationX(), pIns.dataHolder.getRotationY(), pIns.dataHolder.getRotationZ(), 
        		GameConfig.moveDuration);
				
        ButiModelInstance bIns = (ButiModelInstance) boardInstances.get("bandereta3");
        bIns.setTarget(bIns.dataHolder.getX(), bIns.dataHolder.getY(), bIns.dataHolder.getZ() + 25.0f,
        		bIns.dataHolder.getRotationX(), bIns.dataHolder.getRotationY(), bIns.dataHolder.getRotationZ(), 
        		GameConfig.moveDuration);

        // Setting the animation flag after both targets starts the two pieces moving together; the
        // table sound plays at the configured volume.
        dades.setAnima(true);
        GameConfig.audioPlayer.play(flipSound, GameConfig.soundVolume);
    }

    /**
     * Fa desaparèixer la pissarra del jugador local.
     */
    private void lowerScoreboard() {
    	// Mirror of raiseScoreboard: the same pieces, the same duration and the opposite 25-unit
    	// offset.
    	ButiModelInstance pissarra = (ButiModelInstance) boardInstances.get("pissarra3");
    	ButiModelInstance mIns = (ButiModelInstance) boardInstances.get("pissarra3");
    	mIns.setTarget(mIns.dataHolder.getX(), mIns.dataHolder.getY(), mIns.dataHolder.getZ() - 25.0f,
    				 mIns.dataHolder.getRotationX(), mIns.dataHolder.getRotationY(),mIns.dataHolder.getRotationZ(),
    				  GameConfig.moveDuration);

    	ButiModelInstance bIns = (ButiModelInstance) boardInstances.get("bandereta3");
        bIns.setTarget(bIns.dataHolder.getX(), bIns.dataHolder.getY(), bIns.dataHolder.getZ() - 25.0f,
        				 bIns.dataHolder.getRotationX(), bIns.dataHolder.getRotationY(),bIns.dataHolder.getRotationZ(),
        				  GameConfig.moveDuration);
    	
        dades.setAnima(true);
        GameConfig.audioPlayer.play(flipSound, GameConfig.soundVolume);
    }

    /**
     * config.userName is used as a local file path for the avatar image. Both null and an empty
     * name fall back to the bundled default texture.
     */
    private void loadAvatar() {
        if (avatarTriat && avatarTexture != null) avatarTexture.dispose();
        String fitxerAvatar = config.userName;
        if (fitxerAvatar != null && !fitxerAvatar.equals("")) {
            FileHandle file = Gdx.files.local(config.userName);
            // When a name is set but its file is gone, the stored name is dropped so later runs
            // skip the lookup.
            if (file.exists() && !config.userName.equals("")) {
                avatarTexture = new Texture(file);
                avatarTriat = true;
            } else {
                // On iOS the fields are cleared to empty strings and on other platforms to null;
                // either way the outer check treats them as no avatar.
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    config.userName = "";
                    config.versionName = "";
                } else {
                    config.userName = null;
                    config.versionName = null;
                }
                // The cleared config is saved before the default texture is taken from the asset
                // manager.
                avatarLoader.saveConfig(config);
                avatarTexture = getAssetManager().get("data/marc/avatar_huma.png", Texture.class);
                avatarTriat = false;
            }

        } else {
            avatarTexture = getAssetManager().get("data/marc/avatar_huma.png", Texture.class);
            avatarTriat = false;
        }
    }

    /**
     * Carrega el model de cada carta i la col·loca sota la taula.
     */
    private void loadCardModels() {
        
        // Every card starts at X 0, Y 0, Z -100, rotated -90 on X and Z, hidden below the table
        // until an animation moves it. The dataHolder values are set first and update() is called
        // last for each card.
        ListIterator<String> it = GameConfig.cardNames.listIterator();
        while (it.hasNext()) {
            String nomCarta = it.next();
            Model model = getAssetManager().get("data/cartes/" + nomCarta + ".g3db", Model.class);
            cardInstances.put(nomCarta, new ButiModelInstance(model, nomCarta));
            
            //inicio les cartes col·locades sota la taula 
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setX(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setZ(-100.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationX(-90.0f); //rotem sobre l'eix X
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationZ(-90.0f);
		
            ((ButiModelInstance) cardInstances.get(nomCarta)).update();
        }
    }

    /**
     * instancio el model de les cartes amb una textura, i barallaV2
     */
    private void loadCardModelsV2() {
        // The second argument asks for mipmaps, which the MipMap minification filter on the next
        // line needs.
        texturaBaralla = new Texture(Gdx.files.internal("data/cartes/barallaAtlas.png"), true);

        texturaBaralla.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);

        // glGetError is checked right after the mipmap filter is set; if GL reports any error,
        // both filters drop back to Nearest so the deck still draws.
        int errorCode = Gdx.gl.glGetError();
        if (errorCode != 0) {
            Gdx.app.error("carrega_cartes_v2", "glError: " + errorCode);
            IntBuffer maxTextureSize = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxTextureSize);
            Gdx.app.error("carrega_cartes_v2", "GL20.GL_MAX_TEXTURE_SIZE: " + maxTextureSize.get(0));
            Gdx.app.error("carrega_cartes_v2", "Aplicant TextureFilter.Nearest");
            texturaBaralla.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        
        // One diffuse attribute is shared by every card material that gets the deck texture.
        atributPissarra = TextureAttribute.createDiffuse(texturaBaralla);
        
        ListIterator<String> it = GameConfig.cardNames.listIterator();
        while (it.hasNext()) {
            String nomCarta = it.next();
            Model model = getAssetManager().get("data/cartes/" + nomCarta + "_v2.g3db", Model.class); // barallaV2
            
            //els materials amb "vers" al nom reben la textura de la baralla
            for (int i = 0; i < model.materials.size; i++) {
                // Any material whose id contains "vers" gets the deck texture. The loaded Model
                // itself is changed, before the instance is built from it.
                if (model.materials.get(i).id.contains("vers")) {
                    model.materials.get(i).set(atributPissarra);
                }
            }

            // Same placement under the table as in loadCardModels.
            cardInstances.put(nomCarta, new ButiModelInstance(model, nomCarta));
        	//inicio les cartes col·locades sota la taula 
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setX(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setZ(-100.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationX(-90.0f); //rotem sobre l'eix X
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationZ(-90.0f);
		
            ((ButiModelInstance) cardInstances.get(nomCarta)).update();
        }
    }

    /**
     * instancio el model de les cartes amb una textura, i barallaV3
     */
    private void loadCardModelsV3() {
        texturaBaralla = new Texture(Gdx.files.internal("data/cartes/barallaAtlas_v3.png"), true);

        texturaBaralla.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);

        int errorCode = Gdx.gl.glGetError();
        if (errorCode != 0) {
            Gdx.app.error("carrega_cartes_v3", "glError: " + errorCode);
            IntBuffer maxTextureSize = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxTextureSize);
            Gdx.app.error("carrega_cartes_v3", "GL20.GL_MAX_TEXTURE_SIZE: " + maxTextureSize.get(0));
            Gdx.app.error("carrega_cartes_v3", "Aplicant TextureFilter.Nearest");
            texturaBaralla.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        atributPissarra = TextureAttribute.createDiffuse(texturaBaralla); 
        ListIterator<String> it = GameConfig.cardNames.listIterator();
        while (it.hasNext()) {
            String nomCarta = it.next();
            Model model = getAssetManager().get("data/cartes/" + nomCarta + "_v3.g3db", Model.class); // barallaV3
            
            //anvers i revers reben la textura de la baralla, el cantell queda gris fosc
            for (int i = 0; i < model.materials.size; i++) {
                // "Anvers" is matched as a substring, while "Mat" and "Revers" must match exactly;
                // "Mat" becomes a plain dark-grey diffuse colour instead of the texture.
                if (model.materials.get(i).id.contains("Anvers")) {
                    model.materials.get(i).set(atributPissarra);
                }
                
                if (model.materials.get(i).id.equals("Mat")) {
                    model.materials.get(i).set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
                }

                if (model.materials.get(i).id.equals("Revers")) {
                    model.materials.get(i).set(atributPissarra);
                }
            }

            cardInstances.put(nomCarta, new ButiModelInstance(model, nomCarta));
        	//inicio les cartes col·locades sota la taula 
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setX(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setZ(-100.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationX(-90.0f); //rotem sobre l'eix X
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationY(0.0f);
    		((ButiModelInstance) cardInstances.get(nomCarta)).dataHolder.setRotationZ(-90.0f);
		
            ((ButiModelInstance) cardInstances.get(nomCarta)).update();
        }
    }

    /**
     * Always sets esperaInputLliure to true, even when it returns false. It returns true only when
     * the notebook button had been clicked, after hiding the notebook and light button, showing
     * the board again and clearing the click flag.
     */
    private boolean hideNotebook() {
        // The free-input flag is set before the click test, so both return paths leave it set.
        dades.setEsperaInputLliure(true);
        if (dades.isBotoLlibretaClickat()) {
            Gdx.app.log("amagaLlibreta", "llibreta clickada");
            dades.setPintaPunts(false);
            // amaga la llibreta
            notebookActor.setVisible(false);
            Effects.fadeOut(notebookActor);
            // amaga el botó del llum
            pageCornerActor.setVisible(false);
            Effects.fadeOut(pageCornerActor);
            // recupero la taula del joc.
            notesButton.setVisible(true);
            dades.setBotoLlibretaClickat(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converteix un seient real al seient de la UI segons on seu el jugador humà.
     */
    private int convertSeat(int seient) {
    	// Seat 0 passes through unchanged as the no-seat value.
    	if(seient == 0) 
    		return 0;
    	// Each branch works out to ((seient - humanSeient + 2) mod 4) + 1, which always puts the
    	// human at UI seat 3. For example, with humanSeient 4, real seat 2 gives (0 mod 4) + 1 =
    	// 1.
    	if (humanPlayer == 1) {
            if (seient == 1) {
                return 3;
            } else if (seient == 2) {
                return 4;
            } else if (seient == 3) {
                return 1;
            } else if (seient == 4) {
                return 2;
            }
        } else if (humanPlayer == 2) {
            if (seient == 1) {
                return 2;
            } else if (seient == 2) {
                return 3;
            } else if (seient == 3) {
                return 4;
            } else if (seient == 4) {
                return 1;
            }
        } else if (humanPlayer == 3) {
            if (seient == 1) {
                return 1;
            } else if (seient == 2) {
                return 2;
            } else if (seient == 3) {
                return 3;
            } else if (seient == 4) {
                return 4;
            }
        } else if (humanPlayer == 4) {
            if (seient == 1) {
                return 4;
            } else if (seient == 2) {
                return 1;
            } else if (seient == 3) {
                return 2;
            } else if (seient == 4) {
                return 3;
            }
        }

        // Only reached for a seat or humanSeient outside 0 to 4. The app is asked to exit, and 0
        // is returned so the caller still gets a value.
        Gdx.app.log("convertirSeientUI", "seientReal invàlid: " + seient + " llocHumaReal: " + humanPlayer);
        Gdx.app.exit();

        return 0;
    }

    /**
     * Draws the given text over the notebook background into an offscreen buffer and returns a
     * region of it. Each call overwrites the previous image.
     */
    private TextureRegion renderNotebook(String text) {
        // Initialize FrameBuffer if needed
        if (frameBuffer == null) {
            // RGB565 with no depth buffer, sized to the atlas region "llibreta", so the page
            // matches the background sprite.
            frameBuffer = new FrameBuffer(
                Pixmap.Format.RGB565,
                atlas.findRegion("llibreta").getRegionWidth(),
                atlas.findRegion("llibreta").getRegionHeight(),
                false
            );
    
            llibretaPartidaRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
            // Framebuffer textures come out upside down in libGDX, so the region is flipped once
            // on Y when it is created.
            llibretaPartidaRegion.flip(false, true);
        }
    
        // Render to FrameBuffer
        frameBuffer.begin();
        
        // The batch projection is set to framebuffer pixels before begin(), so coordinates in the
        // draw calls are in page space.
        spriteBatch.getProjectionMatrix().setToOrtho2D(0,  0, frameBuffer.getWidth(), frameBuffer.getHeight());
        
        spriteBatch.begin();
        
        // Draw page background
        backgroundSprite.draw(spriteBatch);

        // Draw the notebook text
        AssetLoader.font20.setColor(Color.BLUE);
        // Text starts 20 pixels below the page top, is laid out across the full framebuffer width
        // with alignment 1 (centre), and wraps if ajustarText is set.
        AssetLoader.font20.draw(spriteBatch, text, 0, atlas.findRegion("llibreta").getRegionHeight()-20,frameBuffer.getWidth(),1, ajustarText);
        
        spriteBatch.end();

        // Ending the framebuffer sends drawing back to the screen. The projection is then reset to
        // full-screen size so later uses of the shared spriteBatch are not squeezed into page
        // size.
        frameBuffer.end();

        // Reset projection matrix
        spriteBatch.getProjectionMatrix()
            .setToOrtho2D(0, 0, Gdx.graphics.getWidth(),
            Gdx.graphics.getHeight());
    
        // Always the same region object, which callers can keep, since its texture is redrawn in
        // place.
        return llibretaPartidaRegion;
    }

    /**
     * Highlights are changed by writing into each "fusta" material's diffuse colour: the old seat
     * goes back to gris and the new one becomes brillant. dades records the current seat, and 0
     * for either argument skips that step.
     */
    private void highlightWood(int llocLogicFusta, int llocLogicDestacat) {

    	//primer treiem el destacat de la fusta al lloc que va ser anteriorment destacat
        if (llocLogicFusta != 0) {
            ModelInstance op;
            op = (ModelInstance) boardInstances.get("pissarra" + llocLogicFusta);
            for (int i = 0; i < op.materials.size; i++) {
                if (op.materials.get(i).id.contains("fusta")) {
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(colorIdle);
                }
            }
            
            // The record is cleared before any new seat is set. If both arguments name the same
            // seat, it ends up highlighted and recorded.
            dades.setQuiMarcFusta(0);  
        }
        
        //després destaquem la fusta del nou lloc
        if (llocLogicDestacat != 0) {
            ModelInstance op;
            op = (ModelInstance) boardInstances.get("pissarra" + llocLogicDestacat);
            for (int i = 0; i < op.materials.size; i++) {
                if (op.materials.get(i).id.contains("fusta")) {
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(brillant);
                }
            }
            
            dades.setQuiMarcFusta(llocLogicDestacat);
        }
    }

    /**
     * Same pattern as highlightWood, for materials whose id contains "negre": the old seat goes
     * back to negre and the new one turns vermell. The seat is recorded with setQuiMarcDestacat.
     */
    private void highlightBlack(int llocLogicDestacatAnterior, int llocLogicDestacatNou) {
    	//primer tornem el color negre al lloc que va ser anteriorment destacat
        if (llocLogicDestacatAnterior != 0) {
        	ModelInstance op;
            op = (ModelInstance) boardInstances.get("pissarra" + llocLogicDestacatAnterior);
            for (int i = 0; i < op.materials.size; i++) {
                if (op.materials.get(i).id.contains("negre")) {
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(blackColor);
                }
            }
            
            dades.setQuiMarcDestacat(0);  
        }

        //després destaquem en vermell el nou lloc
        if (llocLogicDestacatNou != 0) {
            // Every matching material on the new seat's board is set to red; the cast assumes each
            // one carries a diffuse ColorAttribute.
            ModelInstance op;
            op = (ModelInstance) boardInstances.get("pissarra" + llocLogicDestacatNou);
            for (int i = 0; i < op.materials.size; i++) {
            	if (op.materials.get(i).id.contains("negre")) {
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(vermell);
                }
            }
            
            dades.setQuiMarcDestacat(llocLogicDestacatNou);
        }
    }

	/*
	 * Builds and drives the 3D table scene for a networked card match. loadAssets pulls models,
	 * localized text textures, sounds and the table atlas from the asset manager, places board,
	 * mini-board and banner instances into boardInstances, and wraps each text texture in a Diffuse
	 * TextureAttribute that showTrumpBanner later swaps onto those instances. The handle* methods poll
	 * button state held in the shared dades object and write the human's choice into the current hand
	 * of the match, returning true only once a choice is made. showChatNotice flags an unread chat
	 * message and animates the chat button.
	 */

	private void loadAssets() {

		// drain any pending GL errors
		while (Gdx.gl.glGetError() != 0) {
		}

		// Only formats 1, 2 and 3 are accepted; any other value logs an error and asks the app to
		// exit.
		if (GameConfig.cardFormat == 1) {
			loadCardModels();
		}

		else if (GameConfig.cardFormat == 2) {
			loadCardModelsV2();
		}

		else if (GameConfig.cardFormat == 3) {
			loadCardModelsV3();
		} else {
			Gdx.app.error("doneLoading", "FORMAT_CARTES invàlid : " + GameConfig.cardFormat);
			Gdx.app.exit();
		}

		// Needs atlas to have been set by the format loader above.
		regionCard = atlas.findRegion("tapete");

		// Scales the sprite to the full screen size as it is at load time.
		overlaySprite = new Sprite(regionCard);
		overlaySprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		final Model pissarra = getAssetManager().get("data/marc/pissarra_albert_v7.g3db", Model.class);

		// Copies the diffuse colours of the materials whose id contains "negre" or "fusta"; cpy()
		// detaches them from the model's material. If several match, the last one wins; if none
		// match, the field stays null.
		for (int i = 0; i < pissarra.materials.size; i++) {
			if (pissarra.materials.get(i).id.contains("negre")) {
				blackColor = ((ColorAttribute) pissarra.materials.get(i).get(ColorAttribute.Diffuse)).color.cpy();
			}
			if (pissarra.materials.get(i).id.contains("fusta")) {
				colorIdle = ((ColorAttribute) pissarra.materials.get(i).get(ColorAttribute.Diffuse)).color.cpy();
			}
		}

		// The four board instances share one model and differ only in position: (0,70,-40),
		// (-65,70,0), (0,70,55) and (65,70,0). The number in each name is the seat used in the
		// "pissarra" keys.
		final ButiModelInstance pissarra1 = new ButiModelInstance(pissarra, "pissarra1");
		pissarra1.dataHolder.setX(0f);
		pissarra1.dataHolder.setY(70f);
		pissarra1.dataHolder.setZ(-40f);
		// update() is called after setting the position so the instance takes on the new
		// coordinates.
		pissarra1.update();

		boardInstances.put("pissarra1" ,pissarra1);

		final ButiModelInstance pissarra2 = new ButiModelInstance(pissarra, "pissarra2");
		pissarra2.dataHolder.setX(-65f);
		pissarra2.dataHolder.setY(70f);
		pissarra2.dataHolder.setZ(0f);
		pissarra2.update();

		boardInstances.put("pissarra2", pissarra2);

		final ButiModelInstance pissarra3 = new ButiModelInstance(pissarra, "pissarra3");

		// Must run before the next line, which wraps avatarTexture for pissarra3; if it were
		// called later, the attribute would be built from the field's earlier value.
		loadAvatar();

		final TextureAttribute attributePissarra3 = new TextureAttribute(TextureAttribute.Diffuse, avatarTexture);

		// Replaces the diffuse texture of material index 1 on this instance only.
		pissarra3.materials.get(1).set(attributePissarra3);

		pissarra3.dataHolder.setX(0f);
		pissarra3.dataHolder.setY(70f);
		pissarra3.dataHolder.setZ(55f);
		pissarra3.update();

		boardInstances.put("pissarra3", pissarra3);

		final ButiModelInstance pissarra4 = new ButiModelInstance(pissarra, "pissarra4");
		pissarra4.dataHolder.setX(65f);
		pissarra4.dataHolder.setY(70f);
		pissarra4.dataHolder.setZ(0f);
		pissarra4.update();

		boardInstances.put("pissarra4" ,pissarra4);

		loadAvatars();

		// Takes the first two characters of the language code in upper case, so "ca_ES" gives "CA"
		// and the first path becomes "data/marc/text_jugo_CA.png". A language string shorter than
		// two characters throws here.
		String idiomaAux = GameConfig.translator.getLanguage().substring(0, 2).toUpperCase();

		// Each block clears the builder, builds "data/marc/text_<word>_<LANG>.png", fetches that
		// texture and wraps it as a Diffuse attribute. AssetManager.get throws if the file was not
		// loaded beforehand, so every language variant used must have been queued.
		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_jugo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		backTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		textureAttribute = new TextureAttribute(TextureAttribute.Diffuse, backTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_faig_trumfo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		fonsTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint2 = new TextureAttribute(TextureAttribute.Diffuse, fonsTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_delego_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		delegateTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint3 = new TextureAttribute(TextureAttribute.Diffuse, delegateTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_contro_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		counterTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributContra = new TextureAttribute(TextureAttribute.Diffuse, counterTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_recontro_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		cardTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributRecontra = new TextureAttribute(TextureAttribute.Diffuse, cardTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_sant_vicenc_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		backgroundTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributSantVicenc = new TextureAttribute(TextureAttribute.Diffuse, backgroundTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_reparteixo_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		buttonBackTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint7 = new TextureAttribute(TextureAttribute.Diffuse, buttonBackTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_oros_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		goldTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrAvatarTint8 = new TextureAttribute(TextureAttribute.Diffuse, goldTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_copes_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		cupsTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint1 = new TextureAttribute(TextureAttribute.Diffuse, cupsTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_espases_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		overlayTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint2 = new TextureAttribute(TextureAttribute.Diffuse, overlayTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_bastos_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		clubsTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		atributTexturaFons = new TextureAttribute(TextureAttribute.Diffuse, clubsTextTexture);

		chatBuilder.delete(0, chatBuilder.length());
		chatBuilder.append("data/marc/text_botifarra_");
		chatBuilder.append(idiomaAux);
		chatBuilder.append(".png");

		botifarraTextTexture = getAssetManager().get(chatBuilder.toString(), Texture.class);
		attrCardTint4 = new TextureAttribute(TextureAttribute.Diffuse, botifarraTextTexture);

		// Mini boards exist only for seats 1, 2 and 4. This matches showTrumpBanner, which skips
		// setMiniPissarraAvatar when the converted seat is 3.
		final Model minipissarra = getAssetManager().get("data/marc/minipissarra_albert.g3db", Model.class);

		final ButiModelInstance minipissarra1 = new ButiModelInstance(minipissarra, "minipissarra1");
		minipissarra1.dataHolder.setX(0f);
		minipissarra1.dataHolder.setY(69f);
		minipissarra1.dataHolder.setZ(-46f);
		minipissarra1.update();

		boardInstances.put("minipissarra1" ,minipissarra1);

		final ButiModelInstance minipissarra2 = new ButiModelInstance(minipissarra, "minipissarra2");
		minipissarra2.dataHolder.setX(-65.6f);
		minipissarra2.dataHolder.setY(69f);
		minipissarra2.dataHolder.setZ(-6f);
		minipissarra2.update();

		boardInstances.put("minipissarra2" ,minipissarra2);

		final ButiModelInstance minipissarra4 = new ButiModelInstance(minipissarra, "minipissarra4");
		minipissarra4.dataHolder.setX(65.6f);
		minipissarra4.dataHolder.setY(69f);
		minipissarra4.dataHolder.setZ(-6f);
		minipissarra4.update();

		boardInstances.put("minipissarra4" ,minipissarra4);

		// Banners start at Y 300, while the boards sit at Y 70. showTrumpBanner drops the chosen
		// banner to Y 70, and the others stay at 300.
		final Model banderetaEsq = getAssetManager().get("data/marc/bandereta_esq_v2.g3db", Model.class);

		final ButiModelInstance bandereta1 = new ButiModelInstance(banderetaEsq, "bandereta1");
		bandereta1.dataHolder.setX(0f);
		bandereta1.dataHolder.setY(300f);
		bandereta1.dataHolder.setZ(-40f);
		bandereta1.update();

		boardInstances.put("bandereta1", bandereta1);

		final ButiModelInstance bandereta3 = new ButiModelInstance(banderetaEsq, "bandereta3");
		bandereta3.dataHolder.setX(0f);
		bandereta3.dataHolder.setY(300f);
		bandereta3.dataHolder.setZ(55f);
		bandereta3.update();

		boardInstances.put("bandereta3" ,bandereta3);

		final ButiModelInstance bandereta4 = new ButiModelInstance(banderetaEsq, "bandereta4");
		bandereta4.dataHolder.setX(65f);
		bandereta4.dataHolder.setY(300f);
		bandereta4.dataHolder.setZ(0f);
		bandereta4.update();

		boardInstances.put("bandereta4", bandereta4);

		// Seat 2 uses the right-hand banner model; seats 1, 3 and 4 use the left-hand one.
		final Model banderetaDre = getAssetManager().get("data/marc/bandereta_dre_v2.g3db", Model.class);

		final ButiModelInstance bandereta2 = new ButiModelInstance(banderetaDre, "bandereta2");
		bandereta2.dataHolder.setX(-65f);
		bandereta2.dataHolder.setY(300f);
		bandereta2.dataHolder.setZ(0f);
		bandereta2.update();

		boardInstances.put("bandereta2" ,bandereta2);

		// All sounds must already be loaded in the asset manager, or get throws.
		errorSound = getAssetManager().get("data/so/so_error.mp3", Sound.class);
		cardSound1 = getAssetManager().get("data/so/carta_tirar1.mp3", Sound.class);
		cardSound = getAssetManager().get("data/so/carta_tirar2.mp3", Sound.class);
		soMaGuanyada = getAssetManager().get("data/so/partida_guanyada.mp3", Sound.class);
		lostGameSound = getAssetManager().get("data/so/partida_perduda.mp3", Sound.class);
		lastTrickSound = getAssetManager().get("data/so/desplegar_ultima_basa.mp3", Sound.class);
		flipSound = getAssetManager().get("data/so/pujar_avatar.mp3", Sound.class);
		dealSound = getAssetManager().get("data/so/baralla_repartir.mp3", Sound.class);
		foldTrickSound = getAssetManager().get("data/so/plegar_basa.mp3", Sound.class);

		Gdx.app.log("doneLoading", "fi càrrega assets");
	}

	/**
	 * Plays the error sound and jiggles the card id in cardInstances. Each setTarget call targets
	 * the instance's stored position plus an offset, using the existing rotation and
	 * GameConfig.animSpeed, and the last call targets the stored position with no offset.
	 */
	private void shakeInstance(final String id) {
		final ButiModelInstance instance = (ButiModelInstance) cardInstances.get(id);

		// MathUtils.random(8) yields an int from 0 to 8, so each offset starts between -4 and 4.
		float desviacioX = MathUtils.random(8) - 4;
		float desviacioZ = MathUtils.random(8) - 4;
		instance.setTarget(instance.dataHolder.getX() + desviacioX, instance.dataHolder.getY(), instance.dataHolder.getZ() + desviacioZ,
				instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animSpeed);

		for (int i = 0; i < 3; i++) {
			// Each pass moves the offset back toward zero by up to 4: a positive offset is reduced
			// and a negative one increased. Example: a start of 3 with a draw of 2 gives 1; a draw
			// of 4 from 1 then gives -3.
			desviacioX += desviacioX >= 0 ? -MathUtils.random(4) : MathUtils.random(4);
			desviacioZ += desviacioZ >= 0 ? -MathUtils.random(4) : MathUtils.random(4);
			instance.setTarget(instance.dataHolder.getX() + desviacioX, instance.dataHolder.getY(), instance.dataHolder.getZ() + desviacioZ,
					instance.dataHolder.getRotX(), instance.dataHolder.getRotY(), instance.dataHolder.getRotZ(), GameConfig.animSpeed);
		}
		instance.setTarget(instance.dataHolder.getX(), instance.dataHolder.getY(), instance.dataHolder.getZ(), instance.dataHolder.getRotX(), instance.dataHolder.getRotY(),
				instance.dataHolder.getRotZ(), GameConfig.animSpeed);

		// Sets the anima flag on dades after the targets are queued.
		dades.setAnima(true);
		GameConfig.soundPlayer.play(errorSound, GameConfig.soundVolume);
	}

	// Humans

	private boolean handleContra() {

		// Blocks input while isPintaPunts holds, so a click during that phase is neither consumed
		// nor acted on.
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoContrarClickat()) {
			Gdx.app.log("execHumaContrar", "triat Si");
			// Mans is indexed by nmans, so the flag goes onto the hand currently being played.
			dades.getPartida().Mans.get(dades.getPartida().nmans).setDecided(true);
			dades.getPartida().quiHaContrat = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaContrar", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Maps the clicked button letter to a trump code passed to setState: O=1, C=2, E=3, B=4, T=5,
	 * matching the codes showTrumpBanner reads from getTrumfo. 'D' passes code 0 with the third
	 * argument forced to true, while the suit choices pass !isMostraDelegar(). Any other char
	 * returns false and the caller keeps waiting.
	 */
	private boolean handleTrumfo() {

		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);

		switch (dades.getBotoTrumfoClickat()) {
		case 'B' :
			Gdx.app.log("initHumaFerTrumfo", "triat Basto");
			// The last argument is Arbitre.getJugadorDreta2 applied to the player currently making
			// trump.
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(4, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'C' :
			Gdx.app.log("initHumaFerTrumfo", "triat Copa");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(2, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'D' : //Delegar
			Gdx.app.log("initHumaFerTrumfo", "triat Delegar");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(0, humanPlayer, true, Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'E' :
			Gdx.app.log("initHumaFerTrumfo", "triat Espasa");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(3, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'O' :
			Gdx.app.log("initHumaFerTrumfo", "triat Oro");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(1, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		case 'T' :
			Gdx.app.log("initHumaFerTrumfo", "triat Buti");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setState(5, humanPlayer, !dades.isMostraDelegar(), Arbitre.getJugadorDreta2(dades.getPartida().quiFaTrumfo));
			return true;
		default :
			return false;

		}
	}

	/**
	 * Same polling pattern as handleContra, but for the recontra button; it records humanPlayer in
	 * quiHaReContrat.
	 */
	private boolean handleRecontra() {
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoRecontrarClickat()) {
			Gdx.app.log("execHumaReContrar", "triat Si");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setReContra(true);
			dades.getPartida().quiHaReContrat = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaReContrar", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Same polling pattern as handleContra for the Sant Vicenç button; only "yes" sets the hand
	 * flag and records the player.
	 */
	private boolean handleSantVicenc() {
		if (dades.isPintaPunts()) {
			return false;
		}
		dades.setEsperaInputLliure(true);
		if (dades.isBotoSantVicençClickat()) {
			Gdx.app.log("execHumaSantVicenç", "triat Si");
			dades.getPartida().Mans.get(dades.getPartida().nmans).setSantvicen(true);
			dades.getPartida().quiHaFetSantVicenç = humanPlayer;
			return true;
		}
		if (dades.isBotoNoClickat()) {
			Gdx.app.log("execHumaSantVicenç", "triat No");
			return true;
		}
		return false;
	}

	/**
	 * Fills the header and label strings from the translator using fixed keys; it must run after
	 * GameConfig.translator is set.
	 */
	public void loadLabels() {
		headerLine1 = GameConfig.translator.get("Ma");
		headerLine2 = GameConfig.translator.get("Nosaltres");
		headerLine3 = GameConfig.translator.get("Ells");
		labelBet = GameConfig.translator.get("Guanyat_Nos");
		labelChat = GameConfig.translator.get("Guanyat_Ells");
		labelSendMessage = GameConfig.translator.get("salaEnviaMis");
	}

	/**
	 * Picks the banner and mini board for the player who effectively made trump and skins them
	 * with the trump's texture. If trump was delegated, the partner across is used: 1↔3, 2↔4.
	 * Example: quiFaTrumfo 2 with delegation gives humanPerMostrar 4 and the key "bandereta" +
	 * convertSeat(4). noAnimacio true skips the mini-board update but still lowers the banner.
	 */
	public void showTrumpBanner(final boolean noAnimacio) {
		int humanPerMostrar = 0;

		ButiModelInstance bandereta = null;
		// quiFaTrumfo must be 1 to 4; any other value logs an error and requests exit.
		switch(dades.getPartida().quiFaTrumfo){
		case 1 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 1;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(1));
			}

			else {
				humanPerMostrar = 3;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(3));
			}
			break;
		}
		case 2 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 2;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(2));
			}

			else {
				humanPerMostrar = 4;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(4));
			}

			break;
		}
		case 3 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 3;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(3));
			}

			else {
				humanPerMostrar = 1;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(1));
			}

			break;
		}
		case 4 : {
			if(!dades.getPartida().getTrumfoDelegat()){
				humanPerMostrar = 4;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(4));
			}

			else {
				humanPerMostrar = 2;
				bandereta = (ButiModelInstance) boardInstances.get("bandereta" + convertSeat(2));
			}

			break;
		}
		default : {
			Gdx.app.error("mostra_bandereta", "dades.getPartida().quiFaTrumfo invàlid : " + dades.getPartida().quiFaTrumfo);
			Gdx.app.exit();
		}
		}

		Texture trumfo = null;
		// Trump codes 1 to 5 select both the banner icon under data/pals and the matching
		// localized text attribute built in loadAssets.
		switch(dades.getPartida().getTrumfo()){
		case 1 : {
			trumfo = getAssetManager().get("data/pals/boto_oro.png", Texture.class);
			if(humanPerMostrar != 0){
				// The seat is converted before comparing with 3, so the check is against the
				// converted seat, for which no mini board exists.
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrAvatarTint8, 1);
				}
			}
			break;
		}
		case 2 : {
			trumfo = getAssetManager().get("data/pals/boto_copa.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint1, 2);
				}
			}
			break;
		}
		case 3 : {
			trumfo = getAssetManager().get("data/pals/boto_espasa.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint2, 3);
				}
			}
			break;
		}
		case 4 : {
			trumfo = getAssetManager().get("data/pals/boto_basto.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), atributTexturaFons, 4);
				}
			}
			break;
		}
		case 5 : {
			trumfo = getAssetManager().get("data/pals/boto_buti.png", Texture.class);
			if(humanPerMostrar != 0){
				if(convertSeat(humanPerMostrar) != 3 && !noAnimacio){
					setMiniPissarraAvatar(convertSeat(humanPerMostrar), attrCardTint4, 5);
				}
			}
			break;
		}
		default : {
			Gdx.app.error("mostra_bandereta", "partida.getTrumfo invàlid : " + dades.getPartida().getTrumfo());
			Gdx.app.exit();
		}
		}

		// Material 0 of the banner receives the trump icon, then the banner drops from its load
		// height of 300 to the board height of 70.
		final TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, trumfo);
		(bandereta).materials.get(0).set(attribute);
		bandereta.dataHolder.setY(70f);
		(bandereta).update();

	}

	/**
	 * Does nothing while the chat window is visible. Otherwise it plays the message sound, marks
	 * chat as pending and, only on the first unseen message, switches the chat button to the red
	 * region. Each call adds a scaled 3.0 to animTime, so two messages in a row add twice that.
	 */
	public void showChatNotice() {
		if (chatWindow.isVisible()) {
			return;
		} else {
			// Looked up on each call, so "data/so/so_missatge.mp3" must already be loaded or get
			// throws.
			final Sound xat_rebut = getAssetManager().get("data/so/so_missatge.mp3", Sound.class);

			GameConfig.soundPlayer.play(xat_rebut, GameConfig.soundVolume);
			chatPending = true;
			if (!animant) {
				animant = true;
				chatButton.setImage(atlas2.findRegion("button_xat_red"), true);
			}
			animTime += GameConfig.scaler.scale(3.0f);
		}
	}

    /*
     * Builds the networked match's chat window: a hidden, vertically scrolling message table above a
     * text input and a send button, all added to the stage. Pressing Enter or the send button turns
     * the trimmed input into a MissatgeChat record. That record is appended to the shared
     * ConnexioGlobal list, copied into a Protocol.msgChat, sent through ConnexioGlobal, and then
     * refreshChat runs. Until the keyboard is requested, the input shows labelSendMessage in grey as a
     * prompt. buildChat needs screenAtlas, buttonAtlas and labelSendMessage set beforehand.
     *
     * Chat state is kept in fields so that the listeners created in buildChat can read and change it
     * after buildChat returns.
     */

    public void buildChat() {
        chatWindow = new Window(
                "",
                new Window.WindowStyle(
                        AssetLoader.fontSmall,
                        Color.WHITE,
                        new TextureRegionDrawable(atlas.findRegion("fondo_pisarra"))
                )
        );
        chatWindow.setWidth(amplada);
        chatWindow.setHeight(alcadaChat);
        chatWindow.setPosition(posX, halfScreenHeight);
        chatWindow.setVisible(false); //inicialment és OFF
        contentTable = new Table();

        chatTable = new Table();
        scrollPane = new ScrollPane(chatTable);
        // Only vertical scrolling is allowed, so messages stack downward instead of scrolling
        // sideways.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);
        scrollPane.validate();

        contentTable.left().bottom();
        // colspan(2) lets the message area span both columns of the next row, the input and the
        // send button.
        contentTable.add(scrollPane).align(Align.left).colspan(2);
        contentTable.row();

        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/ui/uiskin.atlas"));
        Skin skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"), atlas);
        chatSkin = skin;

        // Takes the default TextField style from uiskin and then swaps its font; this style object
        // is the one later colour changes modify.
        chatInputStyle = new TextField("", skin).getStyle();

        chatInputStyle.font = AssetLoader.fontSmall;

        // Registrar amb clau única
        skin.add("tf-modificat", chatInputStyle, TextField.TextFieldStyle.class);
        campText = new TextField("", skin, "tf-modificat");

        campText.setMaxLength(80);

        // Grey marks the prompt text; it switches back to colorNormal once the keyboard is
        // requested.
        chatInputStyle.fontColor = colorGrey;
        campText.setText(labelSendMessage);

        // Runs when the field asks for the keyboard; it clears the text only if it still equals
        // the prompt, so typed text is kept.
        campText.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {

            @Override
            public void show(boolean visible) {
                chatInputStyle.fontColor = colorNormal;
                // labelSendMessage must not be null here, because String.compareTo throws on a
                // null argument.
                if (campText.getText().compareTo(labelSendMessage) == 0) {
                    campText.setText("");
                }
                Gdx.input.setOnscreenKeyboardVisible(visible = true);
            }
        });

        // keyTyped uses sendButton, which is assigned further down; this works because the
        // listener only fires after buildChat has finished.
        campText.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Re-evaluated on every key, so the button shows only while the input holds
                // something besides whitespace.
                if (!campText.getText().trim().isEmpty()) {
                    sendButton.setVisible(true);
                } else {
                    sendButton.setVisible(false);
                }

                // Either CR or LF counts as Enter; blank or whitespace-only input sends nothing.
                if (key == '\r' || key == '\n') {
                    if (!campText.getText().trim().isEmpty()) {
                        GameConfig.soundPlayer.play(
                                getAssetManager().get("data/so/so_missatge.mp3", Sound.class),
                                GameConfig.volume
                        );
                        MissatgeChat msgChat = new MissatgeChat();
                        msgChat.quiHaEnviat = humanPlayer;
                        msgChat.usuari = ConnexioGlobal.client.getUsuari();
                        msgChat.usuariNom = ConnexioGlobal.client.getUsuariNom();
                        msgChat.missatge = campText.getText().trim();
                        // The record goes into the shared list before the network send, so the
                        // refreshChat call below already includes it.
                        ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                        campText.setText("");
                        sendButton.setVisible(false);

                        // The network message copies the same sender, user, name and text as the
                        // local record.
                        pendingMsg = new Protocol.msgChat();
                        ((Protocol.msgChat) pendingMsg).qui = msgChat.quiHaEnviat;
                        ((Protocol.msgChat) pendingMsg).usuari = msgChat.usuari;
                        ((Protocol.msgChat) pendingMsg).usuariNom = msgChat.usuariNom;
                        ((Protocol.msgChat) pendingMsg).missatge = msgChat.missatge;
                        ConnexioGlobal.enviarMsg(pendingMsg, false, true);

                        GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat missatge chat: " + msgChat.missatge);

                        refreshChat();
                    }
                }
            }
        });

        // The input leaves campText.getHeight() of width for the send button, whose side is 0.8 of
        // that height. For example, a 30-pixel field gives a 24-pixel button.
        contentTable.add(campText).width(amplada - campText.getHeight());

        sendButton = new ButtonImage(campText.getHeight() * 0.8f, campText.getHeight() * 0.8f, atlas2.findRegion("boto_send"), false);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No sound here, because touchDown has already played it for this press.
                super.clicked(event, x, y);

                if (!campText.getText().trim().isEmpty()) {
                    MissatgeChat msgChat = new MissatgeChat();
                    msgChat.quiHaEnviat = humanPlayer;
                    msgChat.usuari = ConnexioGlobal.client.getUsuari();
                    msgChat.usuariNom = ConnexioGlobal.client.getUsuariNom();
                    msgChat.missatge = campText.getText().trim();
                    ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                    campText.setText("");
                    sendButton.setVisible(false);
                    pendingMsg = new Protocol.msgChat();
                    ((Protocol.msgChat) pendingMsg).qui = msgChat.quiHaEnviat;
                    ((Protocol.msgChat) pendingMsg).usuari = msgChat.usuari;
                    ((Protocol.msgChat) pendingMsg).usuariNom = msgChat.usuariNom;
                    ((Protocol.msgChat) pendingMsg).missatge = msgChat.missatge;

                    ConnexioGlobal.enviarMsg(pendingMsg, false, true);

                    GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat missatge chat: " + msgChat.missatge);

                    refreshChat();
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //Animacions
                Effects.pulse(sendButton);

                //So
                GameConfig.soundPlayer.play(
                        getAssetManager().get("data/so/so_missatge.mp3", Sound.class),
                        GameConfig.volume
                );

                // Returning the parent's result keeps the press tracked, so clicked is still
                // delivered on release.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        contentTable.add(sendButton).align(Align.left);
        // Hidden until keyTyped finds non-blank text.
        sendButton.setVisible(false);
        chatWindow.add(contentTable).prefSize(amplada, alcadaChat);

        // The window joins the stage now but stays invisible, because of setVisible(false) above,
        // until it is shown.
        getStage().addActor(chatWindow);

    }

    /*
     * Builds the touch interface of the online match screen: back and chat buttons at the top left, a
     * points-notebook button at the bottom right, a hidden notebook with a page-turn corner, a hidden
     * row of five trump-suit buttons and hidden bid and answer buttons in the middle. createUi builds
     * each ButtonImage at a size scaled by GameConfig.scale, places it from ScreenSize, centres its
     * origin, adds it to the stage and attaches a ClickListener that plays the click sound on press.
     * Most listeners only record the player's choice in the shared dades object and do nothing else
     * with it. The listeners share the chat window's visibility, the animant flag that turns the chat
     * icon red and the actionDone latch on leaving. The two atlases must be fetched first, because
     * every button takes its region from them, and dades must be set before the first click.
     */

    @Override
    public void createUi() {
        setClearColor(0, 0, 0, 1);

        setInputEnabled(true);

        //S'AGAFEN ELS ATLAS DE MANERA QUE ELS ACTORS PUGUIN UTILITZAR LES REGIONS

        atlas = assets().get("data/menuAtlas.txt");
        // Both atlases are read before any ButtonImage is built, because every button below takes
        // its region from one of them.
        atlas2 = assets().get("data/onlineAtlas.txt");

        //BOTÓ ENRERE

        actorAvatar = new ButtonImage(70f * GameConfig.scale
                , 70f * GameConfig.scale
                , atlas.findRegion("button_back"), false);

        // The button sits 5 units from the left edge and 5 below the top; its height is already
        // scaled, so at scale 1 it is placed at top - 75.
        actorAvatar.setPosition(
                5f, ScreenSize.top - (actorAvatar.getHeight() + 5f)
        );
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, actorAvatar);
        //RESPOSTA A LES INTERACCIONS DEL TOC AMB AQUEST ACTOR

        actorAvatar.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // While the chat is open, the back button only closes it and does not start
                // leaving; actionDone is left unchanged, so a later press can still exit.
                if (chatWindow.isVisible()) {
                    //Si esta obert, es tanca
                    chatWindow.setVisible(false);

                    //Oculta el teclat on-screen
                    Gdx.input.setOnscreenKeyboardVisible(false);

                    // Closing the chat here also counts as reading it, so the icon goes back to
                    // plain and the red state is cleared, just as in the chat button's own
                    // listener.
                    chatButton.setRegion(atlas2.findRegion("button_xat"), true);

                    animant = false;
                } else {
                    // actionDone is a one-way latch: after the first exit attempt, further back
                    // presses with the chat closed do nothing.
                    if (!actionDone) {
                        // A finished match is left at once; a running one first asks the player to
                        // confirm abandoning it.
                        if (dades.getPartida().siFinalPartida()) {
                            // Partida acabada
                            exitFinishedGame();
                        } else {
                            showAbandonConfirm();
                        }

                        // Rendering is made continuous on either exit path, so frames keep being
                        // drawn even when no input arrives.
                        Gdx.graphics.setContinuousRendering(true);
                        // Evita repetir l'acció de sortida
                        actionDone = true;
                    }
                }
            }

            @Override
            public boolean isOver(Actor actor, float x, float y) {
                // ClickListener runs this over-test while a press is in progress; the override
                // uses it to swap the picture: the up region once the pointer leaves the button,
                // the down region while it is inside with the left button held.
                boolean isOver = super.isOver(actor, x, y);

                if (!isOver) {
                    actorAvatar.setRegion(atlas.findRegion("button_back"), true);
                } else {
                    if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                        actorAvatar.setRegion(atlas.findRegion("button_back_down"), true);
                    }
                }

                return isOver;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The down region is set on every touch, before the superclass decides whether to
                // track the pointer, so the pressed look appears even on a touch that ends up not
                // counting as a click.
                actorAvatar.setRegion(atlas.findRegion("button_back_down"), true);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Restores the up region whether or not the release counts as a click.
                actorAvatar.setRegion(atlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        stage().addActor(actorAvatar);

        chatButton = new ButtonImage(70f * GameConfig.scale
                , 70f * GameConfig.scale
                , atlas2.findRegion("button_xat"), false);

        // Stacks the chat button right under the back button with a 2-unit gap: at scale 1 the
        // back button spans top-75 to top-5, and this one is placed at top-147, so it spans
        // top-147 to top-77.
        chatButton.setPosition(
                5f, ScreenSize.top - (actorAvatar.getHeight() + chatButton.getHeight() + 5f + 2f)
        );
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, chatButton);
        //Mostra el xat

        chatButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Toggles the chat window; the keyboard is hidden only on the closing branch.
                if (chatWindow.isVisible()) {
                    //Tanca el xat
                    chatWindow.setVisible(false);

                    //Oculta el teclat on-screen
                    Gdx.input.setOnscreenKeyboardVisible(false);
                } else {
                    //Actualitza el xat abans de mostrar-lo
                    refreshChat();
                    chatWindow.setVisible(true);
                }

                // Both branches end here: opening or closing the chat counts as seeing the new
                // messages, so the red icon and the animant flag are cleared.
                chatButton.setRegion(atlas2.findRegion("button_xat"), true);
                animant = false;

            }

            @Override
            public boolean isOver(Actor actor, float x, float y) {
                boolean isOver = super.isOver(actor, x, y);

                if (!isOver) {
                    // Once the pointer leaves, the icon returns to its up state but keeps the red
                    // colour while animant is set.
                    if (animant) {
                        chatButton.setRegion(atlas2.findRegion("button_xat_red"), true);
                    } else {
                        chatButton.setRegion(atlas2.findRegion("button_xat"), true);
                    }
                } else {
                    if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                        if (animant) {
                            chatButton.setRegion(atlas2.findRegion("button_xat_red_down"), true);
                        } else {
                            chatButton.setRegion(atlas2.findRegion("button_xat_down"), true);
                        }
                    }
                }

                return isOver;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The pressed region keeps the colour that animant selects, so an unread-message
                // alert stays visible while the button is held.
                if (animant) {
                    chatButton.setRegion(atlas2.findRegion("button_xat_red_down"), true);
                } else {
                    chatButton.setRegion(atlas2.findRegion("button_xat_down"), true);
                }
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The release restores the up region in the colour that animant selects; a click
                // then clears the colour in clicked.
                if (animant) {
                    chatButton.setRegion(atlas2.findRegion("button_xat_red"), true);
                } else {
                    chatButton.setRegion(atlas2.findRegion("button_xat"), true);
                }

                super.touchUp(event, x, y, pointer, button);
            }
        });

        stage().addActor(chatButton);

        chatButton.setVisible(true);


        //BOTÓ LLIBRETA DE PUNTS

        notesButton = new ButtonImage(70f * GameConfig.scale
                , 80f * GameConfig.scale
                , atlas.findRegion("button_notes"), false);

        // A baix a la dreta
        notesButton.setPosition(
                ScreenSize.width - (notesButton.getWidth() + 15f), 15f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, notesButton);
        notesButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opening always starts from page 0, whatever page was shown when the notebook was
                // last used.
                super.clicked(event, x, y);

                //MOSTRA LA LLIBRETA DE PUNTS DES DE LA PRIMERA PÀGINA

                dades.setPaginaLlibreta(0);
                // The page index is stored in dades before the notebook is redrawn, so
                // updateNotebook draws page 0.
                updateNotebook();

                // Sets the flag that the points should be painted, then fades in the notebook and
                // its corner and hides the opening button until the notebook is used again.
                dades.setPintaPunts(true);

                Effects.fadeIn(notebookActor);

                notebookActor.setVisible(true);

                Effects.fadeIn(pageCornerActor);

                pageCornerActor.setVisible(true);

                notesButton.setVisible(false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(notesButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        stage().addActor(notesButton);

        // Added to the stage but untouchable, so its click listener cannot fire yet.
        notesButton.setTouchable(Touchable.disabled);


        //TAULA PUNTUACIÓ
        notebookActor = new ButtonImage(400f * GameConfig.scale
            , 540f * GameConfig.scale
            , atlas.findRegion("llibreta"), false);

        // Centred on screen: with an 800 by 600 screen at scale 1 the 400 by 540 notebook is
        // placed at (200, 30).
        notebookActor.setPosition(
                ScreenSize.width / 2f - (notebookActor.getWidth() / 2f), ScreenSize.height / 2f - (notebookActor.getHeight() / 2f)
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, notebookActor);

        notebookActor.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A click anywhere on the notebook only sets a flag in dades; nothing here closes
                // it.
                dades.setBotoLlibretaClickat(true);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        stage().addActor(notebookActor);
        // Sprite de la llibreta
        backgroundSprite = new Sprite(atlas.findRegion("llibreta"));
        // Hidden from the start, so the notebook only appears through notesButton's click.
        notebookActor.setVisible(false);
        Effects.reset(notebookActor);

        //PÀGINES

        pageCornerActor = new ButtonImage(64f * GameConfig.scale
            , 64f * GameConfig.scale
            , atlas.findRegion("cantonada_pagina"), false
        );

        // Puts the 64-unit corner 8 scaled units inside the notebook's right and bottom edges:
        // left = notebook left + 400 - 72, so its right edge is 400 - 8 from the notebook's left;
        // bottom = notebook bottom + 8.
        pageCornerActor.setPosition(
                ScreenSize.width / 2f - (notebookActor.getWidth() / 2f) + (400f * GameConfig.scale) - (72f * GameConfig.scale), ScreenSize.height / 2f - (notebookActor.getHeight() / 2f) + (8f * GameConfig.scale)
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, pageCornerActor);

        pageCornerActor.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                //passa a la pàgina següent de la llibreta; després de l'última torna a la primera
                int pagina = 1 + dades.getPaginaLlibreta();

                // The limit is the page count of the score rows plus the two end lines of a
                // finished match. With 30 lines the limit is (30 + 13) / 14 = 3, so from page 0
                // clicks give 1, 2, 3, and the next click computes 4, which is over the limit and
                // is replaced by 1.
                if (pagina > (notebookLines() + 13) / 14) {
                    pagina = 1;
                }

                // The new index is stored before redrawing, so updateNotebook shows the page just
                // chosen.
                dades.setPaginaLlibreta(pagina);
                updateNotebook();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        stage().addActor(pageCornerActor);

        pageCornerActor.setVisible(false);
        Effects.reset(pageCornerActor);

        //ELS PALS PER ESCOLLIR EL TRIOMF

        //Oros
        oroButton = new ButtonImage(125f * GameConfig.scale
            , 150f * GameConfig.scale
            , atlas.findRegion("boto_oro"), false);
        //Copes
        copaButton = new ButtonImage(125f * GameConfig.scale
            , 150f * GameConfig.scale
            , atlas.findRegion("boto_copa"), false);
        //Espases
        espasaButton = new ButtonImage(125f * GameConfig.scale
            , 150f * GameConfig.scale
            , atlas.findRegion("boto_espasa"), false);
        //Bastos
        bastoButton = new ButtonImage(125f * GameConfig.scale
            , 150f * GameConfig.scale
            , atlas.findRegion("boto_basto"), false);
        //Butifarra
        butiButton = new ButtonImage(125f * GameConfig.scale
            , 150f * GameConfig.scale
            , atlas.findRegion("boto_buti"), false);
        //ORO
        //Posició x del primer dels 5 botons, amb la fila centrada a la pantalla
        float Xcentre = (ScreenSize.width - (oroButton.getWidth() * 5f + 40f)) / 2f;

        // Xcentre centres a row of five equal buttons with four 10-unit gaps, 40 in all. With a
        // screen width of 800 at scale 1: (800 - (125 * 5 + 40)) / 2 = 67.5, so oros is placed at
        // x 67.5 and the row ends at 732.5, leaving 67.5 on each side. All five buttons sit with
        // their bottom edge at mid-height.
        oroButton.setPosition(
                Xcentre, ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, oroButton);

        stage().addActor(oroButton);

        oroButton.setVisible(false);

        // Each suit listener passes one letter to the same setter in dades, so the chosen trump is
        // a single character code rather than a separate flag per suit.
        oroButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // O  =  Oros
                dades.setBotoTrumfoClickat('O');
                // INDICA A LA MODEL QUIN PAL S'HA ESCOLLIT COM A TRIOMF
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(oroButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });


        //COPES

        //a partir d'aquí Xcentre és la posició del segon botó
        Xcentre += (oroButton.getWidth() + 10);
        // Xcentre is moved forward by one button width plus 10, so copes lands at 202.5 in the
        // 800-wide example; espases, bastos and butifarra take their positions from this moved
        // value, not from the row's start.
        copaButton.setPosition(
                Xcentre, ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, copaButton);

        stage().addActor(copaButton);

        copaButton.setVisible(false);

        copaButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // C  =  Copes
                dades.setBotoTrumfoClickat('C');
                // INDICA A LA MODEL QUIN PAL S'HA ESCOLLIT COM A TRIOMF
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(copaButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //ESPASES

        espasaButton.setPosition(
                Xcentre + (espasaButton.getWidth() + 10), ScreenSize.height / 2f
        );

        // Espases was just placed one step past copes, at 337.5 in the 800-wide example, which
        // puts it in the centre slot of the row.
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, espasaButton);

        stage().addActor(espasaButton);

        espasaButton.setVisible(false);

        espasaButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // E  =  Espases
                dades.setBotoTrumfoClickat('E');
                // INDICA A LA MODEL QUIN PAL S'HA ESCOLLIT COM A TRIOMF
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(espasaButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //BASTOS

        bastoButton.setPosition(
                Xcentre + (bastoButton.getWidth() + 10) * 2, ScreenSize.height / 2f
        );

        // Bastos was placed two steps past copes, at 472.5 in the 800-wide example.
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, bastoButton);

        stage().addActor(bastoButton);

        bastoButton.setVisible(false);

        bastoButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // B  =  Bastos
                dades.setBotoTrumfoClickat('B');
                // INDICA A LA MODEL QUIN PAL S'HA ESCOLLIT COM A TRIOMF
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(bastoButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //BUTIFARRA

        butiButton.setPosition(
                Xcentre + (butiButton.getWidth() + 10) * 3, ScreenSize.height / 2f
        );

        // Butifarra was placed three steps past copes, at 607.5 in the 800-wide example, so the
        // row's right margin matches Xcentre's left margin.
        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, butiButton);

        stage().addActor(butiButton);

        butiButton.setVisible(false);

        butiButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Butifarra is sent as the letter 'T' through the same setter as the four suits.
                dades.setBotoTrumfoClickat('T');
                // INDICA A LA MODEL QUIN PAL S'HA ESCOLLIT COM A TRIOMF
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(butiButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });


        //DELEGAR AL COMPANY
        //Generació automàtica del nom de la regió del botó segons l'idioma actiu.
        chatBuilder.setLength(0);
        // The region name ends in the first two letters of the language code, upper-cased; a code
        // starting "ca" gives "boto_delegar_CA". The code must have at least two characters or
        // substring throws, and if the atlas lacks that region findRegion returns null.
        chatBuilder.append("boto_delegar_").append(GameConfig.language.code().substring(0, 2).toUpperCase());
        delegarButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion(chatBuilder.toString()), false);

        // Centred horizontally and dropped below mid-height by its own height plus 40, so at scale
        // 1 its top edge is 40 units under the centre line.
        delegarButton.setPosition(
                (ScreenSize.width / 2f) - (delegarButton.getWidth() / 2), ScreenSize.height / 2f - (delegarButton.getHeight() + 40f)
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, delegarButton);

        stage().addActor(delegarButton);

        delegarButton.setVisible(false);

        delegarButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Delegating uses the trump channel with the letter 'D', so dades receives it as
                // one more answer to the same choice.
                super.clicked(event, x, y);
                // D  =  Delegar
                dades.setBotoTrumfoClickat('D');
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(delegarButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //NO
        noButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion("boto_no"), false);

        // Only 20 units below the centre line, compared with delegar's 40. At scale 1 this button
        // spans height/2-80 to height/2-20 and delegar spans height/2-100 to height/2-40, so if
        // both were visible they would overlap by 40 units.
        noButton.setPosition(
                (ScreenSize.width / 2f) - (noButton.getWidth() / 2), ScreenSize.height / 2f - (noButton.getHeight() + 20f)
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, noButton);

        stage().addActor(noButton);

        noButton.setVisible(false);

        noButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dades.setBotoNoClickat(true);
                // INDICA A LA MODEL QUE S'HA APRETAT EL BOTO NO
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(noButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //CONTRAR
        contrarButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion("boto_contrar"), false);

        // Centred on the middle of the screen with its bottom at mid-height. recontrar, Sant
        // Vicenç and nova partida get exactly the same rectangle, and the suit row sits at the
        // same height, so visibility decides which of them the player sees; among visible
        // overlapping actors the one added later is drawn and hit on top.
        contrarButton.setPosition(
                (ScreenSize.width / 2f) - (contrarButton.getWidth() / 2), ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, contrarButton);

        stage().addActor(contrarButton);

        contrarButton.setVisible(false);

        contrarButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Like the other bid buttons it only raises a flag in dades; this listener hides
                // no button and starts no change of game state.
                dades.setBotoContrarClickat(true);
                // INDICA A LA MODEL QUE S'HA APRETAT EL BOTÓ CONTRAR
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(contrarButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //RECONTRAR
        recontrarButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion("boto_recontrar"), false);

        // Same rectangle as contrar, so it is added hidden and only one of the two should be shown
        // at a time.
        recontrarButton.setPosition(
                (ScreenSize.width / 2f) - (recontrarButton.getWidth() / 2), ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, recontrarButton);

        stage().addActor(recontrarButton);

        recontrarButton.setVisible(false);

        recontrarButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Raises its own flag, separate from contrar's, so dades can tell the two answers
                // apart.
                dades.setBotoRecontrarClickat(true);
                // INDICA A LA MODEL QUE S'HA APRETAT EL BOTÓ RECONTRAR
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(recontrarButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        //SANT VICENÇ
        santVicencButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion("boto_sant_vicenc"), false);

        // A third button on the same centred rectangle as contrar and recontrar.
        santVicencButton.setPosition(
                (ScreenSize.width / 2f) - (santVicencButton.getWidth() / 2), ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, santVicencButton);

        stage().addActor(santVicencButton);

        santVicencButton.setVisible(false);

        santVicencButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Sets the Sant Vicenç flag in dades; the setter's name contains a non-ASCII
                // letter, so the source must be compiled with a matching encoding.
                dades.setBotoSantVicençClickat(true);
                // INDICA A LA MODEL QUE S'HA APRETAT EL BOTÓ SANT VICENÇ
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(santVicencButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });


        //PARTIDA NOVA

        //Com al botó de delegar, el nom de la regió depèn de l'idioma actiu.
        chatBuilder.setLength(0);
        // The builder is cleared before reuse; without setLength(0) the new name would be appended
        // to the delegar one. The name follows the same two-letter language pattern and so has the
        // same need for at least two characters.
        chatBuilder.append("boto_nova_partida_").append(GameConfig.language.code().substring(0, 2).toUpperCase());
        novaPartidaButton = new ButtonImage(180f * GameConfig.scale
            , 60f * GameConfig.scale
            , atlas.findRegion(chatBuilder.toString()), false);

        // Placed on the same centred rectangle as contrar, so it is added hidden and only shown by
        // changing its visibility.
        novaPartidaButton.setPosition(
                (ScreenSize.width / 2f) - (novaPartidaButton.getWidth() / 2), ScreenSize.height / 2f
        );

        UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, novaPartidaButton);

        stage().addActor(novaPartidaButton);

        novaPartidaButton.setVisible(false);

        novaPartidaButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Requesting a new game only sets a flag in dades; starting the match is not done
                // in this listener.
                dades.setBotoNovaPartidaClickat(true);

                // INDICA A LA MODEL QUE S'HA APRETAT EL BOTO NOVA PARTIDA
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(novaPartidaButton);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

    }

	/*
	 * Runs the networked card match screen: it draws the 3D table and the chat panel, picks cards
	 * under the pointer, and handles every way of leaving a match. Each exit path (confirm dialog,
	 * opponent-left dialog, finished game, return to room) sends a message through ConnexioGlobal,
	 * clears the shared chat list, puts the client in state A_SALA, sets dialegObert and switches to
	 * SalaPartidesScreen. hide reads dialegObert to decide whether to end the connection, then frees
	 * the GL resources. actionDone stops onBack from starting a second exit while one is under way.
	 * pause starts a one-second timer that sends an abandonment once a turn's worth of paused seconds
	 * has passed.
	 */

	//Demana confirmació abans d'abandonar la partida
	public void showAbandonConfirm() {
		// A fresh Skin is built on every call, with its styles registered under "default" so the
		// Dialog and its TextButtons can find them.
		Skin skin = new Skin();

		TextureAtlas.AtlasRegion buttonRegion = atlas.findRegion("boto_buit");

		Drawable buttonDrawable = new TextureRegionDrawable(buttonRegion);
		// Above scale 1, the button background's minimum size is multiplied by scale + scale/2.
		// For example, scale 2 gives 3x.
		if (GameConfig.scale>1) {
			buttonDrawable.setMinWidth(buttonDrawable.getMinWidth() *(GameConfig.scale+GameConfig.scale/2));
			buttonDrawable.setMinHeight(buttonDrawable.getMinHeight() * (GameConfig.scale+GameConfig.scale/2));
		}
		skin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, buttonDrawable));
		skin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
		final TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();
		textStyle.font = AssetLoader.fontMedium;
		skin.add("default", textStyle);

		Dialog dialog = new Dialog("", skin) {
			@Override
			protected void result (Object object) {
				// The object is the value given to dialog.button: true from Yes, false from No.
				if ((boolean)object == true) {
					this.setVisible(false);
					// Sends the abandonment first, then clears chat and sets A_SALA. dialegObert
					// is set before the screen switch so hide does not end the connection.
					pendingMsg = new Protocol.msgJugadorAbandona();
					((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
					((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
					ConnexioGlobal.enviarMsg(pendingMsg, false, true);
					GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
					ConnexioGlobal.llistaMissatgeChat.clear();
					ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
					dialegObert=true;
					SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
					getGame().setScreen(sala);
				} else {
					// No closes the dialog and clears actionDone so that back can offer the prompt
					// again.
					actionDone=false;
				}
			}
		};
		dialog.text(GameConfig.texts.get("abandonar_partida_net"));
		TextButton textButtonSi = new TextButton(GameConfig.texts.get("si"), skin);
		textButtonSi.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Plays the click sound on touch down, then lets ClickListener do its normal
				// handling so the dialog still gets its result.
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonSi, true); //sends "true" as the result

		// An empty cell at least 100 wide keeps the Yes and No buttons apart.
		dialog.getButtonTable().add().minWidth(100).fillX();

		TextButton textButtonNo = new TextButton( GameConfig.texts.get("no"), skin);
		textButtonNo.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonNo, false); //sends "false" as the result

		dialog.show(getStage());
	}

	/**
	 * Rebuilds the whole chat table from ConnexioGlobal.llistaMissatgeChat on every call. Each
	 * message is one row of four cells: spacer, sender name in the sender's colour, spacer, and
	 * the wrapped text.
	 */
	public void refreshChat() {
		final Label.LabelStyle labelStyle1 = new Label.LabelStyle(AssetLoader.fontSmall, Color.WHITE);
		// Clears the new-message flag and puts the chat button back at scale 1.
		if (chatPending) {
			chatPending = false;

			animScale=1.0f;
			chatButton.setScale(animScale);
		}
			chatTable.clearChildren();
			for (int i = 0; i < ConnexioGlobal.llistaMissatgeChat.size(); i++) {
				final Label nouMissatge = new Label(" ", labelStyle1); //espai


				chatTable.add(nouMissatge);

				Label.LabelStyle labelStyle;

				// Name colour by seat relative to humanPlayer: 0 uses default, own seat uses
				// colorOwn, partner (Arbitre.getCompany2) uses colorPartner, then right, then
				// left, and any other value uses default. For example, quiHaEnviat == humanPlayer
				// gives colorOwn.
				if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat == 0) labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorDefault);
				else if  (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == humanPlayer)
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorOwn);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getCompany2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorPartner);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getJugadorDreta2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorRight);
				else if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat  == Arbitre.getJugadorEsquerra2(humanPlayer))
					labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorLeft);
				else labelStyle = new Label.LabelStyle(AssetLoader.fontSmall, GameConfig.colorDefault);

				chatTable.add(new Label(ConnexioGlobal.llistaMissatgeChat.get(i).usuariNom, labelStyle)).expand().top(); //Añado el nombre en color

				final Label nouMissatge2 = new Label(" ", labelStyle1); //espai
				chatTable.add(nouMissatge2);

				Label nouMissatge3 = new Label(ConnexioGlobal.llistaMissatgeChat.get(i).missatge, labelStyle1);
				// For sender 0 the message text also takes the name's style; text from other
				// senders stays plain white.
				if (ConnexioGlobal.llistaMissatgeChat.get(i).quiHaEnviat == 0) {
					nouMissatge3.setStyle(labelStyle);
					nouMissatge3.validate();
				}
				nouMissatge3.setWrap(true);
				chatTable.add(nouMissatge3).prefWidth(amplada).maxWidth(amplada);
				chatTable.row();

			}


			// The table and pane are validated first so the pane knows the new content height;
			// then scroll 100% moves to the bottom, where the newest message is.
			chatTable.validate();
			scrollPane.validate();
			scrollPane.setScrollPercentY(100f);

	}

	//Informa que un altre jugador ha abandonat
	public void showOpponentLeftDialog() {
		Skin skin = new Skin();

		TextureAtlas.AtlasRegion buttonRegion = atlas.findRegion("boto_buit");

		Drawable buttonDrawable = new TextureRegionDrawable(buttonRegion);
		if (GameConfig.scale>1) {
			buttonDrawable.setMinWidth(buttonDrawable.getMinWidth() *(GameConfig.scale+GameConfig.scale/2));
			buttonDrawable.setMinHeight(buttonDrawable.getMinHeight() * (GameConfig.scale+GameConfig.scale/2));
		}
		skin.add("default", new Window.WindowStyle(AssetLoader.fontSmall, Color.WHITE, buttonDrawable));
		skin.add("default", new Label.LabelStyle(AssetLoader.fontMedium, Color.WHITE));
		final TextButton.TextButtonStyle textStyle = new TextButton.TextButtonStyle();
		textStyle.font = AssetLoader.fontMedium;
		skin.add("default", textStyle);

		Dialog dialog = new Dialog("", skin) {
			@Override
			protected void result (Object object) {
				// Only a true result can arrive, since the dialog has just one button; choosing it
				// takes the same exit path as the abandon confirmation.
				if ((boolean)object == true) {
					this.setVisible(false);
					pendingMsg = new Protocol.msgJugadorAbandona();
					((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
					((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
					ConnexioGlobal.enviarMsg(pendingMsg, false, true);
					GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
					ConnexioGlobal.llistaMissatgeChat.clear();
					ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
					dialegObert=true;
					SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
					getGame().setScreen(sala);
				}
			}
		};
		// nomJugadorAbandonat must be set before this is called; if it is null, string
		// concatenation prints "null".
		dialog.text(nomJugadorAbandonat+" "+ GameConfig.texts.get("jugador_ha_abandonat_net"));
		dialog.setModal(false);
		TextButton textButtonSi = new TextButton(GameConfig.texts.get("sortir_net"), skin);
		textButtonSi.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				GameConfig.sound.play(GameConfig.clickSound,GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		dialog.button(textButtonSi, true); //sends "true" as the result


		dialog.show(getStage());
	}

	/**
	 * Sends an abandonment but stays on this screen. It sets dialegObert and actionDone, then
	 * shows the timeout notice through animacions. Unlike the dialog path, it leaves the chat list
	 * and the client state unchanged.
	 */
	public void abandonMatch() {

		Protocol.msgJugadorAbandona p =  new Protocol.msgJugadorAbandona();
		pendingMsg = p;
		((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");
		dialegObert=true;
		actionDone=true;

		animacions.showInfo(GameConfig.texts.get("missatgeTimeoutHumaNoTira"),this);
	}

	/**
	 * For a finished match, sends msgJugadorSurtFinalPartida instead of an abandonment, then takes
	 * the usual return-to-room path.
	 */
	public void exitFinishedGame() {
		Protocol.msgJugadorSurtFinalPartida p =  new Protocol.msgJugadorSurtFinalPartida();
		pendingMsg = p;
		((Protocol.msgJugadorSurtFinalPartida)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorSurtFinalPartida)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat tornem A_SALA");
		ConnexioGlobal.llistaMissatgeChat.clear();
		ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
		dialegObert=true;
		SalaPartidesScreen sala = new SalaPartidesScreen(getGame(), "Sala Partides Screen");
		getGame().setScreen(sala);
	}

	/**
	 * Same flags and notice as abandonMatch, but sends no message.
	 */
	public void handleTimeout() {
		dialegObert=true;
		actionDone=true;

		animacions.showInfo(GameConfig.texts.get("missatgeTimeoutHumaNoTira"),this);
	}

	@Override
	public void hide() {
		super.hide();
		Gdx.app.log("hide","inici");
		//si no sortim voluntàriament, tallem la connexió
		if (!dialegObert) {
			ButiClient client = ConnexioGlobal.client;
			if (client != null) {
				synchronized (client) {
					if (ConnexioGlobal.client.siConnectat()) {
						ConnexioGlobal.client.acabar();
					}
				}
			}
		}
		if (frameBuffer != null) {
			frameBuffer.dispose();
		}
		// texturaBaralla exists only for card formats 2 and 3. Avatar textures are disposed only
		// when their flag is set.
		if (texturaBaralla != null) texturaBaralla.dispose();
		if (avatarSeat1Loaded) {
			if (avatarSeat1 != null) avatarSeat1.dispose();
		}
		if (avatarSeat2Loaded) {
			if (avatarSeat2 != null) avatarSeat2.dispose();
		}
		if (avatarTriat) {
			if (avatarTexture != null) avatarTexture.dispose();
		}
		if (avatarPending) {
			if (avatarSeat4 != null) avatarSeat4.dispose();
		}
		modelBatch.dispose();
		spriteBatch.dispose();
		cardInstances.clear();
		boardInstances.clear();
		fontGran.dispose();
		font.dispose();
		if (chatSkin != null) chatSkin.dispose();
		disposed = true;
		// Clears the history of received messages and stops the static dealTimer.
		ConnexioGlobal.histMsgRebutsSC.clear();
		dealTimer.cancel();
		// Deletes the local files PSN_1, PSN_2 and PSN_4 if they exist.
		FileHandle fitxer1 = Gdx.files.local("PSN_1");
		if (fitxer1.exists()) {
			fitxer1.delete();
		}
		FileHandle fitxer2 = Gdx.files.local("PSN_2");
		if (fitxer2.exists()) {
			fitxer2.delete();
		}
		FileHandle fitxer4 = Gdx.files.local("PSN_4");
		if (fitxer4.exists()) {
			fitxer4.delete();
		}
		Gdx.app.log("hide","final");
	}

	@Override
	public void onBack() {

		// On desktop, a press while BACK is held is ignored.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
				return;
			}
		}

		super.onBack();
		// An open chat is closed first; the keyboard, button image and animation are reset as
		// well.
		if (chatWindow.isVisible()) {
			chatWindow.setVisible(false);
			Gdx.input.setOnscreenKeyboardVisible(false);
			chatButton.setImage(atlas2.findRegion("button_xat"), true);
			animant = false;
			cameraAngle = 0.2f;
		} else if (cameraAngle <= 0 && getTimeShown() > 0.5f &&  !actionDone)
		{
			// A finished match leaves at once; a match still in play asks for confirmation.
			// Setting actionDone stops repeated back presses from opening more dialogs.
			if (dades.getPartida().siFinalPartida())
			{
				exitFinishedGame();
			}
			else showAbandonConfirm();
			Gdx.graphics.setContinuousRendering(true);
			actionDone=true;
		}
	}

	/**
	 * Casts a pick ray from screen coordinates over the full-screen viewport and returns true at
	 * the first hit. Order: top card of our pile, top of theirs, hand at index 2, played cards,
	 * then the board piece "pissarra3".
	 */
	public boolean hitTestCards(float x, float y) {
		Ray ray = camera.getPickRay(x, y, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if (ray == null) return false;
		int qu;
		ButiModelInstance modelInstance;
		qu = dades.getCartesPilotNosaltres().size();
		if (qu != 0) {
			String carta = dades.getCartesPilotNosaltres().get(qu - 1);
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			// getVertexSize is in bytes; dividing by 4 gives the float stride that
			// intersectRayTriangles expects. For example, position, normal and UV make 8 floats,
			// so 32 bytes / 4 = 8.
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}
		qu = dades.getCartesPilotElls().size();
		if (qu != 0) {
			String carta = dades.getCartesPilotElls().get(qu - 1);
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}

		// The list of hands must hold at least three entries once it is non-empty, because index 2
		// is read.
		if (dades.getCartesJugadors().size() != 0) {
			for (ListIterator<String> li = dades.getCartesJugadors().get(2).listIterator(); li.hasNext(); ) {
				String carta=li.next();
				modelInstance = (ButiModelInstance) cardInstances.get(carta);
				modelInstance.updateVertices();
				if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
				{
					return true;
				}
			}
		}

		for (ListIterator<String> li = dades.getCartesTirades().listIterator(); li.hasNext(); ) {
			String carta = li.next();
			modelInstance = (ButiModelInstance) cardInstances.get(carta);
			modelInstance.updateVertices();
			if (Intersector.intersectRayTriangles(ray, modelInstance.vertices, modelInstance.indices, modelInstance.model.meshes.get(0).getVertexSize() / 4, intersectionPoint))
			{
				return true;
			}
		}
		// The board piece is the only lookup here with a null check; a missing piece is simply
		// skipped.
		ButiModelInstance botoBotifarra = (ButiModelInstance) boardInstances.get("pissarra3");
		if (botoBotifarra != null) {
			botoBotifarra.updateVertices();
			if (Intersector.intersectRayTriangles(ray, botoBotifarra.vertices,
					botoBotifarra.indices,
					botoBotifarra.model.meshes.get(0).getVertexSize()
							/ 4, intersectionPoint)) {
				return true;
			}
		}



		return false;
	}

	/**
	 * Sends only the abandonment message. pause's timer calls this on the Timer thread, not the
	 * render thread.
	 */
	public void sendAbandon() {

		Protocol.msgJugadorAbandona p = new Protocol.msgJugadorAbandona();

		pendingMsg = p;
		((Protocol.msgJugadorAbandona)pendingMsg).qui=humanPlayer;
		((Protocol.msgJugadorAbandona)pendingMsg).usuari=ConnexioGlobal.client.getUsuari();
		ConnexioGlobal.enviarMsg(pendingMsg, false, true);
		GameLogger.log("["+ConnexioGlobal.client.getUsuari()+"] comunicat abandonament.");

	}

	/**
	 * dialegObert is set before the screen switch so hide keeps the link; the connection is then
	 * ended explicitly after the switch.
	 */
	public void returnToRoom() {
		ConnexioGlobal.llistaMissatgeChat.clear();
		ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.A_SALA);
		dialegObert=true;
		SalaPartidesScreen rt = new SalaPartidesScreen(getGame(),"Sala Partides Screen");
		getGame().setScreen(rt);
		if (ConnexioGlobal.client != null) ConnexioGlobal.client.acabar();
	}

	@Override
	public void pause() {
		super.pause();
		Gdx.app.log("pause","inici");
		Gdx.app.log("pause","final");
		// Starting count: the turn time already used, or 0 if no turn time is set. With 0 and
		// turnTimeout 30, abandonment comes after about 30 ticks.
		if (turnSecondsLeft != GameConfig.timeoutUnset) {
			pausedSeconds = GameConfig.turnTimeout - turnSecondsLeft;
		}
		else {
			pausedSeconds = 0;
		}
		//si la pausa dura massa, s'abandona la partida
		timer = new Timer();
		// Runs every 1000 ms after a 1000 ms delay on the Timer's thread. When the count reaches
		// turnTimeout, it sends the abandonment and stops its timer.
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				pausedSeconds++;
				if (pausedSeconds >= GameConfig.turnTimeout) {
					sendAbandon();
					timer.cancel();
					timer.purge();
				}
			}
		};

		timer.schedule(refreshTask, 1000, 1000);
	}

	/**
	 * Creates the batches and the lighting (white ambient plus a grey directional light), then the
	 * camera, then the fonts, then refreshes the preloader and loads the assets.
	 */
	public void loadResources()
	{

		modelBatch = new ModelBatch();
		spriteBatch = new SpriteBatch();
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1f, 1f,
				1f, 1.f));
		environment.add(new DirectionalLight().set(0.6f, 0.6f, 0.6f, -0.8f, -1f,
				-0.2f));

		initCamera();


		// Font scale bands. Below 0.69, scale down. From 0.69 to 1.0, no scale. Above 1.0 and
		// below 1.12, scale up. At 1.12 and above, use the 30-size font at scale*0.8 capped at 2,
		// with the big font capped at 2. For example, scale 3 gives 2.0 and 2.0.
		if (GameConfig.scale < 0.69f) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			font.getData().setScale(GameConfig.scale);
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(GameConfig.scale);
		}
		else if ((GameConfig.scale >= 0.69f && GameConfig.scale <= 1.0f) ) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
		}
		else if (GameConfig.scale > 1.0f && GameConfig.scale<1.12F )
		{
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_20.fnt"), false);// Create the font
			font.getData().setScale(GameConfig.scale );
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(GameConfig.scale );
		}
		else if (GameConfig.scale >= 1.12F ) {
			font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_30.fnt"), false);// Create the font
			font.getData().setScale(Math.min(GameConfig.scale * 0.8f,2.0F));
			fontGran = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);// Create the font
			fontGran.getData().setScale(Math.min(1.0f * GameConfig.scale , 2.0F));
		}


		GameConfig.preloader.refresh();


		loadAssets();
	}

    /*
     * Runs the networked match screen one frame at a time. Each frame counts down the player's turn
     * timer, reconnects the shared ConnexioGlobal client when the link drops, and fits the chat window
     * to the visible height. It then advances the card animation or the game state held in dades, and
     * draws the overlay, the 3D board and cards, the player names, the last-trick points, the stage
     * and the timer. When nothing is moving and the match waits for input, it switches libGDX
     * continuous rendering off, so further frames come only from events. resume rebuilds the frame
     * timer, stops any refresh timer and reloads the avatar textures from local files.
     */

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returns false so the touch passes on to any other input processor.
        return false;
    }

    @Override
    public void render(float dt) {
        super.render(dt);

        // Turn timer countdown
        if (turnSecondsLeft != GameConfig.TIMER_OFF && pausedSeconds == 0) {
            if (turnSecondsLeft > 0) {
                turnSecondsLeft -= dt;
            } else {
                if (!dialegObert) {
                    abandonMatch();
                }
            }
        }

        // Entering a state where the local player must act starts a full TURN_TIME; the TIMER_OFF
        // check keeps it from restarting on every frame.
        if ((dades.getRenderEstat() == Estat.HUMA_FER_TRUMFO
                || dades.getRenderEstat() == Estat.REMOT_FER_TRUMFO_DELEGA_A_HUMA
                || dades.getRenderEstat() == Estat.CONTRAR_HUMA
                || dades.getRenderEstat() == Estat.RECONTRAR_HUMA
                || dades.getRenderEstat() == Estat.SANTVICENÇ_HUMA
                || dades.getRenderEstat() == Estat.SELECCIONAR
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS
                || dades.getRenderEstat() == Estat.AMAGAR_AVATAR
                || dades.getRenderEstat() == Estat.CONFIRMAR_SELECCIO
        ) && turnSecondsLeft == GameConfig.TIMER_OFF) {
            turnSecondsLeft = GameConfig.TURN_TIME;
            pausedSeconds = 0;
        }

        // Leaving those states stops the timer and discards any paused time, so a stale pause
        // cannot shorten the next turn.
        if (!(dades.getRenderEstat() == Estat.HUMA_FER_TRUMFO
                || dades.getRenderEstat() == Estat.REMOT_FER_TRUMFO_DELEGA_A_HUMA
                || dades.getRenderEstat() == Estat.CONTRAR_HUMA
                || dades.getRenderEstat() == Estat.RECONTRAR_HUMA
                || dades.getRenderEstat() == Estat.SANTVICENÇ_HUMA
                || dades.getRenderEstat() == Estat.SELECCIONAR
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS
                || dades.getRenderEstat() == Estat.AMAGAR_AVATAR
                || dades.getRenderEstat() == Estat.CONFIRMAR_SELECCIO
        ) && turnSecondsLeft != GameConfig.TIMER_OFF) {
            turnSecondsLeft = GameConfig.TIMER_OFF;
            pausedSeconds = 0;
        }

        // Applies time spent paused, once: a count of at least TURN_TIME counts as a timeout.
        // Otherwise, since pause seeds the count with the time already used, the time left is
        // turnTimeout minus the count. For example, turnTimeout 30 with a count of 15 leaves 15 s.
        if (pausedSeconds != 0) {
            if (pausedSeconds >= GameConfig.TURN_TIME) {
                handleTimeout();
                turnSecondsLeft = GameConfig.TIMER_OFF;
            } else {
                turnSecondsLeft = GameConfig.turnTimeout - pausedSeconds;
            }
            pausedSeconds = 0;
        }

        // Reconnect while the retry budget lasts, then report the error
        if (!dialegObert && !ConnexioGlobal.client.siConnectat() && !ConnexioGlobal.client.siConnectant() && ConnexioGlobal.cua.isEmpty()) {
            if (reconnectDelay > 0 ) {
                reconnectDelay -= dt;
                cardWidth -= dt;
            } else if (cardWidth > 0) {
                // The old client is closed and the delay armed only when a client exists; the new
                // ButiClient shares the global queue, so queued messages survive the swap.
                if (ConnexioGlobal.client != null) {
                    ConnexioGlobal.client.acabar();
                    reconnectDelay = 2;
                }
                ConnexioGlobal.client = new ButiClient('R', dadesLogin.Mail(), dadesLogin.MailPerMostrar(), ConnexioGlobal.cua);
            } else {
                // Setting dialegObert also stops this reconnect block and the turn-timer abandon
                // on later frames.
                if (!animacions.getDialogShowing()) {
                    dialegObert = true;
                    animacions.showInfo(GameConfig.texts.get("missatgeErrorConnexio"), this);
                    Gdx.app.error("render()", "Error timeout");
                }
            }
        }

        // Client state is polled only when idle: no animation, pause or wait, and a state from
        // this list. The list differs from the timer list: it leaves out
        // REMOT_FER_TRUMFO_DELEGA_A_HUMA and adds FINAL_PARTIDA, JUGADOR_HA_ABANDONAT and ESPERA.
        if (!dades.isAnima() && dades.getTemps_pausa() == 0 && dades.getTemps_espera() == 0 &&
                (dades.getRenderEstat() == Estat.HUMA_FER_TRUMFO
                        || dades.getRenderEstat() == Estat.CONTRAR_HUMA
                        || dades.getRenderEstat() == Estat.RECONTRAR_HUMA
                        || dades.getRenderEstat() == Estat.SANTVICENÇ_HUMA
                        || dades.getRenderEstat() == Estat.SELECCIONAR
                        || dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS
                        || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS
                        || dades.getRenderEstat() == Estat.AMAGAR_AVATAR
                        || dades.getRenderEstat() == Estat.CONFIRMAR_SELECCIO
                        || dades.getRenderEstat() == Estat.FINAL_PARTIDA
                        || dades.getRenderEstat() == Estat.JUGADOR_HA_ABANDONAT
                        || dades.getRenderEstat() == Estat.ESPERA)) {
            actualitzaEstatClient();
        }

        // Fit the chat window to the height left visible on screen
        if (chatWindow.isVisible()) {
            // The platform flag is cleared so the layout runs once per change. A shorter visible
            // height gives a window of that height ending at the top of the screen; otherwise it
            // falls back to the top half (y and height both half the screen). Cell preferred sizes
            // are set too, so the table layout matches.
            if (ButiCardGame.getPlatform().isVisibleHeightChanged()) {
                ButiCardGame.getPlatform().clearVisibleHeightChanged();
                int h, y;
                if (ButiCardGame.getPlatform().getVisibleHeight() != Gdx.graphics.getHeight()) {
                    h = ButiCardGame.getPlatform().getVisibleHeight();
                    y = Gdx.graphics.getHeight() - ButiCardGame.getPlatform().getVisibleHeight();
                } else {
                    h = (int) alcadaChat;
                    y = (int) halfScreenHeight;
                }
                chatWindow.setSize(amplada, h);
                chatWindow.setPosition(posX, y);
                for (int i = 0; i < chatWindow.getCells().size; i++) {
                    chatWindow.getCells().get(i).prefSize(amplada, h);
                }
            }
        }

        // Counts with Gdx.graphics.getDeltaTime rather than dt.
        if (cameraAngle > 0) {
            cameraAngle -= Gdx.graphics.getDeltaTime();
        }

        // Timers, network and state polling above still run after dispose; only drawing is
        // skipped.
        if (disposed) {
            return;
        }

        if (dades.isAnima()) {
            if (isHost) {
                isHost = false;
            } else {
                GameConfig.frameTimer.update(dt);
            }
        }

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Only the depth buffer is cleared; the overlay sprite drawn next is what lies under the
        // 3D scene.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

        spriteBatch.begin();
        overlaySprite.draw(spriteBatch);
        spriteBatch.end();

        cameraController.update();

        Vector3 pos = camera.position;
        // The board actor is shown only with the camera exactly at its rest pose (exact float
        // compare), while no points are being painted and the match is in progress. Any other
        // camera position hides it.
        if (pos.x == 0f && pos.y == alcadaCamera && pos.z == 0.1f) {
            if (!dades.isPintaPunts() && ConnexioGlobal.client != null && ConnexioGlobal.client.getEstatClient() == Protocol.EstatClient.PARTIDA_EN_CURS) {
                notesButton.setVisible(true);
            }
        } else {
            if (notesButton.isVisible()) {
                notesButton.setVisible(false);
            }
        }

        // Pulse the chat button while a message is pending
        if (chatPending) {
            animTime -= 1;
            if (animTime <= 0) {
                chatPending = false;
                animScale = 1;
            } else {
                animScale += animStep;
                if (animScale >= 1.25f) {
                    animStep = -0.05f;
                }
                if (animScale <= 0.75f) {
                    animStep = 0.05f;
                }
            }
            chatButton.setScale(animScale);
        }

        // The state machine advances only after the animation and the pause have finished. With
        // esperaInputLliure set, it first waits for mouse button 0 to be released, so a press
        // still held from the last action is not read again. gestTap is cleared after
        // actualitzaEstat has had its chance to use it.
        if (dades.isAnima()) {
            updateAnimation();
        } else if (dades.getTemps_pausa() > 0) {
            dades.setTemps_pausa(dades.getTemps_pausa() - Gdx.graphics.getDeltaTime());
        } else {
            if (dades.isEsperaInputLliure() && !Gdx.input.isButtonPressed(0)) {
                dades.setEsperaInputLliure(false);
            }

            if (!dades.isEsperaInputLliure()) {
                actualitzaEstat();

                if (cameraController.gestTap) {
                    cameraController.gestTap = false;
                }
            }
        }
        // A finished match may have left for the room just now (hide disposed the batches).
        if (disposed) {
            return;
        }

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);

        // Runs on the first frame only: it logs the depth buffer bit count through a 16-int
        // buffer, then clears the flag.
        if (isSoundOn) {
            IntBuffer depthBits = BufferUtils.newIntBuffer(16);
            Gdx.gl20.glGetIntegerv(GL20.GL_DEPTH_BITS, depthBits);
            Gdx.app.log("render", "GL_DEPTH_BITS: " + depthBits.get(0));

            isSoundOn = false;
        }

        modelBatch.begin(camera);
        for (Object key : boardInstances.keySet()) {
            String inKey = (String) key;
            if (inKey.equals("pissarra3")) {
                modelBatch.render((RenderableProvider) boardInstances.get(key), environment);
            } else {
                modelBatch.render((RenderableProvider) boardInstances.get(key));
            }
        }
        modelBatch.end();

        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        // In the last-trick states the names are drawn before the cards, so the cards cover them;
        // in every other state they are drawn after the cards, on top.
        if ((dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS) && !disposed) {
            drawPlayerNames();
        }

        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);

        modelBatch.begin(camera);
        for (Iterator i = cardInstances.values().iterator(); i.hasNext();) {
            modelBatch.render((ButiModelInstance) i.next());
        }
        modelBatch.end();

        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

        if (!(dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS) && !disposed) {
            drawPlayerNames();
        }

        if (dades.isPintaPunts()) {
            hideNotebook();
        }

        // The points counter stays fully opaque above 100 and fades as counter/100 below that. It
        // drops by 60 × frame delta each frame, about 60 per second, so a start of 160 holds for
        // about 1 s and fades over about 1.7 s.
        if (config.reducedMotion && dades.getPintaPuntsUltimaBasa() > 0) {
            spriteBatch.begin();
            if (dades.getPintaPuntsUltimaBasa() > 100) {
                fontGran.setColor(0, 0, 1, 1);
            } else {
                fontGran.setColor(0, 0, 1, dades.getPintaPuntsUltimaBasa() / 100);
            }
            fontGran.draw(spriteBatch, dades.getPuntsUltimaBasa(), (Gdx.graphics.getWidth() - 80) / 2, (int) Gdx.graphics.getHeight() / 2 + 50);
            spriteBatch.end();

            dades.setPintaPuntsUltimaBasa(dades.getPintaPuntsUltimaBasa() - GameConfig.frameTimer.getDelta() * 60);
        }

        stage().draw();

        // The remaining time is drawn in red only during the last third of TURN_TIME, beside the
        // chat button.
        if (turnSecondsLeft != GameConfig.TIMER_OFF) {
            if (turnSecondsLeft >= 0 && turnSecondsLeft < GameConfig.TURN_TIME / 3) {
                spriteBatch.begin();
                fontGran.setColor(Color.RED);
                fontGran.draw(spriteBatch, formatTemps(turnSecondsLeft), chatButton.getX() + chatButton.getWidth() * 2, chatButton.getY() + chatButton.getHeight() * 2);
                spriteBatch.end();
            }
        }

        // Recomputed every frame: scene2d actions queued on the root or on any button count as
        // motion and keep continuous rendering on.
        accionsPendents = 0;
        accionsPendents += stage().getRoot().getActions().size;
        accionsPendents += notesButton.getActions().size;
        accionsPendents += notebookActor.getActions().size;
        accionsPendents += pageCornerActor.getActions().size;
        accionsPendents += oroButton.getActions().size;
        accionsPendents += copaButton.getActions().size;
        accionsPendents += espasaButton.getActions().size;
        accionsPendents += bastoButton.getActions().size;
        accionsPendents += butiButton.getActions().size;
        accionsPendents += delegarButton.getActions().size;
        accionsPendents += noButton.getActions().size;
        accionsPendents += contrarButton.getActions().size;
        accionsPendents += recontrarButton.getActions().size;
        accionsPendents += santVicencButton.getActions().size;
        accionsPendents += novaPartidaButton.getActions().size;

        // Stop continuous rendering when nothing is animating and the game waits for input
        if (!dades.isAnima() && dades.getTemps_pausa() == 0 && dades.getTemps_espera() == 0 && (!config.reducedMotion || (config.reducedMotion && dades.getPintaPuntsUltimaBasa() == 0)) &&
                !dades.isPintaPunts() && accionsPendents == 0 && !actionDone
                && !cameraController.camRecentra && !cameraController.camUpdateEnCurs
                && !scrollPane.isDragging() && !scrollPane.isFlinging()
                && scrollPane.getScrollY() == scrollPane.getVisualScrollY() && !chatPending && !chatWindow.isVisible()
                && ConnexioGlobal.client != null && ConnexioGlobal.client.siConnectat() && ConnexioGlobal.cua.isEmpty()
                && (ConnexioGlobal.client.getEstatClient() == Protocol.EstatClient.PARTIDA_EN_CURS
                && (dades.getRenderEstat() == Estat.CONTRAR_HUMA
                || dades.getRenderEstat() == Estat.RECONTRAR_HUMA
                || dades.getRenderEstat() == Estat.SANTVICENÇ_HUMA
                || dades.getRenderEstat() == Estat.SELECCIONAR
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_NOS
                || dades.getRenderEstat() == Estat.ULTIMA_BASA_ELLS
                || dades.getRenderEstat() == Estat.AMAGAR_AVATAR
                || dades.getRenderEstat() == Estat.CONFIRMAR_SELECCIO
                || dades.getRenderEstat() == Estat.FINAL_MA
                || dades.getRenderEstat() == Estat.ESPERA))) {
            Gdx.graphics.setContinuousRendering(false);
            isHost = true;
        } else {
            Gdx.graphics.setContinuousRendering(true);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width,height);
        Gdx.app.log("resize", "entro: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
        // Rebuilds the camera for the new size after the base class has resized.
        initCamera();
    }

    @Override
    public void resume() {
        super.resume();
        // A fresh averager, so frame times from before the pause are not used.
        GameConfig.frameTimer = new FrameTimeAverager();

        // refreshTask is cancelled whenever a timer exists, so the two must be set together.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            refreshTask.cancel();
        }

        loadAvatar();

        // Needs "pissarra3" in boardInstances with at least two materials; loadAvatar must run
        // first to fill avatarTexture.
        TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, avatarTexture);
        ((ButiModelInstance) boardInstances.get("pissarra3")).materials.get(1).set(attribute);

        // Reload the saved seat data of seats 1, 2 and 4
        FileHandle handle = Gdx.files.local("PSN_1");
        if (handle.exists()) {
            refreshSeatAvatar(1, handle.readBytes(), false);
        }
        FileHandle handle1 = Gdx.files.local("PSN_2");
        if (handle1.exists()) {
            refreshSeatAvatar(2, handle1.readBytes(), false);
        }
        FileHandle handle2 = Gdx.files.local("PSN_4");
        if (handle2.exists()) {
            refreshSeatAvatar(4, handle2.readBytes(), false);
        }
    }

	/*
	 * Defines the steps a networked card-game screen can be in, and a serializable holder for the
	 * screen's state: flags for clicked buttons, timers, card lists, the game object and the current
	 * render step. PartidaScreenDades is filled either through its long constructor or field by field
	 * through setters, then read back through getters. The Estat stored in renderEstat records which
	 * step the screen was in. Three timer getters turn negative values into zero when read. Every
	 * array and list is kept by reference, so the holder and whoever built it share the same objects.
	 *
	 * Screen that also receives input as an InputProcessor; here it carries only the nested step enum
	 * and the state holder.
	 */

	/**
	 * Java serializes enum constants by name, so a stored renderEstat still loads after these
	 * constants are reordered, but not after one is renamed or removed.
	 */
	public static enum Estat {
		ESPERA,
		INICIALITZAR,
		NOVA_MA,
		REPARTIR, 
		COLOCAR_INICIAL,
		
		HUMA_FER_TRUMFO, 
		HUMA_MOSTRAR_TRUMFO_ESCOLLIT, 
		REMOT_FER_TRUMFO, 
		REMOT_FER_TRUMFO_DELEGA_A_REMOT,
		REMOT_MOSTRAR_TRUMFO_ESCOLLIT, 
		REMOT_FER_TRUMFO_DELEGA_A_HUMA, 
		PRECONTRAR, 
		CONTRAR_HUMA,
		CONTRADA_REMOT,
		RECONTRAR_HUMA,
		RECONTRADA_REMOT,
		SANTVICENÇ_HUMA,
		SANTVICENÇ_REMOT,
		
		NOVA_BASA,
		QUI_JUGA,
		SELECCIONAR, 
		ULTIMA_BASA_NOS,
		ULTIMA_BASA_ELLS,
		AMAGAR_AVATAR,
		CONFIRMAR_SELECCIO,
		TIRADA_CONTRARI, 
		RECOLLIR, 
		FINAL_MA,
		FINAL_PARTIDA,
		JUGADOR_HA_ABANDONAT
		
	}

	/**
	 * Static nested class, so serializing it writes no hidden reference to an enclosing
	 * PartidaScreenNet, only its own fields. No field is transient, so every referenced object,
	 * including partida and baralla and everything they point to, goes into the stream. Each of
	 * their classes must be serializable, or writing throws NotSerializableException.
	 */
	public static class PartidaScreenDades implements Serializable{

		
	
		/**
		 * A fixed stream version lets streams written before fields were added still load, with
		 * the new fields left at their defaults; changing this number makes older streams fail
		 * with InvalidClassException.
		 */
		private static final long serialVersionUID = -2614070168438726281L;
		

		private boolean esperaInputLliure;	
		private boolean botoContrarClickat;
		private boolean botoRecontrarClickat;
		private boolean botoSantVicençClickat;
		private boolean botoNoClickat;
		private boolean botoNovaPartidaClickat;
		private boolean mostraDelegar;
		private boolean botoLlibretaClickat;
		/**
		 * Timer value that may be stored negative; getPintaPuntsUltimaBasa reports any negative
		 * value as 0 and overwrites it.
		 */
		private float pintaPuntsUltimaBasa;
		private boolean pintaPunts;
		private int paginaLlibreta;
		private boolean invertirCartes;
		private Estat renderEstat;
		private boolean anima;
		private boolean renderEstatInitFet;
		/**
		 * Held by reference: the getter returns this same array, so writes through the returned
		 * array change the holder.
		 */
		private boolean [] miniPissarraVisible;
		private int [] miniPissarraCodiMissatge;
		/**
		 * Same clamping as pintaPuntsUltimaBasa, applied in getTemps_pausa.
		 */
		private float temps_pausa;
		
		/**
		 * Written with this holder, so the whole game object graph is saved and restored together
		 * with the screen state.
		 */
		private PartidaNet partida;  //sin transient!
		/**
		 * ArrayList and String are both serializable and String is final, so this field alone
		 * cannot make writing fail.
		 */
		private ArrayList<ArrayList<String>> cartesJugadors; //isSerializable, sin transient!
		/**
		 * Same clamping as pintaPuntsUltimaBasa, applied in getTemps_espera.
		 */
		private float temps_espera;
		private ArrayList<Carta> baralla;
		private int reparteix_j;
		private float[] reparteix_prof;
		private boolean unSoFinal;
		private String objecteSeleccio;
		private String cartaSeleccio;
		private boolean ultimaBasaNosVisible;
		private boolean ultimaBasaEllsVisible;
		private String ultimaBasaConfirmar;
		private boolean avatarVisible;
		private String avatarConfirmar;
		private int quiMarcDestacat;
		private int quiMarcFusta;
		
		private String cartaConfirmar;
		private float tiradesProf; 
		private int proximTornJugador;
		private int tornJugador;
		private ArrayList<String> cartesTirades;
		private ArrayList<String> cartesPilotElls;
		private ArrayList<String> cartesPilotNosaltres;
		private ArrayList<Integer> tiradesOrdre;
		private float[] guanyadesProf;
		
		private ArrayList<String> avatarList;
		
		/**
		 * Neither constructor sets this, so it holds the char zero value until
		 * setBotoTrumfoClickat is called.
		 */
		private char botoTrumfoClickat;
		/**
		 * Touchable is a libGDX enum, so the array serializes by constant names. Like
		 * estatBotonsVisibles and puntsUltimaBasa, it is set only through its setter and stays
		 * null otherwise.
		 */
		private Touchable[] estatBotonsTouchables;
		private boolean[] estatBotonsVisibles;
		
		private String puntsUltimaBasa;


		/**
		 * Stores every argument as given, with no copying. A list or array passed in is still
		 * shared with the caller, so later changes by the caller show up here. botoTrumfoClickat,
		 * estatBotonsTouchables, estatBotonsVisibles and puntsUltimaBasa are not parameters and
		 * need their setters.
		 */
		public PartidaScreenDades(
				boolean esperaInputLliure, boolean botoContrarClickat,
				boolean botoRecontrarClickat, boolean botoSantVicençClickat,
				boolean botoNoClickat, boolean botoNovaPartidaClickat, boolean mostraDelegar, boolean botoLlibretaClickat,
				float pintaPuntsUltimaBasa,  boolean pintaPunts,  int paginaLlibreta, 
				boolean invertirCartes, Estat renderEstat, boolean anima, boolean renderEstatInitFet, boolean [] miniPissarraVisible, int [] miniPissarraCodiMissatge,
				float temps_pausa, PartidaNet partida, ArrayList<ArrayList<String>> cartesJugadors, float temps_espera, ArrayList<Carta> baralla,
				int reparteix_j, float[] reparteix_prof, boolean unSoFinal, String objecteSeleccio, String cartaSeleccio,
				boolean ultimaBasaNosVisible, boolean ultimaBasaEllsVisible, String ultimaBasaConfirmar, boolean avatarVisible,
				String avatarConfirmar , int quiMarcDestacat , int quiMarcFusta,
				String cartaConfirmar, float tiradesProf, int proximTornJugador, 
				int tornJugador, ArrayList<String> cartesTirades, ArrayList<String> cartesPilotElls, ArrayList<String> cartesPilotNosaltres,
				ArrayList<Integer> tiradesOrdre, float[] guanyadesProf,
				ArrayList<String> avatarList) {
			super();
			this.esperaInputLliure = esperaInputLliure;
			this.botoContrarClickat = botoContrarClickat;
			this.botoRecontrarClickat = botoRecontrarClickat;
			this.botoSantVicençClickat = botoSantVicençClickat;
			this.botoNoClickat = botoNoClickat;
			this.botoNovaPartidaClickat = botoNovaPartidaClickat;
			this.mostraDelegar = mostraDelegar;
			this.botoLlibretaClickat = botoLlibretaClickat;
			this.pintaPuntsUltimaBasa = pintaPuntsUltimaBasa;
			this.pintaPunts = pintaPunts;
			this.paginaLlibreta = paginaLlibreta;
			this.invertirCartes = invertirCartes;
			this.renderEstat = renderEstat;
			this.anima = anima;
			this.renderEstatInitFet = renderEstatInitFet;
			this.miniPissarraVisible = miniPissarraVisible;
			this.miniPissarraCodiMissatge = miniPissarraCodiMissatge;
			this.temps_pausa = temps_pausa;
			this.partida = partida;
			this.cartesJugadors = cartesJugadors;
			this.temps_espera = temps_espera;
			this.baralla = baralla;
			this.reparteix_j = reparteix_j;
			this.reparteix_prof = reparteix_prof;
			this.unSoFinal = unSoFinal;
			this.objecteSeleccio = objecteSeleccio;
			this.cartaSeleccio = cartaSeleccio;
			this.ultimaBasaNosVisible = ultimaBasaNosVisible;
			this.ultimaBasaEllsVisible = ultimaBasaEllsVisible;
			this.ultimaBasaConfirmar = ultimaBasaConfirmar;
			this.avatarVisible = avatarVisible;
			this.avatarConfirmar = avatarConfirmar;
			this.quiMarcDestacat = quiMarcDestacat;
			this.quiMarcFusta = quiMarcFusta;
			
			this.cartaConfirmar = cartaConfirmar;
			this.tiradesProf = tiradesProf; 
			this.proximTornJugador = proximTornJugador;
			this.tornJugador = tornJugador;
			this.cartesTirades = cartesTirades;
			this.cartesPilotElls = cartesPilotElls;
			this.cartesPilotNosaltres = cartesPilotNosaltres;
			this.tiradesOrdre = tiradesOrdre;
			this.guanyadesProf = guanyadesProf;
			
			this.avatarList = avatarList;
		}
		
		/**
		 * Leaves every field at its Java default: booleans false, numbers 0, references null
		 * (including renderEstat and partida). Callers must use setters before any getter result
		 * is used as an object.
		 */
		public PartidaScreenDades(){super();}

		
		public boolean isEsperaInputLliure() {return esperaInputLliure;	}
		public boolean isBotoContrarClickat() {return botoContrarClickat;}
		public boolean isBotoRecontrarClickat() {return botoRecontrarClickat;}
		public boolean isBotoSantVicençClickat() {return botoSantVicençClickat;	}
		public boolean isBotoNoClickat() {return botoNoClickat;}
		public boolean isBotoNovaPartidaClickat() {return botoNovaPartidaClickat;}
		public boolean isUnSoFinal() {return unSoFinal;}

		public boolean isMostraDelegar() {return mostraDelegar;}
		public boolean isBotoLlibretaClickat() {return botoLlibretaClickat;	}


		/**
		 * Clamps on read rather than on write. For example, after setPintaPuntsUltimaBasa(-0.25f)
		 * the field holds -0.25 until this getter runs; it then becomes 0 and stays 0 for later
		 * reads. Values of zero or more are returned unchanged.
		 */
		public float getPintaPuntsUltimaBasa() {
			
			if (pintaPuntsUltimaBasa < 0) {
				pintaPuntsUltimaBasa = 0f;
			}
			
			return pintaPuntsUltimaBasa;
		}
		public boolean isPintaPunts() {return pintaPunts;	}
		public int getPaginaLlibreta() {return paginaLlibreta;}
		public boolean isInvertirCartes() {	return invertirCartes;}
		/**
		 * Null when the holder came from the no-argument constructor and setRenderEstat was never
		 * called.
		 */
		public Estat getRenderEstat() {
			
			
			return renderEstat;
		}
		public boolean isAnima() {	return anima;}
		public boolean isRenderEstatInitFet() {return renderEstatInitFet;}
		public boolean[] getMiniPissarraVisible() {
			
			
			return miniPissarraVisible;
		}
		/**
		 * Returns the stored array itself, so callers share it with this holder.
		 */
		public int[] getMiniPissarraCodiMissatge() {
			
			return miniPissarraCodiMissatge;
		}
		/**
		 * Same clamp-on-read rule as getPintaPuntsUltimaBasa: a negative pause is overwritten with
		 * 0 and 0 is returned.
		 */
		public float getTemps_pausa() {
			
			if (temps_pausa < 0) {
				temps_pausa = 0f;
			}
			
			return temps_pausa;
		}
		/**
		 * May be null if the holder was built with the no-argument constructor and setPartida was
		 * never called.
		 */
		public PartidaNet getPartida() {return partida;	}
		public ArrayList<ArrayList<String>> getCartesJugadors() {return cartesJugadors;}
		/**
		 * Same clamp-on-read rule: a negative wait is stored back as 0 before it is returned, so
		 * no caller ever sees a negative value from here.
		 */
		public float getTemps_espera() {
			
			if (temps_espera < 0) {
				temps_espera = 0f;
			}
			
			return temps_espera;
		}
		/**
		 * Returns the live list; adding or removing cards through it changes what a later
		 * serialization writes.
		 */
		public ArrayList<Carta> getBaralla() {	return baralla;	}
		public int getReparteix_j() {return reparteix_j;}
		public float[] getReparteix_prof() {return reparteix_prof;	}
		public String getObjecteSeleccio() {return objecteSeleccio;}
		public String getCartaSeleccio() {return cartaSeleccio;}
		public boolean isUltimaBasaNosVisible() {return ultimaBasaNosVisible;}
		public boolean isUltimaBasaEllsVisible() {return ultimaBasaEllsVisible;}
		public String getUltimaBasaConfirmar() {return ultimaBasaConfirmar;	}
		public boolean isAvatarVisible() {return avatarVisible;	}
		public String getAvatarConfirmar() {return avatarConfirmar;}
		public int getQuiMarcDestacat() {return quiMarcDestacat;	}
		public int getQuiMarcFusta() {return quiMarcFusta;}
		public String getCartaConfirmar() {return cartaConfirmar;}
		public float getTiradesProf() {return tiradesProf;}
		public int getProximTornJugador() {	return proximTornJugador;	}
		public int getTornJugador() {return tornJugador;}
		public ArrayList<String> getCartesTirades() {return cartesTirades;	}
		public ArrayList<String> getCartesPilotElls() {	return cartesPilotElls;	}
		public ArrayList<String> getCartesPilotNosaltres() {return cartesPilotNosaltres;	}
		public ArrayList<Integer> getTiradesOrdre() {	return tiradesOrdre;}
		public float[] getGuanyadesProf() {	return guanyadesProf;}
		public ArrayList<String> getAvatarList() {return avatarList;}
		
		/**
		 * The setters from here on assign directly, with no checks. Negative timers are accepted
		 * and only corrected by their getters, and arrays and lists are stored as the caller's own
		 * objects.
		 */
		public void setEsperaInputLliure(boolean esperaInputLliure) {
			this.esperaInputLliure = esperaInputLliure;
		}
		public void setBotoContrarClickat(boolean botoContrarClickat) {
			this.botoContrarClickat = botoContrarClickat;
		}
		public void setBotoRecontrarClickat(boolean botoRecontrarClickat) {
			this.botoRecontrarClickat = botoRecontrarClickat;
		}
		public void setBotoSantVicençClickat(boolean botoSantVicençClickat) {
			this.botoSantVicençClickat = botoSantVicençClickat;
		}
		public void setBotoNoClickat(boolean botoNoClickat) {
			this.botoNoClickat = botoNoClickat;
		}
		public void setBotoNovaPartidaClickat(boolean botoNovaPartidaClickat) {
			this.botoNovaPartidaClickat = botoNovaPartidaClickat;
		}
		public void setUnSoFinal(boolean unSoFinal) {
			this.unSoFinal = unSoFinal;
		}
		public void setMostraDelegar(boolean mostraDelegar) {
			this.mostraDelegar = mostraDelegar;
		}
		public void setBotoLlibretaClickat(boolean botoLlibretaClickat) {
			this.botoLlibretaClickat = botoLlibretaClickat;
		}
		/**
		 * Accepts negative values; getPintaPuntsUltimaBasa turns them into 0 on the next read.
		 */
		public void setPintaPuntsUltimaBasa(float pintaPuntsUltimaBasa) {
			this.pintaPuntsUltimaBasa = pintaPuntsUltimaBasa;
		}
		public void setPintaPunts(boolean pintaPunts) {
			this.pintaPunts = pintaPunts;
		}
		public void setPaginaLlibreta(int paginaLlibreta) {
			this.paginaLlibreta = paginaLlibreta;
		}
		public void setInvertirCartes(boolean invertirCartes) {
			this.invertirCartes = invertirCartes;
		}
		public void setRenderEstat(Estat renderEstat) {
			this.renderEstat = renderEstat;
		}
		public void setAnima(boolean anima) {
			this.anima = anima;
		}
		public void setRenderEstatInitFet(boolean renderEstatInitFet) {
			this.renderEstatInitFet = renderEstatInitFet;
		}
		/**
		 * Stores the caller's array, not a copy, so later writes by the caller show up in this
		 * holder.
		 */
		public void setMiniPissarraVisible(boolean[] miniPissarraVisible) {
			this.miniPissarraVisible = miniPissarraVisible;
		}
		public void setMiniPissarraCodiMissatge(int[] miniPissarraCodiMissatge) {
			this.miniPissarraCodiMissatge = miniPissarraCodiMissatge;
		}
		public void setTemps_pausa(float temps_pausa) {
			this.temps_pausa = temps_pausa;
		}
		public void setPartida(PartidaNet partida) {
			this.partida = partida;
		}
		public void setCartesJugadors(ArrayList<ArrayList<String>> cartesJugadors) {
			this.cartesJugadors = cartesJugadors;
		}
		public void setTemps_espera(float temps_espera) {
			this.temps_espera = temps_espera;
		}
		/**
		 * The new list replaces the old one by reference; the previous list is not cleared, only
		 * dropped from this holder.
		 */
		public void setBaralla(ArrayList<Carta> baralla) {
			this.baralla = baralla;
		}
		public void setReparteix_j(int reparteix_j) {
			this.reparteix_j = reparteix_j;
		}
		public void setReparteix_prof(float[] reparteix_prof) {
			this.reparteix_prof = reparteix_prof;
		}
		public void setObjecteSeleccio(String objecteSeleccio) {
			this.objecteSeleccio = objecteSeleccio;
		}
		public void setCartaSeleccio(String cartaSeleccio) {
			this.cartaSeleccio = cartaSeleccio;
		}
		public void setUltimaBasaNosVisible(boolean ultimaBasaNosVisible) {
			this.ultimaBasaNosVisible = ultimaBasaNosVisible;
		}
		public void setUltimaBasaEllsVisible(boolean ultimaBasaEllsVisible) {
			this.ultimaBasaEllsVisible = ultimaBasaEllsVisible;
		}
		public void setUltimaBasaConfirmar(String ultimaBasaConfirmar) {
			this.ultimaBasaConfirmar = ultimaBasaConfirmar;
		}
		public void setAvatarVisible(boolean avatarVisible) {
			this.avatarVisible = avatarVisible;
		}
		public void setAvatarConfirmar(String avatarConfirmar) {
			this.avatarConfirmar = avatarConfirmar;
		}
		public void setQuiMarcDestacat(int quiMarcDestacat) {
			this.quiMarcDestacat = quiMarcDestacat;
		}
		public void setQuiMarcFusta(int quiMarcFusta) {
			this.quiMarcFusta = quiMarcFusta;
		}
		public void setCartaConfirmar(String cartaConfirmar) {
			this.cartaConfirmar = cartaConfirmar;
		}
		public void setTiradesProf(float tiradesProf) {
			this.tiradesProf = tiradesProf;
		}
		public void setProximTornJugador(int proximTornJugador) {
			this.proximTornJugador = proximTornJugador;
		}
		public void setTornJugador(int tornJugador) {
			this.tornJugador = tornJugador;
		}
		public void setCartesTirades(ArrayList<String> cartesTirades) {
			this.cartesTirades = cartesTirades;
		}
		public void setCartesPilotElls(ArrayList<String> cartesPilotElls) {
			this.cartesPilotElls = cartesPilotElls;
		}
		public void setCartesPilotNosaltres(ArrayList<String> cartesPilotNosaltres) {
			this.cartesPilotNosaltres = cartesPilotNosaltres;
		}
		public void setTiradesOrdre(ArrayList<Integer> tiradesOrdre) {
			this.tiradesOrdre = tiradesOrdre;
		}
		public void setGuanyadesProf(float[] guanyadesProf) {
			this.guanyadesProf = guanyadesProf;
		}

		public void setAvatarList(ArrayList<String> avatarList) {
			this.avatarList = avatarList;
		}
		
		/**
		 * The char zero value when never set, because no constructor sets this field.
		 */
		public char getBotoTrumfoClickat() {
			return botoTrumfoClickat;
		}
		public void setBotoTrumfoClickat(char botoTrumfoClickat) {
			this.botoTrumfoClickat = botoTrumfoClickat;
		}
		/**
		 * Null unless setEstatBotonsTouchables was called, since neither constructor sets it.
		 */
		public Touchable[] getEstatBotonsTouchables() {
			return estatBotonsTouchables;
		}
		public void setEstatBotonsTouchables(Touchable[] estatBotonsTouchables) {
			this.estatBotonsTouchables = estatBotonsTouchables;
		}
		/**
		 * Null unless setEstatBotonsVisibles was called; the same applies to getPuntsUltimaBasa.
		 */
		public boolean[] getEstatBotonsVisibles() {
			return estatBotonsVisibles;
		}
		public void setEstatBotonsVisibles(boolean[] estatBotonsVisibles) {
			this.estatBotonsVisibles = estatBotonsVisibles;
		}
		public String getPuntsUltimaBasa() {
			return puntsUltimaBasa;
		}
		public void setPuntsUltimaBasa(String puntsUltimaBasa) {
			this.puntsUltimaBasa = puntsUltimaBasa;
		}
		
	}

    /*
     * Runs the camera for a networked match screen. A perspective camera looks down on the table from
     * a top height, alcadaCamera, and can be lowered as far as GameConfig.cameraMinY. The nested
     * CameraController turns libGDX gestures into camera moves: pan slides the camera over x and z,
     * zoom changes its height, and taps set flags that update reads. Each call to update advances
     * recentering and height animation by one step. When rendering is not continuous, each change
     * requests a frame.
     */

    //...............................................................................................................

    class CameraController implements GestureDetector.GestureListener
    {
        public boolean gestTap=false;
        private boolean gestDobleTap=false;
        public boolean camRecentra=false;
        private boolean camUpdateEnCurs=false;
        private float camUpdateDeltaY=0f;

        private float zoomDist=0f;
        private float zoomBasePosY;

        public CameraController()	{
            // Starting zoom base, with a separate value for iOS screens wider than 1500 pixels.
            // The first zoom gesture overwrites it, because zoomDist starts at 0.
            if(Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth() > 1500)zoomBasePosY=GameConfig.cameraBaseYIos;else zoomBasePosY=GameConfig.cameraBaseY;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return false;
        }
        @Override
        public boolean tap(float x, float y, int count, int button) {
            // A single tap also calls update, so a pending recentering or height move advances one
            // step.
            if(count==1)
            {
                gestTap=true;
                update();
                if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
            }
            if(count==2)
            {
                // A double tap on a card is left to the card handling. Anywhere else it queues a
                // raise or lower for update.
                if(!hitTestCards(x,y))
                {
                    gestDobleTap=true;
                    update();
                    if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                }
            }

            return false;
        }
        @Override
        public boolean longPress(float x, float y) {
            return false;
        }
        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }
        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // Panning only applies while the camera is below alcadaCamera. Drag deltas are divided
            // by 10 and both axes are clamped to -15..15, so a 50 pixel drag to the right moves x
            // by -5.
            if(camera.position.y!=alcadaCamera)
            {

                float posTempX=camera.position.x-deltaX/10f;
                if(posTempX<-15f)posTempX=-15f;
                if(posTempX>15f)posTempX=15f;
                float posTempZ=camera.position.z-deltaY/10f;
                if(posTempZ<-15f)posTempZ=-15f;
                if(posTempZ>15f)posTempZ=15f;
                camera.position.set(posTempX,camera.position.y,posTempZ);
                camera.update();

            }
            return false;
        }
        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }


        public void update()
        {
            //Reposioció cam
            if(camRecentra&&((camera.position.x!=0f)||(camera.position.z!=0.1f)))
            {
                GameConfig.frameTimer.tick();
                if(camera.position.x<0f)
                {
                    camera.position.x+=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.x>0f)camera.position.x=0f;
                }
                if(camera.position.x>0f)
                {
                    camera.position.x-=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.x<0f)camera.position.x=0f;
                }
                if(camera.position.z<0.1f)
                {
                    camera.position.z+=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.z>0.1f)camera.position.z=0.1f;
                }
                if(camera.position.z>0.1f)
                {
                    camera.position.z-=GameConfig.frameTimer.getDelta()*60f;
                    if(camera.position.z<0.1f)camera.position.z=0.1f;
                }
                camera.update();
            }
            else camRecentra=false;

            //actualitza cam a 0 (Amunt/baix de la camara
            if(camUpdateEnCurs)
            {

                // Adds the fixed step once per call. Reaching either height limit zeroes the step,
                // which then ends the animation.
                camera.position.add(0,camUpdateDeltaY,0);
                if(camera.position.y<GameConfig.cameraMinY)
                {
                    camera.position.y=GameConfig.cameraMinY;
                    camUpdateDeltaY=0;
                }
                if(camera.position.y>alcadaCamera)
                {
                    camera.position.y=alcadaCamera;
                    camUpdateDeltaY=0;
                }
                camera.update();

                if(camUpdateDeltaY==0)camUpdateEnCurs=false;
            }
            else
            {
                // A height move starts only with a double tap pending and button 0 released. The
                // frame delta is sampled once, so the speed stays fixed for the whole move: 240
                // units per second, or 3.84 per step at a delta of 0.016. From the top the camera
                // goes down; from anywhere else it goes up. Recentering is switched on at the same
                // time.
                if(!Gdx.input.isButtonPressed(0)&&gestDobleTap)//Continguda pero sense bolcar
                {
                    {
                        if(camera.position.y==alcadaCamera)
                        {
                            //BAIX
                            GameConfig.frameTimer.tick();
                            camUpdateDeltaY=-60f*GameConfig.frameTimer.getDelta()*4f;
                            camUpdateEnCurs=true;
                            if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                        }
                        else
                        {
                            //AMUNT
                            GameConfig.frameTimer.tick();
                            camUpdateDeltaY=60f*GameConfig.frameTimer.getDelta()*4f;
                            camUpdateEnCurs=true;
                            if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                        }
                        gestDobleTap=false;
                        camRecentra=true;
                        if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
                    }
                }

            }

        }

        @Override
        public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer,Vector2 firstPointer, Vector2 secondPointer)
        {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance)
        {
            // A changed initialDistance marks a new pinch. The current height becomes the base, so
            // each pinch is relative to where the camera already is.
            if(zoomDist!=initialDistance)
            {zoomDist=initialDistance;
                zoomBasePosY=camera.position.y;
            }

            // Spreading the fingers lowers the camera. With an initial distance of 200 and a
            // current distance of 300, the base drops by 20.
            float posTemp=zoomBasePosY+(initialDistance-distance)/5f;

            if(posTemp<GameConfig.cameraMinY)posTemp=GameConfig.cameraMinY;
            // Clamping at the top height also starts recentering, so zooming fully out returns x
            // and z to centre on later update calls.
            if(posTemp>alcadaCamera){posTemp=alcadaCamera;
                camRecentra=true;
                if(!Gdx.graphics.isContinuousRendering())Gdx.graphics.requestRendering();
            }
            camera.position.set(camera.position.x,posTemp, camera.position.z);
            camera.update();

            return false;
        }

        @Override
        public void pinchStop()
        {
        }


    }

}
