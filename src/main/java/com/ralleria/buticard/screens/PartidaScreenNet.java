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

import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import screen.BaseScreen;
import app.storage.GameStateStore;
import widget.ButtonImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import game.ButiCardGame;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the project's base screen and also implements libGDX InputProcessor, so the screen
 * itself can receive key, touch and scroll events, either registered directly or as one processor
 * inside inputMux.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

	// Static dealTimer: shared across all instances
    private static Timer dealTimer;
    /**
     * Holds a reference to the library's shared Color.YELLOW object rather than a copy, unlike
     * redHighlight below; changing its components in place would change Color.YELLOW everywhere it
     * is used, so give it a new Color instead.
     */
    private static Color highlightColor = Color.YELLOW;
    private static Color redHighlight = new Color(Color.RED);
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
     */
    private static float cameraDistance = 35f;
    /**
     * Static, so every instance writes into the same vector, and a result must be read before the
     * next intersection overwrites it.
     */
    private static Vector3 intersectionPoint = new Vector3();
    private static float cameraAngle = 0f;
    /**
     * A java.util TimerTask can be scheduled only once; scheduling the same object again throws
     * IllegalStateException, so each new schedule needs a new task object.
     */
    TimerTask refreshTask;
	private TextureAtlas atlas;
	private Sound cardSound1;
	private TextureAtlas atlas2;
	private Sound cardSound;
	private ButtonImage firstOptionButton;
	private ButtonImage secondOptionButton;
	private Sound errorSound;
	private float cardSpacing;
	private ButtonImage thirdOptionButton;
	private Sound soMaGuanyada;
	private ButtonImage fourthOptionButton;
	private Sound lostGameSound;
	private ButtonImage fifthOptionButton;
	private Sound lastTrickSound;
	private ButtonImage sixthOptionButton;
	private Sound flipSound;
	private ButtonImage seventhOptionButton;
	private Sound dealSound;
	private Environment environment;
	private ButtonImage eighthOptionButton;
	private Sound foldTrickSound;
	private PerspectiveCamera camera;
	private ButtonImage ninthOptionButton;
	private CameraController cameraController;
	private ButtonImage tenthOptionButton;
	private GestureDetector detectorGestos;
	private ButtonImage eleventhOptionButton;
	private InputMultiplexer inputMux;
	private ButtonImage boardActor;
	private BitmapFont fontGran;
	private ButtonImage twelfthOptionButton;
	private BitmapFont font;
	private ButtonImage thirteenthOptionButton;
	private String headerLine1;
	private TextureRegion notebookRegion;
	private String headerLine2;
	private Object lockDeal;
	private String headerLine3;
	private TextureRegion notebookFlippedRegion;
	private Object pendingMsg;
	private String labelBet;
	private Sprite backgroundSprite;
	private String nomJugadorAbandonat;
	private String labelChat;
	private Texture background;
	private String labelSendMessage;
	private TextureAttribute atributPissarra;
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
	private TextureAttribute textureAttribute;
	private ButtonImage chatButton;
	private TextureAttribute attrAvatarTint2;
	private ButtonImage extraOptionButton;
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
	private TextField campText;
	private TextureAttribute attrCardTint4;
	private TextField.TextFieldStyle chatInputStyle;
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
    float pausedSeconds=0;
    /**
     * Read from the platform while the screen is being constructed, so the platform and its login
     * data must be set up before this screen is created.
     */
    DadesLogin dadesLogin = ButiCardGame.getPlatform().getDadesLogin();
	private float baseOffset = 40f;
	private float configFactor = GameConfig.BASE_FACTOR;
	private boolean paused = false;
	/**
	 * Raw public maps: they accept any key and value types, and readers must cast what they get
	 * back.
	 */
	public HashMap primaryMap = new HashMap<>();
	public HashMap secondaryMap = new HashMap<>();
	// Avatar textures for the four seats, with a flag per seat telling if it is loaded
	private Texture avatarSeat1Texture = null;
	private Texture avatarSeat2Texture = null;
	private Texture avatarSeat3Texture = null;
	private Texture avatarSeat4Texture = null;
	/**
	 * All four seats start with a null texture and a cleared flag.
	 */
	private boolean avatarSeat1Loaded = false;
	private boolean avatarSeat2Loaded = false;
	private boolean avatarSeat3Loaded = false;
	private boolean avatarSeat4Loaded = false;
	// Screen positions scaled from a 960-pixel-wide reference layout
	final float rightPanelX = Gdx.graphics.getWidth() * 760 / 960;
	/**
	 * Also integer division, so an odd height such as 721 gives 360.
	 */
	final float rightPanelY = Gdx.graphics.getHeight() / 2;
	final float leftPanelX = Gdx.graphics.getWidth() * 100 / 960;
	final float leftPanelY = Gdx.graphics.getHeight() / 2;
	private boolean fadingIn = false;
	private boolean fadingOut = false;
	/**
	 * With fadeAlpha starting at 0, fadeStep at 0.05 and fadeMaxAlpha at 1, a fade from clear to
	 * full takes 20 steps.
	 */
	private float fadeAlpha = 0f;
	private float fadeMaxAlpha = 1f;
	private float fadeStep = 0.05f;
	private FrameBuffer frameBuffer = null;
	private StringBuilder textBuilder = new StringBuilder();
	/**
	 * colorNormal and colorGrey are their own Color objects, so they can be changed in place
	 * without touching the library constants.
	 */
	private Color colorNormal = new Color(Color.WHITE);
	private Color colorGrey = new Color(0.5f, 0.5f, 0.5f, 1f);
	private GameStateStore gameStateStore = new GameStateStore();
	private boolean firstUpdate = true;
	private int tickCount = 0;
	private boolean pendingRefresh = false;
	private boolean pendingRedraw = false;
	private boolean pendingExit = false;
	private boolean waitingServer = false;
	public PartidaScreenDades dades;
	private float alcadaCamera;
	private ConfigDades configDades;

}
