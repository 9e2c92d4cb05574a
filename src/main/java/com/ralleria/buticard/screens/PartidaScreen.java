/*
 * A libGDX screen for a card game that also takes raw input through InputProcessor. It keeps
 * static tables of card fan offsets, many texture, sound and button fields, and a
 * PartidaScreenDades object that holds the game state. The constructor builds that state in its
 * initial Estat.INICIALITZAR state and picks a UI scale from the platform and screen width. It
 * then runs a fixed sequence: refresh services, load labels, load and apply the
 * stored config, load stats, set up the graphics and build the buttons, and finally load the assets.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticore.Carta;
import com.ralleria.buticore.Partida;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.BufferUtils;
import com.dalrarel.mtx.utils.UtilsOrigin;
import game.FrameTimeAverager;
import game.GameApp;
import layout.UiConstants;
import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.storage.GameStateStore;
import display.ScreenSize;
import effects.Effects;
import widgets.ButtonImage;
import java.io.Serializable;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

/**
 * Extends BaseScreen for the screen lifecycle and implements InputProcessor, so this object can
 * itself receive touch and key events; the gestureDetector and inputMultiplexer fields sit beside
 * that role.
 * The raw collections from data are cast to typed lists and instances throughout, so unchecked
 * warnings are silenced for the whole class.
 * The screen is also its own input processor, and its fields hold the rendering resources, the
 * model instances and the widgets that the private helpers update.
 * The screen is itself an InputProcessor and is registered first in the multiplexer, so it sees
 * raw input before the stage and the gesture detector.
 * Vista principal de joc (el tauler): dibuixa el fons, els models 3D de les
 * cartes i la pissarra, i els botons de l'Stage.
 * Game screen built on BaseScreen that also takes raw input through InputProcessor; the camera,
 * its height ceiling and the state holder are shared with the nested types below.
 * Screen that is also its own InputProcessor, so input events and frame logic share the fields
 * below, above all data.
 */
@SuppressWarnings("unchecked")
public class PartidaScreen extends
        BaseScreen
        implements
        InputProcessor
{

    /**
     * Only read through color.set(highlightColor), which copies its components into a material color, so
     * the shared library constant itself is not changed.
     */
    private static Color highlightColor = Color.YELLOW;
    /**
     * alertColor is a new Color copied from Color.RED, so changing it leaves the shared library
     * constant untouched. highlightColor, by contrast, holds the Color.YELLOW instance itself, so
     * changing it in place would also change Color.YELLOW.
     * This is a separate copy of Color.RED, used in the same way as highlightColor to tint the "negre"
     * materials.
     * Built as a copy of Color.RED so edits to it never change the library's shared constant.
     * Being static, it is shared by every instance of this screen.
     * Built as a copy of Color.RED, so changing this instance leaves the library's shared RED
     * constant alone; being static, every screen instance shares this one copy.
     * Static, so one instance is shared by every screen; the copy constructor makes it a separate
     * object from Color.RED, so changing it leaves the library constant alone.
     */
    private static Color alertColor = new Color(Color.RED);

    /**
     * Used by resetRound as the starting value for the points left, so a new round starts from 0.
     */
    // temps d'espera entre dues repartides
    private static float defaultDelay = 0.0f;

    // Card fan offsets, indexed by number of cards and then by card position
    private static final float[][] fanOffsetsA = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -3, +3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -6, 0, +6, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -9, -3, +3, +9, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -12, -6, 0, +6, +12, 0, 0, 0, 0, 0, 0, 0 },
            { -15, -9, -3, +3, +9, +15, 0, 0, 0, 0, 0, 0 },
            { -18, -12, -6, 0, +6, +12, +18, 0, 0, 0, 0, 0 },
            { -21, -15, -9, -3, +3, +9, +15, +21, 0, 0, 0, 0 },
            { -24, -18, -12, -6, 0, +6, +12, +18, +24, 0, 0, 0 },
            { -27, -21, -15, -9, -3, +3, +9, +15, +21, +27, 0, 0 },
            { -30, -24, -18, -12, -6, 0, +6, +12, +18, +24, +30, 0 },
            { -33, -27, -21, -15, -9, -3, +3, +9, +15, +21, +27, +33 } };

    /**
     * Every value in this table is negative, and each row forms an arch: the centre value is -61
     * and each step outward lowers it by 2, so row k starts and ends at -(61+k). For example, row
     * 4 (five cards) is -65, -63, -61, -63, -65. Each row uses only its first k+1 columns; the
     * trailing zeros just pad every row to 12 columns.
     */
    private static final float[][] fanOffsetsB = {
            { -61, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -62, -62, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -63, -61, -63, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -64, -62, -62, -64, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -65, -63, -61, -63, -65, 0, 0, 0, 0, 0, 0, 0 },
            { -66, -64, -62, -62, -64, -66, 0, 0, 0, 0, 0, 0 },
            { -67, -65, -63, -61, -63, -65, -67, 0, 0, 0, 0, 0 },
            { -68, -66, -64, -62, -62, -64, -66, -68, 0, 0, 0, 0 },
            { -69, -67, -65, -63, -61, -63, -65, -67, -69, 0, 0, 0 },
            { -70, -68, -66, -64, -62, -62, -64, -66, -68, -70, 0, 0 },
            { -71, -69, -67, -65, -63, -61, -63, -65, -67, -69, -71, 0 },
            { -72, -70, -68, -66, -64, -62, -62, -64, -66, -68, -70, -72 } };

    /**
     * Same symmetric layout as fanOffsetsA, but with a step of 4 instead of 6: entry i of row k is
     * -2k + 4i. For example, row 3 gives -6, -2, +2, +6. In fanOffsetsA the matching formula is
     * -3k + 6i.
     */
    private static final float[][] fanOffsetsC = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -2, +2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -4, 0, +4, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -6, -2, +2, +6, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -8, -4, 0, +4, +8, 0, 0, 0, 0, 0, 0, 0 },
            { -10, -6, -2, +2, +6, +10, 0, 0, 0, 0, 0, 0 },
            { -12, -8, -4, 0, +4, +8, +12, 0, 0, 0, 0, 0 },
            { -14, -10, -6, -2, +2, +6, +10, +14, 0, 0, 0, 0 },
            { -16, -12, -8, -4, 0, +4, +8, +12, +16, 0, 0, 0 },
            { -18, -14, -10, -6, -2, +2, +6, +10, +14, +18, 0, 0 },
            { -20, -16, -12, -8, -4, 0, +4, +8, +12, +16, +20, 0 },
            { -22, -18, -14, -10, -6, -2, +2, +6, +10, +14, +18, +22 } };

    /**
     * Step of 10 between cards, so entry i of row k is -5k + 10i. The widest row spans -55 to +55.
     */
    private static final float[][] fanOffsetsD = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -5, +5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -10, 0, +10, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -15, -5, +5, +15, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -20, -10, 0, +10, +20, 0, 0, 0, 0, 0, 0, 0 },
            { -25, -15, -5, +5, +15, +25, 0, 0, 0, 0, 0, 0 },
            { -30, -20, -10, 0, +10, +20, +30, 0, 0, 0, 0, 0 },
            { -35, -25, -15, -5, +5, +15, +25, +35, 0, 0, 0, 0 },
            { -40, -30, -20, -10, 0, +10, +20, +30, +40, 0, 0, 0 },
            { -45, -35, -25, -15, -5, +5, +15, +25, +35, +45, 0, 0 },
            { -50, -40, -30, -20, -10, 0, +10, +20, +30, +40, +50, 0 },
            { -55, -45, -35, -25, -15, -5, +5, +15, +25, +35, +45, +55 } };

    /**
     * Up to row 5 the gap between cards is 18 (row 5 is -45 to +45). From row 6 onward the outer
     * cards are held at ±55 and the gap shrinks instead: 18, then 16, 14, 12, 11 and 10. Larger
     * hands therefore fit the same span, and row 11 ends up equal to fanOffsetsD's row 11.
     */
    private static final float[][] fanOffsetsE = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -9, +9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -18, 0, +18, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -27, -9, +9, +27, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -36, -18, 0, +18, +36, 0, 0, 0, 0, 0, 0, 0 },
            { -45, -27, -9, +9, +27, +45, 0, 0, 0, 0, 0, 0 },
            { -55, -37, -19, 0, +19, +37, +55, 0, 0, 0, 0, 0 },
            { -55, -39, -23, -7, +7, +23, +39, +55, 0, 0, 0, 0 },
            { -55, -41, -27, -13, 0, +13, +27, +41, +55, 0, 0, 0 },
            { -55, -43, -31, -19, -7, +7, +19, +31, +43, +55, 0, 0 },
            { -55, -44, -33, -22, -11, 0, +11, +22, +33, +44, +55, 0 },
            { -55, -45, -35, -25, -15, -5, +5, +15, +25, +35, +45, +55 } };

    /**
     * The exact negation of fanOffsetsB: the same arch, but positive, with 61 at the centre and
     * 61+k at both ends of row k.
     */
    private static final float[][] fanOffsetsF = {
            { 61, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 62, 62, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 63, 61, 63, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 64, 62, 62, 64, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 65, 63, 61, 63, 65, 0, 0, 0, 0, 0, 0, 0 },
            { 66, 64, 62, 62, 64, 66, 0, 0, 0, 0, 0, 0 },
            { 67, 65, 63, 61, 63, 65, 67, 0, 0, 0, 0, 0 },
            { 68, 66, 64, 62, 62, 64, 66, 68, 0, 0, 0, 0 },
            { 69, 67, 65, 63, 61, 63, 65, 67, 69, 0, 0, 0 },
            { 70, 68, 66, 64, 62, 62, 64, 66, 68, 70, 0, 0 },
            { 71, 69, 67, 65, 63, 61, 63, 65, 67, 69, 71, 0 },
            { 72, 70, 68, 66, 64, 62, 62, 64, 66, 68, 70, 72 }
    };

    /**
     * Holds the same values as fanOffsetsC, entry i of row k being -2k + 4i.
     */
    private static final float[][] fanOffsetsG = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -2, +2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -4, 0, +4, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -6, -2, +2, +6, 0, 0, 0, 0, 0, 0, 0, 0 },
            { -8, -4, 0, +4, +8, 0, 0, 0, 0, 0, 0, 0 },
            { -10, -6, -2, +2, +6, +10, 0, 0, 0, 0, 0, 0 },
            { -12, -8, -4, 0, +4, +8, +12, 0, 0, 0, 0, 0 },
            { -14, -10, -6, -2, +2, +6, +10, +14, 0, 0, 0, 0 },
            { -16, -12, -8, -4, 0, +4, +8, +12, +16, 0, 0, 0 },
            { -18, -14, -10, -6, -2, +2, +6, +10, +14, +18, 0, 0 },
            { -20, -16, -12, -8, -4, 0, +4, +8, +12, +16, +20, 0 },
            { -22, -18, -14, -10, -6, -2, +2, +6, +10, +14, +18, +22 }
    };

    /**
     * Static, so every PartidaScreen shares it; the constructor passes its current value into the
     * initial PartidaScreenDades.
     * Static value stored into data as the score delta each time a trick starts in case 17; it is
     * shared by every instance of the screen.
     * Starting camera distance handed to the PartidaScreenDades constructor; being static, it is
     * shared by every instance of the screen.
     */
    private static float cameraDistance = 35f;
    // Quan és cert, el primer render refresca models, avatars i botons
    private static boolean isSelectionLocked = false;
    /**
     * One static scratch vector shared by all instances, so any value written into it must be used
     * before the next write overwrites it.
     * Scratch output for every ray test, shared by all instances. Each successful
     * intersectRayTriangles call overwrites it, and the distance is read right after, so its value
     * only means something between those two lines.
     * A scratch vector shared by all instances; intersectRayTriangles writes the hit position into
     * it during picking, and it is read immediately afterwards.
     */
    // punt d'intersecció del raig de selecció
    // Punt d'intersecció de les proves de toc
    private static Vector3 hitPoint = new Vector3();

    private Environment environment;
    private TextureAttribute backgroundTextureAttr;
    /**
     * Camera moved by GestureHandler; each move is followed by camera.update() so the view and
     * projection matrices follow the new position.
     */
    private PerspectiveCamera camera;
    private TextureAttribute botAttribute;
    private GestureHandler gestureListener;
    private TextureAttribute cardTexAttrI;
    private GestureDetector gestureDetector;
    private TextureAttribute cardTexAttrE;
    private InputMultiplexer inputMultiplexer;
    /**
     * These trump-suit attributes are passed to setMiniPissarraColor by updateFlag whenever it is
     * called with first false, so they must be set before such a call.
     * These attributes are the textures that refreshMiniPissarres picks by message code, from 1 to
     * 12.
     */
    private TextureAttribute oroAttribute; // Trumfos - oros
    private BitmapFont font;
    private TextureAttribute copaAttribute; // Trumfos - copes
    private String alternateText;
    private TextureAttribute espasaAttribute; // Trumfos - espases
    private String labelMa;
    private TextureAttribute bastoAttribute; // Trumfos - bastos
    private String hintText;
    private TextureAttribute butiAttribute; // Trumfos - buti
    private String botName;
    private TextureAttribute extraTextureAttr;
    private String bonusText;
    private ModelBatch modelBatch;
    private Color colorPissarra;
    private SpriteBatch spriteBatch;
    private Color colorMarc;
    private TextureRegion tableRegion;
    private Sound cardSound1;
    private Sprite backgroundSprite;
    private Sound cardSound2;
    private ButtonImage backButton;
    private Sound errorSound;
    private TextureAtlas atlas;
    /**
     * Played with GameConfig.soundVolume when a match ends and team A has more than 100 points;
     * loseSound is played for every other finished match.
     */
    private Sound winSound;
    private ButtonImage oroButton;
    private Sound loseSound;
    private ButtonImage copaButton;
    private Sound clickSound;
    private ButtonImage espasaButton;
    private Sound avatarSound;
    private ButtonImage bastoButton;
    private Sound dealSound;
    private ButtonImage butiButton;
    private Sound foldTrickSound;
    private ButtonImage delegarButton;
    private ButtonImage noButton;
    private ButtonImage contrarButton;
    private ButtonImage recontrarButton;
    private ButtonImage santVicencButton;
    private ButtonImage novaPartidaButton;
    /**
     * notesButton is made touchable when a trick starts and after each last-trick display, and
     * untouchable during dealing, before the last-trick states and at the end of a hand.
     * notebookActor and pageCornerActor get an effect and become visible in its place when a hand
     * is scored.
     */
    private ButtonImage notesButton;
    private ButtonImage notebookActor;
    private ButtonImage pageCornerActor;
    /**
     * Holds the region last returned by renderNotebook, which is always the same object as
     * backgroundRegion.
     */
    private TextureRegion backRegion;
    private TextureRegion backgroundRegion;
    private Sprite llibretaSprite;
    private Texture backgroundTexture;
    /**
     * A single diffuse attribute for the card atlas texture, shared by every card model in the v2
     * and v3 loaders.
     */
    private TextureAttribute baseTextureAttr;
    private Texture avatarTexture;
    private Texture backgroundTexture2;
    private Texture iconTexture2;
    private Texture tableTexture;
    private Texture floatTexture;
    private Texture iconTexture;
    private Texture cardTexture;
    private Texture messageTexture;
    private Texture glowTexture;
    private Texture cardBackTexture;
    private Texture borderTexture;
    private Texture bastosTexture;
    private Texture botifarraTexture;
    /**
     * These attributes are passed to setMiniPissarraColor with a fixed index: attrTrumfoBot with
     * 6, attrTrumfoBotDelega with 7, ambientTexture with 8, attrContrada with 9, attrRecontrada
     * with 10, attrSantvicensBot with 11 and attrCarta with 12. Changing one pairing changes what
     * a state shows on a slate.
     */
    private TextureAttribute attrCarta;
    private TextureAttribute attrTrumfoBotDelega;
    private TextureAttribute ambientTexture;
    private TextureAttribute attrContrada;
    private TextureAttribute attrRecontrada;
    private TextureAttribute attrSantvicensBot;
    private TextureAttribute attrTrumfoBot;
    /**
     * Public maps that other classes can read and change directly, typed so GameStateStore can
     * walk their entries.
     * cardInstances maps a card name (Carta.getNom) to its ButiModelInstance; namedInstances maps
     * keys such as "minipissarra1" or "pissarra4" to table props. Every lookup casts without a
     * null check, so a missing key fails at first use.
     * Each key is a card name from GameConfig.cardNames, filled by the carrega_cartes methods. The
     * lookups still cast to ButiModelInstance.
     * Each label taken from the discard pile, the won pile or the hand is expected to have an
     * entry here; a missing one yields null and the next call on it fails.
     * The names stored
     * in the hands, ownCards and trumpName must all be keys here.
     * Values are read as ButiModelInstance by sacseja and updateInstances. sacseja throws a
     * NullPointerException if the key it is given is absent.
     */
    /** Models 3D de les cartes, per clau de carta. */
    public HashMap<String, ButiModelInstance> cardInstances = new HashMap<>();
    /**
     * Lookups use keys built from a prefix plus a number, such as "pissarra" + 3. A missing key
     * returns null, and the next dataHolder or materials access then throws.
     * handlePilotPick looks up "pissarra3" on every
     * accepted tap, so that entry must exist before taps are handled.
     * Keyed by instance name: pissarra1..4, minipissarra1, 2 and 4, and bandereta1..4, all
     * put in by loadAssets. triar reads pissarra3 from it, and updateInstances advances every
     * value each frame, casting each to ButiModelInstance.
     * Storing any other type than ButiModelInstance makes the casts of refreshModels and
     * updateFlag throw ClassCastException.
     */
    /** Altres models amb nom (p. ex. "pissarra3"). */
    public HashMap<String, ButiModelInstance> namedInstances = new HashMap<>();
    /**
     * Created on the first renderNotebook call, sized to the "llibreta" atlas region, and reused
     * for every later page.
     */
    private FrameBuffer frameBuffer = null;
    /**
     * Reused on every refreshNotebook call and emptied at its start, so no text carries over from
     * the previous page.
     */
    private StringBuilder buttonNameBuilder = new StringBuilder();
    /**
     * Each screen gets its own store, which the constructor uses to load both the config and the
     * stats.
     */
    // Desa les estadístiques del jugador
    private GameStateStore configStore = new GameStateStore();
    /**
     * Starts true and is set for each new screen; it marks that no frame has been rendered yet.
     * Lets render log the depth-buffer precision on the first frame only.
     */
    private boolean firstRender = true;
    /**
     * Recomputed from zero every frame as the sum of queued Stage and button actions; it only feeds
     * the decision to stop continuous rendering.
     */
    private int pendingActions = 0;
    /**
     * Guard for case 27: it is set true when the screen switches to StatsScreen, so later calls in
     * the same state do not build another StatsScreen.
     * Set to true by the first back-button click so later clicks do not build and switch to a
     * second menu screen; nothing here resets it.
     */
    // Cert quan ja s'ha tornat al menú
    private boolean dragging = false;
    /**
     * Public, and assigned in the constructor before anything else reads it, so it is never null
     * once construction has finished.
     * Holds all mutable state the machine reads and writes: the current Estat, the Partida, the
     * card lists, flags and text fields. It is public and must be assigned before actualitzaEstat
     * runs, since every case dereferences it.
     * The public game-state holder that every method reads and writes: hands, play lists, pile
     * heights, the shared stacking height and the various turn flags.
     * Current game state; public so other code can replace or read it directly.
     */
    public PartidaScreenDades data;
    /**
     * Set once in the constructor, from either UiConstants.tabletScale or UiConstants.mobileScale.
     * Chosen in the constructor by platform and width; render compares the camera's y against it
     * exactly to decide whether the card slot is shown.
     * Highest y the camera may reach; fling and zoom clamp to it, pan is disabled while y equals
     * it, and a double tap compares against it to pick the fling direction.
     */
    private float cameraHeight;
    /**
     * config.sizeIndex is passed to each new Partida and config.reducedMotion changes trick
     * collection. stats is incremented when a match starts or is won, keeps the largest point
     * differences with their dates, and is written through configStore at the end of each hand.
     */
    private ConfigDades config;
    private StatsDades stats;

    /**
     * Passed as the wrap flag to font20.draw, so while it is true the page text wraps at the frame
     * buffer width.
     */
    private boolean primera = true;
    private static final String texturePath = "data/cartes/barallaAtlas.png";
    private static final String modelPath = "data/cartes/";

    // etiquetes de les pissarres
    private Texture texJugo;
    private Texture texFaigTrumfo;
    private Texture texDelego;
    private Texture texContro;
    private Texture texRecontro;
    private Texture texSantvicens;
    private Texture texReparteixo;
    private Texture texOros;
    private Texture texCopes;
    private Texture texEspases;
    private Texture texBastos;
    private Texture texBotifarra;

    /**
     * One builder reused for every label path in loadAssets. Each path clears it with delete(0,
     * length) first, so no text carries over from the previous path.
     */
    private StringBuilder stb = new StringBuilder();

    // Never used: kept as declared in the pieces this class was merged from.
    private Texture avatarTexture2;
    private Texture tableTexture2;
    private Texture texAvatarContra;
    private TextureRegion avatarRegion;
    private Sprite avatarSprite;
    private Texture cardTexture2;
    private Texture iconTexture3;
    private TextureAttribute tex_avatarContra;
    private ButtonImage btnInici;
    private ButtonImage btnContrar;
    private ButtonImage btnFerTrumfo;
    private ButtonImage btnReContrar;
    private ButtonImage btnSantVicenc;
    private ButtonImage btnReparteixo;
    private ButtonImage btnSi;
    private ButtonImage btnNo;
    private String textEstat;
    private TextureRegion taulerDetalls;
    private TextureRegion taulerVores;
    private Sprite sprDetalls;
    private TextureAttribute attrBottom;
    private TextureAttribute backTextureAttribute;
    private TextureAttribute frontTextureAttribute;
    private TextureAttribute avatarTextureAttribute;
    private TextureAttribute boardTextureAttribute;
    private TextureAttribute flagTextureAttribute;
    private String language;
    private TextureAttribute highlightTextureAttribute;
    private Texture boardTexture;
    private Texture flagTexture;
    private TextureAttribute provisionalTextureAttribute;


    public PartidaScreen(GameApp instancia, String strOpcioDepuracio) {

        // The call to the superclass must come first, so BaseScreen is set up with the game
        // instance before any state or resources here are built.
        super(instancia, strOpcioDepuracio);

        // The arguments are positional, so their order must match the PartidaScreenDades
        // constructor exactly. All flags start false, the state is Estat.INICIALITZAR, the
        // four-element boolean, int and float arrays start zeroed, each list starts empty, and the
        // camera distance comes from cameraDistance (35.0f unless it has been changed).
        data = new PartidaScreenDades(
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                0.0f,
                false,
                0,
                false,
                Estat.INICIALITZAR,
                false,
                false,
                new boolean[] { false, false, false, false },
                new int[] { 0, 0, 0, 0 },
                0.0f,
                null,
                new ArrayList(),
                0.0f,
                new ArrayList(),
                0,
                new float[] { 0, 0, 0, 0 },
                false,
                null,
                null,
                false,
                false,
                null,
                false,
                null,
                0,
                0,
                null,
                cameraDistance,
                0,
                0,
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new float[] { 0, 0 },
                new ArrayList());

        // The tablet scale applies only when both checks hold: the app runs on iOS and the screen
        // is wider than 1500 pixels. For example, iOS at 2048 px uses tabletScale, iOS at 1334 px
        // uses mobileScale, and Android at 2560 px still uses mobileScale. The width is read once
        // here, so a later resize does not change cameraHeight.
        if(Gdx.app.getType() == Application.ApplicationType.iOS
           && Gdx.graphics.getWidth() > 1500) {

            cameraHeight = UiConstants.tabletScale; // Tablet

        } else {

            cameraHeight = UiConstants.mobileScale; // Mobil

        }

        // Services are refreshed before any labels or buttons are created, and the rest of the
        // setup runs in a fixed order, with graphics initialised last.
        getGame().getServices().refresh();
        loadLabels();
        // config starts out null, so it must be loaded on this line before applyConfig runs on
        // the next one.
        config = configStore.loadConfig();
        applyConfig();
        // Stats are loaded only after the config has been applied; the stored result goes into the
        // stats field before setupScene runs.
        stats = configStore.loadStats(true);
        // setupScene builds the buttons, and with them the atlas that loadAssets reads.
        setupScene();
        loadAssets();
    } // PartidaScreen()

    /*
     * Holds the screen class for a card game, including the touch gestures that move its 3D camera and
     * a serializable holder for its game state. GestureHandler reads and writes the enclosing screen's
     * camera and cameraHeight, and every gesture that moves the camera ends with camera.update().
     * Camera height is kept between GameConfig.minCameraY and cameraHeight, and panning is allowed
     * only below that ceiling. The x and z axes are eased back to 0 and 0.1 by updateCamera.
     * PartidaScreenDades stores the game's flags, counters, card lists and current Estat so the whole
     * state can be written out with Java serialization and restored.
     */

	/**
	 * Phases of the screen's state machine; PartidaScreenDades.state holds the current one, so it
	 * is saved and restored along with the rest of the data.
	 */
	public enum Estat{
		INICIALITZAR, NOVA_MA, REPARTIR, COLOCAR_INICIAL,
		HUMA_FER_TRUMFO, BOT_FER_TRUMFO, BOT_FER_TRUMFO_DELEGA_A_BOT, BOT_FER_TRUMFO_DELEGA_A_HUMA, CONTRAR, CONTRAR_HUMA, CONTRADA_BOT, RECONTRAR,
		RECONTRAR_HUMA, RECONTRADA_BOT, SANTVICENÇ, SANTVICENÇ_HUMA, SANTVICENÇ_BOT,
		NOVA_BASA, QUI_JUGA, SELECCIONAR, ULTIMA_BASA_NOS, ULTIMA_BASA_ELLS, AMAGAR_AVATAR, CONFIRMAR_SELECCIO, TIRADA_CONTRARI, RECOLLIR,
		FINAL_MA, NOVA_PARTIDA, ACABAR
	}


	/**
	 * Inner, non-static class so it can reach the screen's camera and cameraHeight; tap, pan and
	 * zoom move the camera, and every callback returns false, so no event is marked as consumed.
	 */
	class GestureHandler implements GestureDetector.GestureListener {

		/**
		 * Sets the initial zoom reference; zoom() replaces it with the live camera height as soon
		 * as a new pinch begins.
		 */
		public GestureHandler(){
			//en iOS con pantalla de más de 1500 px se usa otro valor inicial de zoom
			if(Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth()>1500){
				zoomStartY = GameConfig.largeScreenZoomY;
			}else
				zoomStartY = GameConfig.defaultZoomY;
		}


		/**
		 * Set to true on a single tap; public so the screen can read it.
		 */
		public boolean tapped = false;
		/**
		 * Pending request from a double tap on empty space, acted on by updateCamera once the left
		 * button is up.
		 */
		private boolean doubleTap = false;
		/**
		 * While true, updateCamera eases x toward 0 and z toward 0.1, and it turns false once both
		 * are reached.
		 */
		public boolean cameraMoving = false;
		/**
		 * Camera y at the start of the current pinch, the base that zoom() offsets from.
		 */
		private float zoomStartY;
		private boolean flinging = false;
		/**
		 * Change in y applied on each updateCamera call during a fling; setting it to 0 ends the
		 * fling.
		 */
		private float flingVelocity = 0;
		/**
		 * initialDistance of the last pinch seen; a different value marks the start of a new
		 * pinch.
		 */
		private float lastZoomDistance = 0;

		/**
		 * Advances the camera by one step per call: first the x/z recentring, then either one
		 * fling step or, if a double tap is pending, the start of a new fling.
		 */
		public void updateCamera(){


			if(cameraMoving && (camera.position.x!=0 || camera.position.z!=0.1f)){
				// delta*60 turns elapsed seconds into a step sized for 60 frames per second; at
				// delta 1/60 the step is 1, so x = -3.5 reaches 0 in four calls, the last one
				// clamped.
				GameConfig.timer.update();
				//girar cara a la derecha
				if(camera.position.x<0){
					camera.position.x+=GameConfig.timer.getDelta()*60;
					// Clamping at the target keeps the camera from overshooting and then bouncing
					// back and forth across 0.
					if(camera.position.x>0)
						camera.position.x = 0;
				}
				//girar cara a la izquierda
				if(camera.position.x>0){
					camera.position.x-=GameConfig.timer.getDelta()*60;
					if(camera.position.x<0)
						camera.position.x = 0;
				}
				// z follows the same stepping and clamping, but toward 0.1 instead of 0.
				if(camera.position.z<0.1f){
					camera.position.z+=GameConfig.timer.getDelta()*60;
					if(camera.position.z>0.1f)
						camera.position.z = 0.1f;
				}
				if(camera.position.z>0.1f){
					camera.position.z-=GameConfig.timer.getDelta()*60;
					if(camera.position.z<0.1f)
						camera.position.z = 0.1f;
				}
				camera.update();
			}else{
				cameraMoving = false;
			}		

			// Each call adds flingVelocity to y; hitting either bound clamps y and zeroes the
			// velocity, which ends the fling on that same call.
			if(flinging){
				camera.position.add(0, flingVelocity, 0);
				if(camera.position.y<GameConfig.minCameraY){
					camera.position.y=GameConfig.minCameraY;
					flingVelocity = 0;
				}
				if(camera.position.y>cameraHeight){
					camera.position.y=cameraHeight;
					flingVelocity = 0;
				}
				camera.update();
				if(flingVelocity==0)
					flinging = false;
			}else{
				// A new fling starts only after the button is released, so a double tap that is
				// still held does nothing yet.
				if(!Gdx.input.isButtonPressed(Buttons.LEFT) && doubleTap){
					// Exact float equality works because every bound check assigns cameraHeight
					// itself; at the top the fling goes down, otherwise up, with a step of 4 units
					// at delta 1/60.
					if(camera.position.y==cameraHeight){
						GameConfig.timer.update();
						flingVelocity = -(GameConfig.timer.getDelta()*60)*4.0f;
						flinging = true;
						// With non-continuous rendering no frame would be drawn by itself, so one
						// is requested to show the motion.
						if(!Gdx.graphics.isContinuousRendering()){
							Gdx.graphics.requestRendering();
						}
					}else{
						GameConfig.timer.update();
						flingVelocity = (GameConfig.timer.getDelta()*60)*4.0f;
						flinging = true;
						if(!Gdx.graphics.isContinuousRendering()){
							Gdx.graphics.requestRendering();
						}
					}
					doubleTap = false;


					// Also starts the x/z recentring, so the camera swings back to centre while it
					// flies vertically.
					cameraMoving = true;
					if(!Gdx.graphics.isContinuousRendering()){
						Gdx.graphics.requestRendering();
					}
				}
			}


		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {

			if(count==1){

				tapped = true;

				updateCamera();

				if(!Gdx.graphics.isContinuousRendering()){
					Gdx.graphics.requestRendering();
				}

			}

			// A double tap where hitTestModels returns true leaves the camera untouched.
			if(count==2){
				if(!hitTestModels(x, y)){
					doubleTap = true;
					updateCamera();

					if(!Gdx.graphics.isContinuousRendering()){
						Gdx.graphics.requestRendering();
					}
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
			// Panning only works below the ceiling. Screen deltas are divided by 10 and x and z
			// are clamped to [-15, 15]; for example, a drag of deltaX 30 moves x by -3.
			if(camera.position.y!=cameraHeight){


				camera.position.x-=deltaX/10;
				if(camera.position.x<-15)
					camera.position.x = -15;
				if(camera.position.x>15)
					camera.position.x = 15;

				camera.position.y = camera.position.y;
				camera.position.z-=deltaY/10;
				if(camera.position.z<-15)
					camera.position.z = -15;
				if(camera.position.z>15)
					camera.position.z = 15;

				camera.update();

			}
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			if(lastZoomDistance!=initialDistance){
				lastZoomDistance = initialDistance;
				zoomStartY = camera.position.y;
			}
			float targetY = zoomStartY+(initialDistance-distance)/5f;
			if(targetY<GameConfig.minCameraY)
				targetY=GameConfig.minCameraY;
			// Reaching the ceiling also starts the x/z recentring, matching the no-pan rule that
			// applies at that height.
			if(targetY>cameraHeight){
				targetY=cameraHeight;

				cameraMoving = true;
				if(!Gdx.graphics.isContinuousRendering()){
					Gdx.graphics.requestRendering();
				}
			}

			camera.position.y = targetY;
			camera.position.x = camera.position.x;
			camera.position.z = camera.position.z;

			camera.update();


			return false;
		}

		@Override
		public boolean pinch(Vector2 initialFirstPointer,
				Vector2 initialSecondPointer, Vector2 firstPointer,
				Vector2 secondPointer) {
			return false;
		}

		@Override
		public void pinchStop() {

		}

	}

	/**
	 * Static nested holder, so it can be serialized without the screen. Writing it with Java
	 * serialization writes every non-transient field, so Partida and every element in its lists
	 * and arrays must be serializable.
	 */
	public static class PartidaScreenDades implements Serializable{

		/**
		 * A fixed UID keeps previously written data readable after recompiling, as long as the
		 * fields stay compatible; changing it makes older streams fail to load.
		 */
		private static final long serialVersionUID = -2614070168438726281L;

		/**
		 * suit, selectedCards, cardActors and userName are not set by the constructor, so they
		 * stay as the zero char or null until their setters run.
		 */
		private char suit;
		private boolean selectedCards[];
		private Touchable cardActors[];
		private String userName;
		private boolean humanPlaying;
		private boolean paused;
		private boolean humanTurn;
		private boolean botTurn;
		private boolean canPlay;
		private boolean canBid;
		private boolean trumpChosen;
		private boolean pendingAnimation;		
		private float animationTime;
		private boolean blocked;
		private int currentPlayer;
		private boolean started;
		private Estat state;
		private boolean dealer;
		private boolean finalRound;
		private boolean cardsFaceDown[];
		private int scores[];
		private float timeLeft;
		private Partida partida;
		private ArrayList hand;
		private float pointsLeft;
		private ArrayList bidHistory;
		private int bidIndex;
		private float trickScores[];
		private boolean paidOut;
		private String status;
		private String playerLabel;		
		private boolean handOver;
		private boolean roundOver;
		private String trumpName;
		private String lastPlay;
		private boolean bothPassed;
		private String message;
		private int round;
		private int handNumber;
		private float scoreDelta;
		private int cardsPlayed;
		private int tricksWon;
		private ArrayList ownCards;
		private ArrayList wonCards;
		private ArrayList discardCards;
		private ArrayList playedCards;
		private float[] cardPositions;
		private ArrayList trickCards;


		/**
		 * Arrays and lists are stored by reference, so later changes the caller makes to them show
		 * up in this object too.
		 */
		public PartidaScreenDades(boolean humanPlaying, boolean paused, boolean humanTurn, boolean botTurn, boolean canPlay,boolean canBid,
				boolean trumpChosen,
				boolean pendingAnimation,
				float animationTime,
				boolean blocked,
				int currentPlayer,
				boolean started,
				Estat state,
				boolean dealer,
				boolean finalRound,
				boolean cardsFaceDown[],
				int scores[],
				float timeLeft,
				Partida partida,
				ArrayList hand,
				float pointsLeft,
				ArrayList bidHistory,
				int bidIndex,
				float trickScores[],
				boolean paidOut,
				String status,
				String playerLabel,
				boolean handOver,
				boolean roundOver,
				String lastPlay,
				boolean bothPassed,
				String message,
				int round,
				int handNumber,
				String trumpName,
				float scoreDelta,
				int cardsPlayed,
				int tricksWon,
				ArrayList ownCards,
				ArrayList wonCards,
				ArrayList discardCards,
				ArrayList playedCards,
				float cardPositions[],
				ArrayList trickCards){
			this.humanPlaying = humanPlaying;
			this.paused = paused;
			this.humanTurn = humanTurn;
			this.botTurn = botTurn;
			this.canPlay = canPlay;
			this.canBid = canBid;
			this.trumpChosen = trumpChosen;
			this.pendingAnimation = pendingAnimation;
			this.animationTime = animationTime;
			this.blocked = blocked;
			this.currentPlayer = currentPlayer;
			this.started = started;
			this.state = state;
			this.dealer = dealer;
			this.finalRound = finalRound;
			this.cardsFaceDown = cardsFaceDown;
			this.scores = scores;
			this.timeLeft = timeLeft;
			this.partida = partida;
			this.hand = hand;
			this.pointsLeft = pointsLeft;
			this.bidHistory = bidHistory;
			this.bidIndex = bidIndex;
			this.trickScores = trickScores;
			this.paidOut = paidOut;
			this.status = status;
			this.playerLabel = playerLabel;
			this.handOver = handOver;
			this.roundOver = roundOver;
			this.lastPlay = lastPlay;
			this.bothPassed = bothPassed;
			this.message = message;
			this.round = round;
			this.handNumber = handNumber;
			this.trumpName = trumpName;
			this.scoreDelta = scoreDelta;
			this.cardsPlayed = cardsPlayed;
			this.tricksWon = tricksWon;
			this.ownCards = ownCards;
			this.wonCards = wonCards;
			this.discardCards = discardCards;
			this.playedCards = playedCards;
			this.cardPositions = cardPositions;
			this.trickCards = trickCards;
		}

		/**
		 * Negative values are clamped to 0 and written back, so reading also changes the field; a
		 * stored -2.5 becomes 0 from then on.
		 */
		public float getPointsLeft() {
			if(pointsLeft<0)
				pointsLeft=0;
			return pointsLeft;
		}

		public void setTricksWon(int tricksWon) {
			this.tricksWon = tricksWon;
		}

		/**
		 * Same clamp-and-store rule as getPointsLeft.
		 */
		public float getTimeLeft() {
			if(timeLeft<0)
				timeLeft = 0;
			return timeLeft;
		}

		public void setLastPlay(String lastPlay) {
			this.lastPlay = lastPlay;
		}

		/**
		 * Returns the live list, so changes made by the caller change the saved state.
		 */
		public ArrayList getPlayedCards() {
			return playedCards;
		}

		public void setRoundOver(boolean roundOver) {
			this.roundOver = roundOver;
		}

		public float getScoreDelta() {
			return scoreDelta;
		}

		public void setHandOver(boolean handOver) {
			this.handOver = handOver;
		}

		public int getTricksWon() {
			return tricksWon;
		}

		public String getLastPlay() {
			return lastPlay;
		}

		public boolean isDealer() {
			return dealer;
		}

		public boolean isBothPassed() {
			return bothPassed;
		}

		public boolean isPaused() {
			return paused;
		}

		public boolean isPendingAnimation() {
			return pendingAnimation;
		}

		public boolean isCanPlay() {
			return canPlay;
		}

		public boolean isCanBid() {
			return canBid;
		}

		public boolean isHumanTurn() {
			return humanTurn;
		}

		public boolean isBotTurn() {
			return botTurn;
		}

		public boolean isHumanPlaying() {
			return humanPlaying;
		}

		public boolean isTrumpChosen() {
			return trumpChosen;
		}

		public boolean isBlocked() {
			return blocked;
		}

		public boolean isFinalRound() {
			return finalRound;
		}

		public boolean isRoundOver() {
			return roundOver;
		}

		public boolean isHandOver() {
			return handOver;
		}

		public void setDealer(boolean dealer) {
			this.dealer = dealer;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setTrickCards(ArrayList trickCards) {
			this.trickCards = trickCards;
		}

		public void setBothPassed(boolean bothPassed) {
			this.bothPassed = bothPassed;
		}

		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		public void setPendingAnimation(boolean pendingAnimation) {
			this.pendingAnimation = pendingAnimation;
		}

		public String getMessage() {
			return message;
		}

		public void setCanPlay(boolean canPlay) {
			this.canPlay = canPlay;
		}

		public ArrayList getTrickCards() {
			return trickCards;
		}

		public void setCanBid(boolean canBid) {
			this.canBid = canBid;
		}

		public ArrayList getBidHistory() {
			return bidHistory;
		}

		public void setHumanTurn(boolean humanTurn) {
			this.humanTurn = humanTurn;
		}

		public char getSuit() {
			return suit;
		}

		public void setBotTurn(boolean botTurn) {
			this.botTurn = botTurn;
		}

		public String getTrumpName() {
			return trumpName;
		}

		public void setSuit(char suit) {
			this.suit = suit;
		}

		public String getPlayerLabel() {
			return playerLabel;
		}

		public void setTrumpName(String trumpName) {
			this.trumpName = trumpName;
		}

		public ArrayList getHand() {
			return hand;
		}

		public void setPlayerLabel(String playerLabel) {
			this.playerLabel = playerLabel;
		}

		public ArrayList getWonCards() {
			return wonCards;
		}

		public void setHumanPlaying(boolean humanPlaying) {
			this.humanPlaying = humanPlaying;
		}

		public ArrayList getDiscardCards() {
			return discardCards;
		}

		public void setCardActors(Touchable cardActors[]) {
			this.cardActors = cardActors;
		}

		public ArrayList getOwnCards() {
			return ownCards;
		}

		public void setSelectedCards(boolean[] selectedCards) {
			this.selectedCards = selectedCards;
		}

		public Touchable[] getCardActors() {
			return cardActors;
		}

		public void setTrumpChosen(boolean trumpChosen) {
			this.trumpChosen = trumpChosen;
		}

		public boolean[] getSelectedCards() {
			return selectedCards;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public float[] getCardPositions() {
			return cardPositions;
		}

		public void setCurrentPlayer(int currentPlayer) {
			this.currentPlayer = currentPlayer;
		}

		public int[] getScores() {
			return scores;
		}

		public void setPartida(Partida partida) {
			this.partida = partida;
		}

		public boolean[] getCardsFaceDown() {
			return cardsFaceDown;
		}

		public void setBlocked(boolean blocked) {
			this.blocked = blocked;
		}

		public String getStatus() {
			return status;
		}

		public void setAnimationTime(float animationTime) {
			this.animationTime = animationTime;
		}

		public int getCurrentPlayer() {
			return currentPlayer;
		}

		public void setCardsPlayed(int cardsPlayed) {
			this.cardsPlayed = cardsPlayed;
		}

		public Partida getPartida() {
			return partida;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		/**
		 * Same clamp-and-store rule as getPointsLeft; a negative remaining animation time reads as
		 * 0.
		 */
		public float getAnimationTime() {
			if(animationTime<0)
				animationTime = 0;
			return animationTime;
		}

		public void setRound(int round) {
			this.round = round;
		}

		public int getCardsPlayed() {
			return cardsPlayed;
		}

		public void setHandNumber(int handNumber) {
			this.handNumber = handNumber;
		}

		public String getUserName() {
			return userName;
		}

		/**
		 * Stores the state machine phase; getState returns it unchanged.
		 */
		public void setState(Estat state) {
			this.state = state;
		}

		public int getRound() {
			return round;
		}

		public void setFinalRound(boolean finalRound) {
			this.finalRound = finalRound;
		}

		public int getHandNumber() {
			return handNumber;
		}

		public void setBidIndex(int bidIndex) {
			this.bidIndex = bidIndex;
		}

		public Estat getState() {
			return state;
		}

		public void setPointsLeft(float pointsLeft) {
			this.pointsLeft = pointsLeft;
		}

		public int getBidIndex() {
			return bidIndex;
		}

		public void setTimeLeft(float timeLeft) {
			this.timeLeft = timeLeft;
		}

		public float[] getTrickScores() {
			return trickScores;
		}

		public void setScoreDelta(float scoreDelta) {
			this.scoreDelta = scoreDelta;
		}

		public boolean isStarted() {
			return started;
		}

		public void setStarted(boolean started) {
			this.started = started;
		}


	}

    /*
     * Drives the 3D card table for a game of four seats, with a deck stacked in the centre, fanned
     * hands, small slates per seat and a row of buttons. layoutDeck piles the undealt cards, and
     * dealCardToPlayer then pops them from the top of that pile into hands. placeCardsRow and
     * lowerStackedCards move the cards in hands. setMiniPissarraColor and refreshMiniPissarres show
     * per-seat codes on the slates, and updateButtons and updateStats copy game state into the buttons
     * and the statistics. All methods share the PartidaScreenDades in data and look up 3D instances
     * through the two name-keyed maps.
     */

	/**
	 * Seat 0 is ignored; seats 1 to 4 use index qui-1 in the per-seat arrays. The code is stored
	 * in getScores so that refreshMiniPissarres can later reapply the same texture from it.
	 */
	private void setMiniPissarraColor(int qui, TextureAttribute attr, int missatge) {
		if (qui != 0) {
			ButiModelInstance mi = (ButiModelInstance) namedInstances.get("minipissarra" + qui);
			for (int i = 0; i < mi.materials.size; i++)
				if (mi.materials.get(i).id.contains("default"))
					mi.materials.get(i).set(attr);
			// Lifts the slate 6 units on Z from its current position, keeping its rotation.
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY(),
				mi.dataHolder.getZ() + 6.0f,
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.miniPissarraDuration
			);
			data.setDealer(true);
			data.getCardsFaceDown()[ qui - 1 ] = true;
			data.getScores()[ qui - 1 ] = missatge;
		}
	}

	/**
	 * Moves every card in hand list 2 down 25 units on Z, taking 1.5 times the normal lower
	 * duration.
	 */
	private void lowerStackedCards() {
		ButiModelInstance bmi;
		for (ListIterator li = ((ArrayList) data.getHand().get(2)).listIterator(); li.hasNext();) {
			bmi = (ButiModelInstance) cardInstances.get(li.next());
			bmi.setTarget(
				bmi.dataHolder.getX(),
				bmi.dataHolder.getY(),
				bmi.dataHolder.getZ() - 25.0f,
				bmi.dataHolder.getRotX(),
				bmi.dataHolder.getRotY(),
				bmi.dataHolder.getRotZ(),
				1.5f * GameConfig.lowerDuration
			);
		}
	}

	/**
	 * Must run before any dealCardToPlayer call, since dealing pops from getBidHistory.
	 */
	private void layoutDeck() {
		// afegim les cartes a les piles del repartidor encara no repartides
		for (Carta carta : (ArrayList<Carta>) data.getPartida().getCartesRonda())
			data.getBidHistory().add(carta);

		// apilem les cartes al centre de la taula, cap per avall
		{
			ButiModelInstance bmi;
			// Each card sits 0.25 above the previous one, so the third card is at 20.5. The last
			// card appended is the highest, and it is the one dealCardToPlayer takes first.
			float altura = 20.0f;
			for (Carta carta : (ArrayList<Carta>) data.getBidHistory()) {
				bmi = (ButiModelInstance) cardInstances.get(carta.getNom());
				bmi.dataHolder.setX(0.0f);
				bmi.dataHolder.setY(altura);
				bmi.dataHolder.setZ(0.0f);
				bmi.dataHolder.setRotX(-90.0f);
				bmi.dataHolder.setRotY(0.0f);
				bmi.dataHolder.setRotZ(-90.0f);
				// The dataHolder fields are written directly, and update() applies them at once
				// without animating.
				bmi.update();
				altura += 0.25;
			}
		}
	}

	/**
	 * Lays out seat qui's hand as a fan. Row tamany-1 of each offset table is chosen by hand size
	 * and column i by position in the hand, so a hand of 3 uses row 2, columns 0 to 2. An empty
	 * hand skips the loop and never indexes row -1.
	 */
	private void placeCardsRow(int qui) {
		ButiModelInstance bmi;
		int tamany = ((ArrayList) data.getHand().get(qui)).size();
		ListIterator li = ((ArrayList) data.getHand().get(qui)).listIterator();
		for (int i = 0; li.hasNext(); i++) {
			bmi = (ButiModelInstance) cardInstances.get(li.next());
			switch (qui) {
			// Seat 3 mirrors seat 1: X is negated and Z is taken from A instead of -A, with the
			// base rotation at -270.
			case 3:
				bmi.setTarget(
					-fanOffsetsB[tamany - 1][i] * 1.5f,
					bmi.dataHolder.getY(),
					fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					-270.0f + fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Seat 1 swaps the axes of seat 0, with X from table B scaled by 1.5 and Z from minus
			// table A, rotated a quarter turn.
			case 1:
				bmi.setTarget(
					fanOffsetsB[tamany - 1][i] * 1.5f,
					bmi.dataHolder.getY(),
					-fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					-90.0f + fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Seat 2 uses its own tables E, F and G, with Z shifted 10 units towards the centre.
			case 2:
				bmi.setTarget(
					fanOffsetsE[tamany - 1][i],
					bmi.dataHolder.getY(),
					fanOffsetsF[tamany - 1][i] + -10.0f,
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					fanOffsetsG[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			case 0:
				bmi.setTarget(
					fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getY(),
					fanOffsetsB[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Any seat outside 0 to 3 logs the value and shuts the application down.
			default:
				Gdx.app.error("recolocar_cartes", "index inv\u00e0lid : " + qui);
				Gdx.app.exit();
				break;
			}
		}
	}

	private void refreshMiniPissarres() {
		ButiModelInstance mi;
		// Only slates 1, 2 and 4 are visited. When qui reaches 3 it is bumped to 4 inside the
		// body, and the loop increment then ends the loop at 5.
		for (int qui = 1; qui <= 4; qui++) {
			// la minipissarra 3 no es refresca
			if (qui == 3)
				qui++;
			mi = (ButiModelInstance) namedInstances.get("minipissarra" + qui);
			for (int i = 0; i < mi.materials.size; i++)
				if (data.getCardsFaceDown()[qui - 1] && mi.materials.get(i).id.contains("default"))
					switch (data.getScores()[qui - 1]) {
					case 1:
						mi.materials.get(i).set(oroAttribute);
						break;
					case 2:
						mi.materials.get(i).set(copaAttribute);
						break;
					case 3:
						mi.materials.get(i).set(espasaAttribute);
						break;
					case 4:
						mi.materials.get(i).set(bastoAttribute);
						break;
					case 5:
						mi.materials.get(i).set(butiAttribute);
						break;
					case 6:
						mi.materials.get(i).set(attrTrumfoBot);
						break;
					case 7:
						mi.materials.get(i).set(attrTrumfoBotDelega);
						break;
					case 8:
						mi.materials.get(i).set(ambientTexture);
						break;
					case 9:
						mi.materials.get(i).set(attrContrada);
						break;
					case 10:
						mi.materials.get(i).set(attrRecontrada);
						break;
					case 11:
						mi.materials.get(i).set(attrSantvicensBot);
						break;
					case 12:
						mi.materials.get(i).set(attrCarta);
						break;
					default:
						Gdx.app.error(
							"refrescaMiniPissarres",
							"dades.getMiniPissarraCodiMissatge()[qui-1] inv\u00e0lid : " + data.getScores()[qui - 1]
						);
						Gdx.app.exit();
						break;
					}
		}
	}

	/* 
	 * Aquesta funció pren l'última carta de la pila del
	 * repartidor, l'afegeix a la mà del jugador que toca
	 * i n'anima el moviment fins a la seva posició a taula.
	 */
	private void dealCardToPlayer(float offset, float posX, float posZ, float angleY) {
		ButiModelInstance mi;

		// grab the card's name
		String d = ((Carta) data.getBidHistory().get(data.getBidHistory().size() - 1)).getNom();

		// remove it from the pile
		data.getBidHistory().remove(data.getBidHistory().size() - 1);

		// add it to the hand of the player being dealt to
		((ArrayList) data.getHand().get(data.getBidIndex() - 1)).add(d);

		// look up the card's 3D instance
		mi = (ButiModelInstance) cardInstances.get(d);

		// start the animation towards the targets
		switch (data.getBidIndex()) {
		// Two targets are issued per seat: first a lift of 10 units with a sideways shift of 1.5
		// times offset, then the final spot on the table edge, rotated -90 on X to lie flat. The Y
		// of the final spot comes from getTrickScores for that seat.
		case 1:
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ() - (offset * 1.5f),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			// Seat 1 sits at Z -75 and seat 3 at Z +75, each spread along X by offset. Seats 2 and
			// 4 sit at X -100 and +100, spread along Z, with each seat's angle stepped by another
			// -90.
			mi.setTarget(
				posX + offset + 0.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + -75.0f,
				-90.0f,
				0.0f,
				angleY + 0.0f,
				GameConfig.dealDuration
			);
			break;
		case 2:
			mi.setTarget(
				mi.dataHolder.getX() - (offset * 1.5f),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ(),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + -100.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + offset + 0.0f,
				-90.0f,
				0.0f,
				angleY + -90.0f,
				GameConfig.dealDuration
			);
			break;
		case 3:
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ() + (offset * 1.5f),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + offset + 0.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + 75.0f,
				-90.0f,
				0.0f,
				angleY + -180.0f,
				GameConfig.dealDuration
			);
			break;
		case 4:
			mi.setTarget(
				(offset * 1.5f) + mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ(),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + 100.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + offset + 0.0f,
				-90.0f,
				0.0f,
				angleY + -270.0f,
				GameConfig.dealDuration
			);
			break;
		default:
			Gdx.app.error("reparteix_prepara_carta", "reparteix_j inv\u00e0lid : " + data.getBidIndex());
			Gdx.app.exit();
			break;
		}
	}

	/*
	 * Aplica als botons la visibilitat i el touchable
	 * guardats a les dades de la partida.
	 */
	private void updateButtons() {
		// Index i of both arrays drives one button, in the fixed order shown, so both arrays need
		// at least 13 entries.
		final boolean[] nowVisible = data.getSelectedCards();
		final Touchable[] touchables = data.getCardActors();
		oroButton.setVisible(nowVisible[0]);
		oroButton.setTouchable(touchables[0]);
		copaButton.setVisible(nowVisible[1]);
		copaButton.setTouchable(touchables[1]);
		espasaButton.setVisible(nowVisible[2]);
		espasaButton.setTouchable(touchables[2]);
		bastoButton.setVisible(nowVisible[3]);
		bastoButton.setTouchable(touchables[3]);
		butiButton.setVisible(nowVisible[4]);
		butiButton.setTouchable(touchables[4]);
		delegarButton.setVisible(nowVisible[5]);
		delegarButton.setTouchable(touchables[5]);
		noButton.setVisible(nowVisible[6]);
		noButton.setTouchable(touchables[6]);
		contrarButton.setVisible(nowVisible[7]);
		contrarButton.setTouchable(touchables[7]);
		recontrarButton.setVisible(nowVisible[8]);
		recontrarButton.setTouchable(touchables[8]);
		santVicencButton.setVisible(nowVisible[9]);
		santVicencButton.setTouchable(touchables[9]);
		novaPartidaButton.setVisible(nowVisible[10]);
		novaPartidaButton.setTouchable(touchables[10]);
		notesButton.setVisible(nowVisible[11]);
		notesButton.setTouchable(touchables[11]);
		notebookActor.setVisible(nowVisible[12]);
		notebookActor.setTouchable(touchables[12]);
		// notebookActor and pageCornerActor both follow entry 12. When that entry is set, the notebook is
		// refreshed and both slots are animated.
		pageCornerActor.setVisible(nowVisible[12]);
		pageCornerActor.setTouchable(touchables[12]);
		if (nowVisible[12]) {
			this.refreshNotebook();
			Effects.animate(notebookActor);
			Effects.animate(pageCornerActor);
		}
	}

	private void loadAvatars() {
		// The list is filled and shuffled only when empty, so later calls reuse the same order and
		// each slate keeps its picture.
		if (data.getTrickCards() == null)
			data.setTrickCards(new ArrayList<String>());
		if (data.getTrickCards().size() == 0) {
			data.getTrickCards().add("data/marc/avatar_01_MD.png");
			data.getTrickCards().add("data/marc/avatar_02_ME.png");
			data.getTrickCards().add("data/marc/avatar_03_ME.png");
			data.getTrickCards().add("data/marc/avatar_04_ME.png");
			data.getTrickCards().add("data/marc/avatar_05_MD.png");
			data.getTrickCards().add("data/marc/avatar_06_ME.png");
			Collections.shuffle(data.getTrickCards());
		}
		ButiModelInstance pissarra;
		TextureAttribute attr;
		pissarra = (ButiModelInstance) namedInstances.get("pissarra1");
		// Only the first three shuffled paths are used, on slates 1, 2 and 4. Each texture must
		// already be loaded in the asset manager.
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(0), Texture.class));
		pissarra.materials.get(1).set(attr);
		pissarra = (ButiModelInstance) namedInstances.get("pissarra2");
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(1), Texture.class));
		pissarra.materials.get(1).set(attr);
		pissarra = (ButiModelInstance) namedInstances.get("pissarra4");
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(2), Texture.class));
		pissarra.materials.get(1).set(attr);
	}

	/**
	 * A butifarra game counts only towards butifarra totals. Otherwise a hand with no call at all
	 * counts as normal, or else at most one of sant vicens, recontrada or contrada is counted, in that
	 * order of precedence. For example, a game flagged both contrada and recontrada counts as
	 * recontrada only.
	 */
	private void updateStats() {
		// stats
		if (data.getPartida().darreraEsBarrat()) {
			stats.mansButiJug++;
			if (data.getPartida().darreraGuanyada())
				stats.mansButiGua++;
		} else {
			if (data.getPartida().darreraSenseCanto()) {
				stats.mansNormJug++;
				if (data.getPartida().darreraGuanyada())
					stats.mansNormGua++;
			}
			if (data.getPartida().darreraTeCantSi() && !data.getPartida().darreraTeReContra() && !data.getPartida().darreraTeSantvicen()) {
				stats.mansContJug++;
				if (data.getPartida().darreraGuanyada())
					stats.mansContGua++;
			} else if (data.getPartida().darreraTeReContra() && !data.getPartida().darreraTeSantvicen()) {
				stats.mansRecoJug++;
				if (data.getPartida().darreraGuanyada())
					stats.mansRecoGua++;
			} else if (data.getPartida().darreraTeSantvicen()) {
				stats.mansSantJug++;
				if (data.getPartida().darreraGuanyada())
					stats.mansSantGua++;
			}
		}
	}

    /*
     * Runs the table screen of a four-seat card game as a step-by-step state machine over a shared
     * PartidaScreenDades object. actualitzaEstat reads the current Estat, does one step of a hand, and
     * writes the next Estat back into data. The steps are creating the Partida, dealing, choosing
     * trump, the three doubling rounds, playing and collecting tricks, and scoring. Seats are numbered
     * 1 to 4, seat 3 is the human, and seats 1 and 3 form the human's team; the Partida makes the game
     * decisions while this class moves widgets, colours mini slates and updates statistics. Many
     * states take two calls: the first starts a visual step and sets finalRound, and a later one makes
     * the transition once isFinalRound() reports true.
     */

    /**
     * Decideix el proper estat del gestor d'estats segons l'estat actual i la
     * lògica del joc.
     */
    private void actualitzaEstat() {
        // The cases are Estat ordinals, so they follow the declaration order of the Estat
        // constants, and adding or reordering a constant shifts every case after it. The usual
        // pattern is a first call, while isFinalRound() is false, that starts the step and
        // sets finalRound to true. A later call, with isFinalRound() true, then picks the
        // next state and resets finalRound to false.
        switch (data.getState().ordinal()) {
            case 0:
                // A Partida is created, and playedCount incremented, only when none exists. Case
                // 27 nulls it before returning here, so a new match is counted, while an existing
                // Partida is kept and not counted again.
                if (data.getPartida() == null) {
                    data.setPartida(new Partida(config.sizeIndex));
                    stats.parJug++;
                }
                data.setState(Estat.NOVA_MA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 1:
                // Starts a fresh hand. The Partida deals, per-turn flags and card positions are
                // zeroed, and the won and discarded lists are emptied before layoutDeck runs, so
                // nothing from the previous hand is laid out again.
                data.getPartida().novaMa();
                resetBanderetes();
                resetTurnState();
                Arrays.fill(data.getCardPositions(), 0);

                data.getWonCards().clear();
                data.getDiscardCards().clear();
                layoutDeck();

                addElapsedTime(GameConfig.delayStart);

                data.setState(Estat.REPARTIR);
                data.setFinalRound(false);
                return;

            case 2:
                // First phase: touches on notesButton are blocked while dealing. The Partida picks
                // the dealer and the round's points, stored as bidIndex, and the dealer's slate is
                // coloured with attrTrumfoBot unless the dealer is seat 3. After the first round
                // the dealer's wood is also marked.
                if (!data.isFinalRound()) {
                    notesButton.setTouchable(Touchable.disabled);
                    data.getPartida().calculaQuiReparteix();
                    data.setBidIndex(data.getPartida().calculaPuntsRonda());
                    resetRound();

                    // El jugador humà (3) no té mini pissarra
                    if (data.getPartida().quiReparteix != 3)
                        setMiniPissarraColor(data.getPartida().quiReparteix, attrTrumfoBot, 6);
                    if (!data.getPartida().esPrimeraRonda())
                        setWoodColor(0, data.getPartida().quiReparteix);

                    data.setFinalRound(true);
                    return;
                } else if (data.getBidHistory().size() != 0) {
                    repartir();
                    return;
                }

                // With dealing over, the dealer's mini slate is lowered again, except for seat 3,
                // whose slate was never raised.
                if (data.getPartida().quiReparteix != 3)
                    lowerMinipissarra(data.getPartida().quiReparteix);

                data.setState(Estat.COLOCAR_INICIAL);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 3:
                // First phase lays out the dealt cards; the second asks the Partida who makes
                // trump. In the first round the wood marking goes to that seat rather than to the
                // dealer.
                if (!data.isFinalRound()) {
                    layoutInitialCards();
                    data.setFinalRound(true);
                    return;
                }
                data.getPartida().calculaQuiFaTrumfo();

                if (data.getPartida().esPrimeraRonda())
                    setWoodColor(0, data.getPartida().quiFaTrumfo);

                // For seat 3 all six trump buttons are shown, delegarButton included, and
                // trumpChosen is set true. Case 7 shows the same buttons without delegarButton and
                // with trumpChosen false, which is how the two ways into the human trump state
                // differ.
                if (data.getPartida().quiFaTrumfo == 3) {
                    // El jugador humà fa trumfo
                    resetTurnState();
                    oroButton.setVisible(true);
                    copaButton.setVisible(true);
                    espasaButton.setVisible(true);
                    bastoButton.setVisible(true);
                    butiButton.setVisible(true);
                    delegarButton.setVisible(true);
                    data.setTrumpChosen(true);
                    data.setState(Estat.HUMA_FER_TRUMFO);
                } else {
                    data.setState(Estat.BOT_FER_TRUMFO);
                }

                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 4:
                // handleHumaFerTrumfo returns false until the human has picked, so this state
                // repeats on each call until then. On true, the trump buttons are hidden and
                // trumpChosen and the flag are cleared.
                if (handleHumaFerTrumfo()) {
                    if (data.getPartida().teCantPendent())
                        lowerMinipissarra(data.getPartida().quiFaTrumfo);

                    oroButton.setVisible(false);
                    copaButton.setVisible(false);
                    espasaButton.setVisible(false);
                    bastoButton.setVisible(false);
                    butiButton.setVisible(false);
                    delegarButton.setVisible(false);
                    data.setTrumpChosen(false);
                    updateFlag(false);

                    // baixaMsx runs and bothPassed is set in two cases: the human made trump
                    // with no pending cant, or seat 1 made it with a pending cant. bothPassed is
                    // later read in cases 8, 19 and 22.
                    if ((data.getPartida().quiFaTrumfo == 3 && !data.getPartida().teCantPendent()) || (data.getPartida().quiFaTrumfo == 1 && data.getPartida().teCantPendent())) {
                        baixaMsx();
                        data.setBothPassed(true);
                    }

                    addElapsedTime(GameConfig.delayContra);
                    data.setState(Estat.CONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 5:
                // Bot trump maker. The first phase colours its slate with attrTrumfoBotDelega and
                // adds the trump delay. The second has three outcomes: potCantar() hands the
                // choice to the human, teCantPendent() hands it to the partner bot, and otherwise
                // bidding moves on to contra.
                if (!data.isFinalRound()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, attrTrumfoBotDelega, 7);

                    addElapsedTime(GameConfig.delayTrumfo);
                    data.setFinalRound(true);
                    return;
                } else if (data.getPartida().potCantar()) {
                    lowerMinipissarra(data.getPartida().quiFaTrumfo);
                    data.setState(Estat.BOT_FER_TRUMFO_DELEGA_A_HUMA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    lowerMinipissarra(data.getPartida().quiFaTrumfo);

                    if (data.getPartida().teCantPendent()) {
                        data.setState(Estat.BOT_FER_TRUMFO_DELEGA_A_BOT);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        return;
                    }

                    // When isDealer() is true no transition happens, so the state stays the same
                    // and this branch runs again on the next call.
                    if (!data.isDealer()) {
                        updateFlag(false);
                        addElapsedTime(GameConfig.delayTrumfo);
                        data.setState(Estat.CONTRAR);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    }
                }
                return;

            case 6:
                // Trump delegated to a bot. The maker's slate is recoloured with ambientTexture,
                // and after the wait it is lowered and bidding moves to contra.
                if (!data.isFinalRound()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, ambientTexture, 8);
                    addElapsedTime(GameConfig.delayTrumfo);

                    data.setFinalRound(true);
                    return;
                }
                lowerMinipissarra(data.getPartida().quiFaTrumfo);

                // Same isDealer() guard as in case 5: while it is true, this call leaves the state
                // unchanged.
                if (!data.isDealer()) {
                    updateFlag(false);
                    addElapsedTime(GameConfig.delayTrumfo);
                    data.setState(Estat.CONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 7:
                // First phase recolours the maker's slate with ambientTexture; the second sends
                // the human back to the trump-choice state with trumpChosen false.
                if (!data.isFinalRound()) {
                    setMiniPissarraColor(data.getPartida().quiFaTrumfo, ambientTexture, 8);
                    data.setFinalRound(true);
                    return;
                }
                // El jugador humà fa trumfo, però ja no pot delegar
                resetTurnState();
                oroButton.setVisible(true);
                copaButton.setVisible(true);
                espasaButton.setVisible(true);
                bastoButton.setVisible(true);

                butiButton.setVisible(true);
                delegarButton.setVisible(false);
                data.setTrumpChosen(false);

                data.setState(Estat.HUMA_FER_TRUMFO);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 8:
                // First phase of the contra round calls pujaMsx when case 4 recorded
                // bothPassed, then clears the flag so the reset happens once.
                if (!data.isFinalRound()) {
                    if (data.isBothPassed()) {
                        pujaMsx();
                        data.setBothPassed(false);
                    }
                    data.setFinalRound(true);
                    return;
                }
                // cardsFaceDown is indexed from 0 while seats are numbered from 1, so slot idx
                // lowers the slate of seat idx + 1. For example, a true cardsFaceDown[2] lowers
                // seat 3's slate.
                for (int idx = 0; idx < 4; idx++) {
                    if (data.getCardsFaceDown()[idx]) {
                        lowerMinipissarra(idx + 1);
                    }
                }

                // After calculaTrumfo, cantA is used as a seat number, with 0 meaning no bot
                // contra. A nonzero value is shown with attrContrada on that seat whichever team
                // made trump. With cantA 0, seats 1 or 3 go straight to play, while seats 2 or 4
                // offer the human the contra buttons.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaTrumfo();
                        if (data.getPartida().cantA != 0) {
                            setMiniPissarraColor(data.getPartida().cantA, attrContrada, 9);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.CONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaTrumfo();
                        if (data.getPartida().cantA != 0) {
                            setMiniPissarraColor(data.getPartida().cantA, attrContrada, 9);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.CONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            resetTurnState();
                            // Mostra l'opció de contrar al humà
                            contrarButton.setVisible(true);
                            noButton.setVisible(true);
                            data.setState(Estat.CONTRAR_HUMA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    // A trump maker outside 1 to 4 is logged and the application exits.
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 9:
                // handleHumaContrar returns false until the human answers, keeping the state. Then
                // both buttons are hidden, and a nonzero cantA leads to the recontra round;
                // otherwise play starts.
                if (!handleHumaContrar())
                    return;

                contrarButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);

                if (data.getPartida().cantA != 0) {
                    data.setState(Estat.RECONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 10:
                // Lowers the slate of seat cantA raised in case 8, then applies the same cantA
                // test as case 9 to choose recontra or play.
                lowerMinipissarra(data.getPartida().cantA);

                if (data.getPartida().cantA != 0) {
                    data.setState(Estat.RECONTRAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 11:
                // Recontra mirrors contra with the teams swapped. When seats 1 or 3 made trump and
                // calculaCantB leaves cantB 0, the human is offered recontra; for seats 2 or 4 a
                // zero cantB goes straight to play.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaCantB();
                        if (data.getPartida().cantB != 0) {
                            setMiniPissarraColor(data.getPartida().cantB, attrRecontrada, 10);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.RECONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                            return;
                        }
                        resetTurnState();
                        // Mostra l'opció de recontrar al humà
                        recontrarButton.setVisible(true);
                        noButton.setVisible(true);
                        data.setState(Estat.RECONTRAR_HUMA);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaCantB();
                        if (data.getPartida().cantB != 0) {
                            setMiniPissarraColor(data.getPartida().cantB, attrRecontrada, 10);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.RECONTRADA_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 12:
                // Same shape as case 9: it waits on handleHumaReContrar, hides the buttons, and
                // moves to Sant Vicenç when cantB is nonzero.
                if (!handleHumaReContrar())
                    return;

                recontrarButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);

                if (data.getPartida().cantB != 0) {
                    data.setState(Estat.SANTVICENÇ);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 13:
                lowerMinipissarra(data.getPartida().cantB);
                if (data.getPartida().cantB != 0) {
                    data.setState(Estat.SANTVICENÇ);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.NOVA_BASA);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                // continua directament amb el càlcul del Sant Vicenç

            case 14:
                // The Sant Vicenç round follows the contra pattern. cantC comes from calculaCantC,
                // a nonzero value is shown with attrSantvicensBot on that seat, and with cantC 0
                // the human is offered the option only when seats 2 or 4 made trump.
                switch (data.getPartida().quiFaTrumfo) {
                    case 1: // equip del jugador humà
                    case 3:
                        data.getPartida().calculaCantC();
                        if (data.getPartida().cantC != 0) {
                            setMiniPissarraColor(data.getPartida().cantC, attrSantvicensBot, 11);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.SANTVICENÇ_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.NOVA_BASA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    case 2: // equip contrari
                    case 4:
                        data.getPartida().calculaCantC();
                        if (data.getPartida().cantC != 0) {
                            setMiniPissarraColor(data.getPartida().cantC, attrSantvicensBot, 11);
                            addElapsedTime(GameConfig.delayStep);
                            data.setState(Estat.SANTVICENÇ_BOT);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            resetTurnState();
                            // Mostra l'opció de Sant Vicenç al humà
                            santVicencButton.setVisible(true);
                            noButton.setVisible(true);

                            data.setState(Estat.SANTVICENÇ_HUMA);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                        return;
                    default:
                        Gdx.app.error("actualitzaEstat", "dades.getPartida().quiFaTrumfo invàlid : "
                                + data.getPartida().quiFaTrumfo);
                        Gdx.app.exit();
                        return;
                }

            case 15:
                // Waits on handleHumaSantVicenc, then always moves to play, since no further
                // doubling round follows.
                if (!handleHumaSantVicenc())
                    return;

                santVicencButton.setVisible(false);
                noButton.setVisible(false);
                addElapsedTime(GameConfig.delayStep);
                data.setState(Estat.NOVA_BASA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 16:
                // Lowers the Sant Vicenç slate of seat cantC before the first trick.
                lowerMinipissarra(data.getPartida().cantC);
                data.setState(Estat.NOVA_BASA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 17:
                // Starts a trick: notesButton becomes touchable, the own and played lists are
                // emptied, and the score delta is set to cameraDistance (35). cardsPlayed takes
                // getIndexMa() before reiniciaMa runs, so the value recorded is the one before the
                // reset.
                notesButton.setTouchable(Touchable.enabled);
                data.getOwnCards().clear();
                data.getPlayedCards().clear();
                data.setScoreDelta(cameraDistance);

                data.setCardsPlayed(data.getPartida().getIndexMa());
                data.getPartida().reiniciaMa();
                data.setState(Estat.QUI_JUGA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 18:
                // While blocked is set this state does nothing; case 26 sets it at the end of a
                // hand.
                if (data.isBlocked()) return;
                if (!data.isFinalRound()) {
                    // First phase. Once more than four cards are down, the tricksWon seat is
                    // darkened with 0, lowered, and the last-card delay applies. Otherwise
                    // darkening uses the current seat, and any seat except 3 gets the attrCarta
                    // slate and the card delay.
                    if (data.getPartida().haJugatMesDeQuatre()) {
                        setBlackColor(data.getTricksWon(), 0);

                        lowerMinipissarra(data.getTricksWon());
                        addElapsedTime(GameConfig.delayLast);

                    } else {
                        setBlackColor(data.getTricksWon(), data.getCardsPlayed());
                        lowerMinipissarra(data.getTricksWon());
                        if (data.getCardsPlayed() != 3) {
                            setMiniPissarraColor(data.getCardsPlayed(), attrCarta, 12);
                            addElapsedTime(GameConfig.delayCard);
                        }
                    }
                    data.setFinalRound(true);
                }

                // Second phase: more than four cards played means the trick is complete and goes
                // to collection.
                if (data.getPartida().haJugatMesDeQuatre()) {
                    data.setState(Estat.RECOLLIR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    return;
                }

                // tricksWon takes the current seat before the seat advances, and the test below
                // uses that old value. For example, cardsPlayed 3 gives tricksWon 3, cardsPlayed
                // 4, and then SELECCIONAR. cardsPlayed 4 gives tricksWon 4, wraps cardsPlayed to
                // 1, and then TIRADA_CONTRARI.
                data.setTricksWon(data.getCardsPlayed());
                // Calculem el següent jugador en sentit horari
                switch (data.getCardsPlayed()) {
                    case 1:
                        data.setCardsPlayed(2);
                        break;
                    case 2:
                        data.setCardsPlayed(3);
                        break;
                    case 3:
                        data.setCardsPlayed(4);
                        break;
                    case 4:
                        data.setCardsPlayed(1);
                        break;
                    // A seat outside 1 to 4 is logged and the application exits; the switch then
                    // falls out to the tricksWon test.
                    default:
                        Gdx.app.error("actualitzaEstat", "proximTornJugador invàlid : " + data.getCardsPlayed());
                        Gdx.app.exit();
                }

                // All five text fields are cleared before entering SELECCIONAR because cases 19,
                // 20, 22 and 23 treat a null field as "not picked yet", and a leftover value would
                // skip their pick handler.
                if (data.getTricksWon() == 3) {
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setTrumpName(null);
                    data.setMessage(null);
                    data.setLastPlay(null);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                } else {
                    data.setState(Estat.TIRADA_CONTRARI);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 19:
                // First phase darkens and lowers seat 2's slate. In the same call handlePilotPick
                // runs while status is null. Once status is set, bothPassed, handOver and
                // roundOver are tested in that order, so bothPassed takes precedence.
                if (!data.isFinalRound()) {
                    setBlackColor(2, 3);
                    lowerMinipissarra(2);

                    data.setFinalRound(true);
                }

                if (data.getStatus() == null) {
                    handlePilotPick();
                }

                if (data.getStatus() != null) {
                    if (data.isBothPassed()) {
                        data.setState(Estat.AMAGAR_AVATAR);
                        data.setFinalRound(false);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    } else {
                        // Both last-trick states disable notesButton first; cases 20 and 21 enable
                        // it again when they finish.
                        if (data.isHandOver()) {
                            data.setState(Estat.ULTIMA_BASA_NOS);
                            data.setFinalRound(false);
                            notesButton.setTouchable(Touchable.disabled);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else if (data.isRoundOver()) {
                            data.setState(Estat.ULTIMA_BASA_ELLS);
                            data.setFinalRound(false);
                            notesButton.setTouchable(Touchable.disabled);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        } else {
                            data.setState(Estat.CONFIRMAR_SELECCIO);
                            data.setFinalRound(false);
                            Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        }
                    }
                }
                return;

            case 20:
                // Cases 20, 21 and 22 share one shape: the pick handler runs while its field is
                // null. On the call that finds the field set, the field and a related flag are
                // cleared and the state returns to SELECCIONAR; here those are lastPlay and
                // handOver.
                if (data.getLastPlay() == null) {
                    liftSeatsFromSideI();
                }

                if (data.getLastPlay() != null) {
                    data.setHandOver(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setLastPlay(null);
                    notesButton.setTouchable(Touchable.enabled);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 21: {
                // Same shape as case 20, keyed on lastPlay, with roundOver cleared instead of
                // handOver.
                if (data.getLastPlay() == null) {
                    liftSeatsFromHand();
                }

                if (data.getLastPlay() != null) {
                    data.setRoundOver(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setLastPlay(null);
                    notesButton.setTouchable(Touchable.enabled);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;
            }

            case 22:
                // Same shape keyed on message; it also clears bothPassed, which was set in case 4.
                if (data.getMessage() == null) {
                    triar();
                }

                if (data.getMessage() != null) {
                    data.setBothPassed(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setMessage(null);
                    data.setState(Estat.SELECCIONAR);
                    data.setFinalRound(false);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 23:
                // handleCardPick runs until trumpName is set. Then playerLabel is compared with
                // it: equal values continue to QUI_JUGA and different ones return to SELECCIONAR.
                // getPlayerLabel() must be non-null at that point, or equals throws
                // NullPointerException.
                if (data.getTrumpName() == null) {
                    handleCardPick();
                }

                if (data.getTrumpName() != null) {
                    if (!data.getPlayerLabel().equals(data.getTrumpName())) {
                        data.setState(Estat.SELECCIONAR);
                    } else {
                        data.setState(Estat.QUI_JUGA);
                    }

                    data.setFinalRound(false);
                    data.setStatus(null);
                    data.setPlayerLabel(null);
                    data.setTrumpName(null);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                return;

            case 24:
                // The opponent plays the card named by repartirCarta(); the second phase hands
                // control back to QUI_JUGA, which advances the seat.
                if (!data.isFinalRound()) {
                    playOpponentCard(data.getPartida().repartirCarta().getNom());
                    data.setFinalRound(true);
                    return;
                }

                data.setState(Estat.QUI_JUGA);
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 25:
                // First phase darkens the tricksWon seat's slate, lowers it unless it is seat 3,
                // and collects the trick. With reducedMotion, userName is set from
                // getNumeroCartes() and animationTime to 150.
                if (!data.isFinalRound()) {
                    setBlackColor(data.getTricksWon(), 0);

                    if (data.getTricksWon() != 3) {
                        lowerMinipissarra(data.getTricksWon());
                    }

                    collectTrick();
                    data.setFinalRound(true);

                    if (config.reducedMotion) {
                        data.setUserName(data.getPartida().getNumeroCartes());
                        data.setAnimationTime(150.0F);
                    }
                    return;
                }

                // Si la mà del jugador humà ja és buida, s'ha acabat la mà
                if (((ArrayList) data.getHand().get(2)).size() == 0) {
                    data.setState(Estat.FINAL_MA);
                    Gdx.graphics.requestRendering();
                } else {
                    data.setState(Estat.NOVA_BASA);
                }
                data.setFinalRound(false);
                Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                return;

            case 26:
                // End of hand, first phase: the Partida moves the round on, stats and the notebook
                // are refreshed, and blocked is set so trick play stays idle. notebookActor and
                // pageCornerActor replace notesButton with an effect.
                if (!data.isFinalRound()) {
                    data.getPartida().passaRonda();
                    updateStats();
                    data.setCurrentPlayer(0);
                    refreshNotebook();
                    data.setBlocked(true);

                    Effects.applyEffect(notebookActor);
                    notebookActor.setVisible(true);
                    Effects.applyEffect(pageCornerActor);
                    pageCornerActor.setVisible(true);
                    notesButton.setVisible(false);

                    if (data.getPartida().esPartidaAcabada()) {
                        // A match counts as won only when team A has more than 100 points; exactly
                        // 100 falls to the loss branch. For example, A 108 and B 92 adds a win and
                        // stores 16 as maxDiffFav, with the date, if larger. A 60 and B 104 stores
                        // 44 against maxDiffCon when larger.
                        if (Partida.puntsEquipA > 100) {
                            GameConfig.audioPlayer.play(winSound, GameConfig.soundVolume);
                            stats.parGua++;
                            int diff = Partida.puntsEquipA - Partida.puntsEquipB;
                            if (diff > stats.maxDiffPuntsFavVal) {
                                stats.maxDiffPuntsFavVal = diff;
                                stats.maxDiffPuntsFavData = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                            }
                        } else {
                            GameConfig.audioPlayer.play(loseSound, GameConfig.soundVolume);
                            int diff = Partida.puntsEquipB - Partida.puntsEquipA;
                            if (diff > stats.maxDiffPuntsConVal) {
                                stats.maxDiffPuntsConVal = diff;
                                stats.maxDiffPuntsConData = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                            }
                        }
                    }
                    // Stats are saved after every scored hand, whether or not the match has ended.
                    configStore.saveStats(stats);
                    data.setFinalRound(true);
                    return;
                }

                // Second phase waits for isRoundFinished(). A finished match shows the new-match
                // and no buttons; otherwise all four seat woods are reset to 0 and a new hand
                // starts.
                if (isRoundFinished()) {
                    notesButton.setTouchable(Touchable.disabled);
                    if (data.getPartida().esPartidaAcabada()) {
                        resetTurnState();
                        // Mostra el botó de nova partida al humà
                        novaPartidaButton.setVisible(true);
                        noButton.setVisible(true);
                        data.setState(Estat.NOVA_PARTIDA);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                        Gdx.graphics.requestRendering();
                    } else {
                        setWoodColor(1, 0);
                        setWoodColor(2, 0);
                        setWoodColor(3, 0);
                        setWoodColor(4, 0);
                        data.setState(Estat.NOVA_MA);
                        Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                    }
                }
                return;

            case 27: {
                // handleHumaReparteixo returns false until the human answers. isCanBid restarts at
                // INICIALITZAR with a null Partida, so case 0 creates and counts a new match.
                // isCanPlay opens StatsScreen once, guarded by dragging, and turns continuous
                // rendering back on.
                if (!handleHumaReparteixo())
                    return;

                novaPartidaButton.setVisible(false);
                noButton.setVisible(false);
                if (data.isCanBid()) {
                    data.setPartida(null);
                    data.setState(Estat.INICIALITZAR);
                    Gdx.app.log("actualitzaEstat", "transició a " + data.getState());
                }
                if (data.isCanPlay() && !dragging) {
                    StatsScreen statsScreen = new StatsScreen(getGame(), "Stats Screen");
                    getGame().setScreen(statsScreen);
                    Gdx.graphics.setContinuousRendering(true);
                    dragging = true;
                }
                return;
            }

            case 28:
                // A state with no work: each call returns without changing anything.
                return;

            default:
                // An ordinal with no case is logged with the state name and the application exits.
                Gdx.app.error("actualitzaEstat", "renderEstat desconegut: " + data.getState());
                Gdx.app.exit();
        }
    }

    /*
     * Game screen that keeps the 3D cards and board pieces as model instances in two name-keyed maps
     * and moves them by giving each one a new target position. It loads the cards in one of three
     * model variants, and it highlights board pieces by recoloring their materials. A paginated text
     * page is drawn into an offscreen frame buffer and shown on a button. Shared state lives in data
     * (dealer, blocked, pending-animation and face-down flags), and config is saved through
     * configStore. atlas, spriteBatch, llibretaSprite and notebookActor must be set before
     * refreshNotebook runs, and namedInstances must already hold the "pissarraN", "minipissarraN" and
     * "banderetaN" keys that the helpers look up.
     */

    // ================================================================
    //  llibreta
    // ================================================================
    /**
     * Lines the notebook holds: the match summary, then, once the match is over, the blank line and
     * the end message that refreshNotebook adds after it.
     */
    private int notebookLines() {
        return data.getPartida().nombreLinies() + (data.getPartida().esPartidaAcabada() ? 2 : 0);
    }

    private void refreshNotebook() {
        // aux collects the page body, and buttonNameBuilder collects the header, the chosen page
        // of that body, the padding and the footer.
        final StringBuilder aux = new StringBuilder();
        buttonNameBuilder.delete(0, buttonNameBuilder.length());

        buttonNameBuilder.append(labelMa);
        buttonNameBuilder.append(hintText);
        buttonNameBuilder.append(botName);
        buttonNameBuilder.append("\n");

        buttonNameBuilder.append("----------------------------");
        buttonNameBuilder.append("\n");

        // The body is the match summary. When the match is over, a blank line and one of two end
        // messages are added after it.
        aux.append(data.getPartida().resumPartida());

        if (data.getPartida().esPartidaAcabada()) {
            if (Partida.puntsEquipA > 100) {
                aux.append(" \n");
                aux.append(bonusText);
            } else {
                aux.append(" \n");
                aux.append(alternateText);
            }
        }

        int nombreLinies = notebookLines();

        // 14 lines per page
        if (nombreLinies > 14) {

            int pagina;

            // A current player of 0 selects the last page. For example, 30 lines gives (30 + 13) /
            // 14 = 3, so page 3 starts at element 28. Any other value is used directly as the page
            // number.
            final int pagines = (nombreLinies + 13) / 14;
            if (data.getCurrentPlayer() == 0) {
                pagina = pagines;
            } else {
                pagina = data.getCurrentPlayer();
            }

            final int inici = (pagina - 1) * 14;

            // Splits on CRLF, CR or LF, so summaries with any line-ending style are indexed line
            // by line.
            final String[] elements = aux.toString().split("\r\n|\r|\n");

            int i = inici;

            int a = 0;
            // Copies at most 14 lines from the page start and stops early if the body runs out.
            while (i < elements.length && a < 14) {
                buttonNameBuilder.append(elements[i]);
                buttonNameBuilder.append("\n");
                a++;
                i++;
            }

            // Pads until a reaches 15, so every page has the same number of rows and the footer
            // always sits at the same height. A full page of 14 copied lines gets one padding row.
            while (a <= 14) {
                buttonNameBuilder.append(" \n");
                a++;
            }

            // Footer "page / total", where total is the last page, as chosen above.
            buttonNameBuilder.append(String.format("%d / %d\n", pagina, pagines));

        } else {
            buttonNameBuilder.append(aux);

            // A short body is padded up to 15 rows. For example, 10 lines gets 5 blank rows before
            // the "1 / 1" footer.
            while (nombreLinies <= 14) {
                buttonNameBuilder.append(" \n");
                nombreLinies++;
            }

            buttonNameBuilder.append("1 / 1\n");
        }

        // The page is redrawn into the frame buffer and the resulting region is put on notebookActor.
        backRegion = renderNotebook(buttonNameBuilder.toString());
        notebookActor.setRegion(backRegion, true);
    }

    private TextureRegion renderNotebook(String acum) {
        // The buffer is created once, in RGB565 with no depth buffer. The region is flipped
        // vertically because frame buffer textures are stored upside down relative to SpriteBatch
        // coordinates.
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, atlas.findRegion("llibreta").getRegionWidth(), atlas.findRegion("llibreta").getRegionHeight(), false);
            backgroundRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
            backgroundRegion.flip(false, true);
        }
        frameBuffer.begin();
        // Switches the batch projection to buffer pixels so the notebook background and text map
        // one-to-one onto the buffer.
        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        spriteBatch.begin();

        llibretaSprite.draw(spriteBatch);
        AssetLoader.font20.setColor(Color.BLUE);

        // Text starts 20 pixels below the top of the page and is centered across the buffer width.
        AssetLoader.font20.draw(spriteBatch, acum, 0, atlas.findRegion("llibreta").getRegionHeight() -20, frameBuffer.getWidth(), Align.center, primera);

        spriteBatch.end();
        frameBuffer.end();

        // Restores the screen-sized projection. Any later draws with spriteBatch would otherwise
        // be scaled to the buffer size.
        spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The same region object is returned on every call. Only the buffer contents change, so
        // whatever holds the region shows the new page.
        return backgroundRegion;
    }

    // ================================================================
    //  MEMBRES CADA PISSARRA
    // ================================================================
    private void lowerMinipissarra(int nombre) {
        // Numbers 0 and 3 are ignored, and any other number uses index nombre - 1 in cardsFaceDown
        // and handScores. The piece only moves while its flag is set: it is lowered 6 units in z,
        // the dealer is marked, and the flag and score are cleared, so repeating the call does
        // nothing.
        if (nombre != 0 && nombre != 3) {
            if (data.getCardsFaceDown()[nombre - 1]) {
                ButiModelInstance temp = (ButiModelInstance) namedInstances.get("minipissarra" + nombre);
                temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() - 6, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.minipissarraSpeed);
                data.setDealer(true);
                data.getCardsFaceDown()[nombre - 1] = false;
                data.getScores()[nombre -1] = 0;
            }
        }
    }

    /**
     * Sets Y to 300 on all four flags and calls update() right away, so they jump into place
     * without an animation target.
     */
    private void resetBanderetes() {
        ((ButiModelInstance) namedInstances.get("bandereta1")).dataHolder.setY(300);
        ((ButiModelInstance) namedInstances.get("bandereta1")).update();
        ((ButiModelInstance) namedInstances.get("bandereta2")).dataHolder.setY(300);
        ((ButiModelInstance) namedInstances.get("bandereta2")).update();
        ((ButiModelInstance) namedInstances.get("bandereta3")).dataHolder.setY(300);
        ((ButiModelInstance) namedInstances.get("bandereta3")).update();
        ((ButiModelInstance) namedInstances.get("bandereta4")).dataHolder.setY(300);
        ((ButiModelInstance) namedInstances.get("bandereta4")).update();
    }

    /**
     * Raises every card named in entry 2 of getCardPlayers() by 25 units in z, at cardSpeed / 1.5,
     * which is two thirds of the normal card speed.
     */
    private void liftCards() {
        final ListIterator le_iterator = ((ArrayList) data.getHand().get(2)).listIterator();

        while (le_iterator.hasNext()) {
            final String ma = (String) le_iterator.next();
            ButiModelInstance temp = (ButiModelInstance) cardInstances.get(ma);
            temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() + 25, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.cardSpeed / 1.5f);
        }
    }

    /**
     * Raises pissarra3 and bandereta3 together by 25 units in z, marks the dealer and plays the
     * avatar sound. baixaMsx applies the opposite offset.
     */
    private void pujaMsx() {
        ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra3");
        temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() + 25, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.pissarraSpeed);
        temp = (ButiModelInstance) namedInstances.get("bandereta3");
        temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() + 25, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.pissarraSpeed);
        data.setDealer(true);
        GameConfig.soundPlayer.play(avatarSound, GameConfig.soundVolume);
    }

    /**
     * Mirrors pujaMsx with -25 in z, so a raise followed by a lower brings both pieces back to the
     * z they started from.
     */
    private void baixaMsx() {
        ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra3");
        temp = (ButiModelInstance) namedInstances.get("pissarra3");
        temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() - 25, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.pissarraSpeed);
        temp = (ButiModelInstance) namedInstances.get("bandereta3");
        temp.setTarget(temp.dataHolder.getX(), temp.dataHolder.getY(), temp.dataHolder.getZ() - 25, temp.dataHolder.getRotationX(), temp.dataHolder.getRotationY(), temp.dataHolder.getRotationZ(), GameConfig.pissarraSpeed);
        data.setDealer(true);
        GameConfig.soundPlayer.play(avatarSound, GameConfig.soundVolume);
    }

    /**
     * config.userName is used as a local file path. When that file exists, a new Texture is
     * created from it. Otherwise the name is cleared and the bundled human avatar from the asset
     * store is used.
     */
    private void loadAvatar() {
        if (config.userName != null && !config.userName.equals("")) {
            final FileHandle file = Gdx.files.local(config.userName);

            if (file.exists() && !config.userName.equals("")) {
                avatarTexture =  new Texture(file);
            } else {
                if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    // The name is cleared to an empty string on iOS and to null on other
                    // platforms. The outer check treats both as "no avatar".
                    config.userName = "";
                    config.versionName = "";
                } else {
                    config.userName = null;
                    config.versionName = null;
                }
                // The cleared name is saved, so later runs skip the missing file.
                configStore.saveConfig(config);

                avatarTexture =   getAssets().get("data/marc/avatar_huma.png", Texture.class);
            }
        } else {
            avatarTexture =   getAssets().get("data/marc/avatar_huma.png", Texture.class);
        }
    }
    /**
     * Loads every card model from the asset store and places it at (0, -100, 0), rotated -90 about
     * X and Z, then calls update() so the pose applies before the first frame. The v2 and v3
     * loaders use the same pose.
     */
    private void carrega_cartes() {
        final ListIterator le_iterator = GameConfig.cardNames.listIterator();

        while (le_iterator.hasNext()) {
            String nom_carta = (String) le_iterator.next();

            Model model = getAssets().get(modelPath + nom_carta + ".g3db", Model.class);
            cardInstances.put(nom_carta, new ButiModelInstance(model, nom_carta));
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setX(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setY(-100);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setZ(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationX(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationY(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationZ(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).update();
        }
    }
    private void carrega_cartes_v2() {
        backgroundTexture = new Texture(Gdx.files.internal(texturePath), true);
        // The texture is created with mipmaps, using a mipmapped minifying filter and a Nearest
        // magnifying filter. If GL reports an error right after this call, both filters fall back
        // to Nearest.
        backgroundTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);
        final int error = Gdx.gl.glGetError();
        if (error != GL20.GL_NO_ERROR) {
            Gdx.app.error("carrega_cartes_v2", "glError: " + error);
            IntBuffer maxTextureSize = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxTextureSize);
            Gdx.app.error("carrega_cartes_v2", "GL20.GL_MAX_TEXTURE_SIZE: " + maxTextureSize.get(0));
            Gdx.app.error("carrega_cartes_v2", "Aplicant TextureFilter.Nearest");
            backgroundTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        baseTextureAttr = TextureAttribute.createDiffuse(backgroundTexture);

        final ListIterator le_iterator = GameConfig.cardNames.listIterator();

        while (le_iterator.hasNext()) {
            String nom_carta = (String) le_iterator.next();

            Model model = getAssets().get(modelPath + nom_carta + "_v2.g3db", Model.class);
            // Materials whose id contains "vers" get the atlas texture. This happens on the shared
            // Model before the instance is built, so the new instance starts with the texture.
            for (int n = 0; n < model.materials.size; n++) {
                if (model.materials.get(n).id.contains("vers")) {
                    model.materials.get(n).set(baseTextureAttr);
                }
            }
            cardInstances.put(nom_carta, new ButiModelInstance(model, nom_carta));
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setX(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setY(-100);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setZ(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationX(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationY(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationZ(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).update();
        }
    }

    private void carrega_cartes_v3() {
        // Same flow as v2, but with its own atlas file and "_v3" models.
        backgroundTexture = new Texture(Gdx.files.internal("data/cartes/barallaAtlas_v3.png"), true);
        backgroundTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);
        final int error = Gdx.gl.glGetError();
        if (error != GL20.GL_NO_ERROR) {
            Gdx.app.error("carrega_cartes_v3", "glError: " + error);
            IntBuffer maxTextureSize = BufferUtils.newIntBuffer(16);
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxTextureSize);
            Gdx.app.error("carrega_cartes_v3", "GL20.GL_MAX_TEXTURE_SIZE: " + maxTextureSize.get(0));
            Gdx.app.error("carrega_cartes_v3", "Aplicant TextureFilter.Nearest");
            backgroundTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }

        baseTextureAttr = TextureAttribute.createDiffuse(backgroundTexture);

        final ListIterator le_iterator = GameConfig.cardNames.listIterator();

        while (le_iterator.hasNext()) {
            final String nom_carta = (String) le_iterator.next();

            Model model = getAssets().get("data/cartes/" + nom_carta + "_v3.g3db", Model.class);
            // In each v3 model, materials whose id contains "Anvers" and the one named exactly
            // "Revers" get the atlas texture. The material named "Mat" is tinted dark gray
            // instead.
            for (int n = 0; n < model.materials.size; n++) {
                if (model.materials.get(n).id.contains("Anvers")) {
                    model.materials.get(n).set(baseTextureAttr);
                }
                if (model.materials.get(n).id.equals("Mat")) {
                    model.materials.get(n).set(ColorAttribute.createDiffuse(Color.DARK_GRAY));
                }
                if (model.materials.get(n).id.equals("Revers")) {
                    model.materials.get(n).set(baseTextureAttr);
                }
            }
            cardInstances.put(nom_carta, new ButiModelInstance(model, nom_carta));
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setX(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setY(-100);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setZ(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationX(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationY(0);
            ((ButiModelInstance) cardInstances.get(nom_carta)).dataHolder.setRotationZ(-90);
            ((ButiModelInstance) cardInstances.get(nom_carta)).update();
        }
    }


    private boolean hideNotebook() {
        // started is set on every call. The rest runs only while an animation is pending: input is
        // unblocked, notebookActor and pageCornerActor are hidden with their effects reset, and notesButton
        // is shown.
        data.setStarted(true);
        if (data.isPendingAnimation()) {
            Gdx.app.log("amagaLlibreta", "llibreta clickada");
            data.setBlocked(false);
            notebookActor.setVisible(false);
            Effects.resetEffects(notebookActor);
            pageCornerActor.setVisible(false);
            Effects.resetEffects(pageCornerActor);
            notesButton.setVisible(true);
            data.setPendingAnimation(false);
            // Returning true tells the caller this click was consumed by hiding the notebook.
            // false means nothing was pending.
            return true;
        }
        return false;
    }

    /**
     * previous and current are pissarra numbers, where 0 means none. Restoring previous first and
     * then painting current means that when both are 3, the piece ends yellow and the hand number
     * ends as 3.
     */
    private void setWoodColor(int previous, int current) {
        if (previous != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + previous);
            // Each color is changed in place on the instance's Diffuse ColorAttribute, so every
            // material whose id contains "fusta" must carry one for the cast and access to work.
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("fusta"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(colorMarc);
            }
            // Resets the hand number to 0, so if current is 0 the result is "no piece selected".
            data.setHandNumber(0);
        }
        if (current != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + current);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("fusta"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(highlightColor);
            }
            data.setHandNumber(current);
        }
    }

    /**
     * Same pattern as setWoodColor, but for the "negre" materials, with red as the
     * highlight, colorPissarra as the restored color, and data's round in place of the hand number.
     */
    private void setBlackColor(int previous, int current) {
        if (previous != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + previous);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("negre"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(colorPissarra);
            }
            data.setRound(0);
        }
        if (current != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + current);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("negre"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(alertColor);
            }
            // The round becomes the highlighted piece's number, or stays 0 when there is no
            // current piece.
            data.setRound(current);
        }
    }

    /*
     * Sets up and drives one card match drawn in 3D with libGDX. loadAssets loads the card set chosen
     * by GameConfig.formatCartes, places four blackboards, three mini boards and four flags around the
     * table, and stores each by name in namedInstances. The localized label textures and sounds are loaded
     * there too. Player decisions arrive through the handleHuma methods and triar, which read and write
     * the shared PartidaScreenDades in data and forward choices to data.getPartida(). repartir, sacseja
     * and updateInstances cooperate through the dealer flag: the first two raise it when they start
     * animations, and updateInstances clears it once no instance is moving.
     */

    /**
     * Takes everything from the asset manager, which must already have finished loading.
     * AssetManager.get throws for any path that is not loaded, so every model, texture and sound
     * named here must have been queued earlier.
     */
    private void loadAssets()
    {
        // buida els errors de GL pendents
        while (Gdx.gl.glGetError() != GL20.GL_NO_ERROR)
            ;

        // Format 1, 2 or 3 selects the card loader. Any other value logs an error and asks the app
        // to exit. atlas has to be non-null after this switch, because findRegion is called on it
        // right below.
        switch (GameConfig.formatCartes)
        {
            case 1:
                carrega_cartes();
                break;
            case 2:
                carrega_cartes_v2();
                break;
            case 3:
                carrega_cartes_v3();
                break;
            default:
                Gdx.app.error("doneLoading", "FORMAT_CARTES invàlid : " + GameConfig.formatCartes);
                Gdx.app.exit();
                break;
        } // switch format_cartes

        // fons del tapet
        tableRegion = atlas.findRegion("tapete");
        // Sized once to the screen's pixel size at load time, so the table background covers the
        // whole viewport.
        backgroundSprite = new Sprite(tableRegion);
        backgroundSprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Model mPissarra = getAssetManager().get("data/marc/pissarra_albert_v7.g3db", Model.class);

        ButiModelInstance midaPiscina;
        Color c;

        // colors de la pissarra i del marc
        for (int i=0; i<mPissarra.materials.size; i++)
        {
            // Matched by substring of the material id. If several materials match, the last one
            // wins; if none matches, the color field stays null.
            if (mPissarra.materials.get(i).id.contains("negre"))
            {
                c = ((ColorAttribute) mPissarra.materials.get(i).get
                       (ColorAttribute.Diffuse)).color;
                // cpy() detaches the color from the model's material, so later edits to
                // colorPissarra or colorMarc leave the shared Model untouched. The same applies to
                // colorMarc below.
                colorPissarra = c.cpy();
            }

            if (mPissarra.materials.get(i).id.contains("fusta"))
            {
                c = ((ColorAttribute) mPissarra.materials.get(i).get
                       (ColorAttribute.Diffuse)).color;
                colorMarc = c.cpy();
            }
        }

        //
        // pissarres als quatre costats del tapet
        //

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra1");
        // The four boards share height y=70 and sit at (0,-40), (-65,0), (0,55) and (65,0) in x/z,
        // one per side of the table. update() applies the dataHolder position to the instance.
        midaPiscina.dataHolder.setX(00.0f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(-40f);
        midaPiscina.update();
        namedInstances.put("pissarra1", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra2");
        midaPiscina.dataHolder.setX(-65f * 1.00f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(00f);
        midaPiscina.update();
        namedInstances.put("pissarra2", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra3");

        // actualitza textures
        loadAvatar();
        // avatarTexture must be loaded by the preceding loadAvatar() call. Its texture replaces
        // material index 1 of pissarra3 only, so the model needs at least two materials.
        TextureAttribute avClient = new TextureAttribute
            (TextureAttribute.Diffuse, avatarTexture);

        // Only this instance's material is replaced. The other three boards keep the model's
        // original texture.
        midaPiscina.materials.get(1).set(avClient);

        midaPiscina.dataHolder.setX(00.0f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(55f);
        midaPiscina.update();
        namedInstances.put("pissarra3", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra4");
        midaPiscina.dataHolder.setX(65f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(00f);
        midaPiscina.update();
        namedInstances.put("pissarra4", midaPiscina);

        loadAvatars();

        // Uses the first two characters of the language code, upper-cased; for example "ca_ES"
        // gives "CA", and the first label becomes "data/marc/text_jugo_CA.png". A code shorter
        // than two characters makes substring throw.
        String lang = GameConfig.idioma.getCodi().substring(0, 2).toUpperCase();

        // omplir les etiquetes 

        stb.delete(0, stb.length());
        // Every label below follows the same pattern, "data/marc/text_" + name + "_" + lang +
        // ".png", so each language needs a full set of these files.
        stb.append("data/marc/text_jugo_");
        stb.append(lang);
        stb.append(".png");
        texJugo = getAssetManager().get(stb.toString(), Texture.class);
        // Each Texture is wrapped in a Diffuse TextureAttribute so it can later be set on a board
        // material, as done with avClient above.
        attrCarta = 
            new TextureAttribute(TextureAttribute.Diffuse, texJugo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_faig_trumfo_");
        stb.append(lang);
        stb.append(".png");
        texFaigTrumfo = getAssetManager().get(stb.toString(), Texture.class);
        attrTrumfoBotDelega = new TextureAttribute(TextureAttribute.Diffuse, texFaigTrumfo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_delego_");
        stb.append(lang);
        stb.append(".png");
        texDelego = getAssetManager().get(stb.toString(), Texture.class);
        ambientTexture = new TextureAttribute(TextureAttribute.Diffuse, texDelego);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_contro_");
        stb.append(lang);
        stb.append(".png");
        texContro = getAssetManager().get(stb.toString(), Texture.class);
        attrContrada = new TextureAttribute(TextureAttribute.Diffuse, texContro);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_recontro_");
        stb.append(lang);
        stb.append(".png");
        texRecontro = getAssetManager().get(stb.toString(), Texture.class);
        attrRecontrada = new TextureAttribute(TextureAttribute.Diffuse, texRecontro);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_sant_vicenc_");
        stb.append(lang);
        stb.append(".png");
        texSantvicens = getAssetManager().get(stb.toString(), Texture.class);
        // The sant vicenc label is stored in attrSantvicensBot, not in a field of its own.
        attrSantvicensBot = new TextureAttribute(TextureAttribute.Diffuse, texSantvicens);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_reparteixo_");
        stb.append(lang);
        stb.append(".png");
        texReparteixo = getAssetManager().get(stb.toString(), Texture.class);
        attrTrumfoBot = new TextureAttribute(TextureAttribute.Diffuse, texReparteixo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_oros_");
        stb.append(lang);
        stb.append(".png");
        texOros = getAssetManager().get(stb.toString(), Texture.class);
        oroAttribute = new TextureAttribute(TextureAttribute.Diffuse, texOros);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_copes_");
        stb.append(lang);
        stb.append(".png");
        texCopes = getAssetManager().get(stb.toString(), Texture.class);
        copaAttribute = new TextureAttribute(TextureAttribute.Diffuse, texCopes);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_espases_");
        stb.append(lang);
        stb.append(".png");
        texEspases = getAssetManager().get(stb.toString(), Texture.class);
        espasaAttribute = new TextureAttribute(TextureAttribute.Diffuse, texEspases);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_bastos_");
        stb.append(lang);
        stb.append(".png");
        texBastos = getAssetManager().get(stb.toString(), Texture.class);
        bastoAttribute = new TextureAttribute(TextureAttribute.Diffuse, texBastos);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_botifarra_");
        stb.append(lang);
        stb.append(".png");
        texBotifarra = getAssetManager().get(stb.toString(), Texture.class);
        // The botifarra label is stored in butiAttribute.
        butiAttribute = new TextureAttribute(TextureAttribute.Diffuse, texBotifarra);


        // minipissarres
        Model mMiniPiscina = getAssetManager().get("data/marc/minipissarra_albert.g3db", 
                                     Model.class);

        // Only three mini boards exist, with no minipissarra3 on the avatar's side. Each sits at
        // y=69, one unit below its board's height of 70, with x and z offset slightly from that
        // board.
        midaPiscina = new ButiModelInstance(mMiniPiscina, "minipissarra1");
        midaPiscina.dataHolder.setX(00.0f);
        midaPiscina.dataHolder.setY(69.0f);
        midaPiscina.dataHolder.setZ(-46.0f);
        midaPiscina.update();
        namedInstances.put("minipissarra1", midaPiscina);

        midaPiscina = new ButiModelInstance(mMiniPiscina, "minipissarra2");
        midaPiscina.dataHolder.setX(-65.6f * 1.00f);
        midaPiscina.dataHolder.setY(69.0f);
        midaPiscina.dataHolder.setZ(-06.0f);
        midaPiscina.update();
        namedInstances.put("minipissarra2", midaPiscina);

        midaPiscina = new ButiModelInstance(mMiniPiscina, "minipissarra4");
        midaPiscina.dataHolder.setX(65.6f * 1.00f);
        midaPiscina.dataHolder.setY(69.0f);
        midaPiscina.dataHolder.setZ(-06.0f);
        midaPiscina.update();
        namedInstances.put("minipissarra4", midaPiscina);

        // banderetes

        Model mBandereta = getAssetManager().get("data/marc/bandereta_esq_v2.g3db", 
                                   Model.class);

        // Flags start at y=300, far above the boards at y=70. Flags 1, 3 and 4 use the left-hand
        // model, matching the x/z of pissarra1, 3 and 4.
        ButiModelInstance midaBandereta1 = 
            new ButiModelInstance(mBandereta, "bandereta1");
        midaBandereta1.dataHolder.setX(0.0f);
        midaBandereta1.dataHolder.setY(300.0f);
        midaBandereta1.dataHolder.setZ(-40f);
        midaBandereta1.update();
        namedInstances.put("bandereta1", midaBandereta1);

        ButiModelInstance midaBandereta3 = 
            new ButiModelInstance(mBandereta, "bandereta3");
        midaBandereta3.dataHolder.setX(00.0f);
        midaBandereta3.dataHolder.setY(300.0f);
        midaBandereta3.dataHolder.setZ(55f);
        midaBandereta3.update();
        namedInstances.put("bandereta3", midaBandereta3);

        ButiModelInstance midaBandereta4 = new ButiModelInstance(mBandereta, "bandereta4");
        midaBandereta4.dataHolder.setX(65f);
        midaBandereta4.dataHolder.setY(300.0f);
        midaBandereta4.dataHolder.setZ(00f);
        midaBandereta4.update();
        namedInstances.put("bandereta4", midaBandereta4);


        Model mBandereta2 = getAssetManager().get("data/marc/bandereta_dre_v2.g3db", 
                                    Model.class);

        // Flag 2, on the x=-65 side, uses the right-hand model instead.
        ButiModelInstance midaBandereta2 = new ButiModelInstance(mBandereta2, "bandereta2");
        midaBandereta2.dataHolder.setX(-65f);
        midaBandereta2.dataHolder.setY(300.0f);
        midaBandereta2.dataHolder.setZ(0f);
        midaBandereta2.update();
        namedInstances.put("bandereta2", midaBandereta2);

        // sons
        errorSound = getAssetManager().get("data/so/so_error.mp3", Sound.class);
        cardSound1 = getAssetManager().get("data/so/carta_tirar1.mp3", Sound.class);
        cardSound2 = getAssetManager().get("data/so/carta_tirar2.mp3", Sound.class);
        winSound = getAssetManager().get("data/so/partida_guanyada.mp3", Sound.class);
        loseSound = getAssetManager().get("data/so/partida_perduda.mp3", Sound.class);
        clickSound = 
            getAssetManager().get("data/so/desplegar_ultima_basa.mp3", Sound.class);
        avatarSound = getAssetManager().get("data/so/pujar_avatar.mp3", Sound.class);
        dealSound = getAssetManager().get("data/so/baralla_repartir.mp3", Sound.class);
        foldTrickSound = getAssetManager().get("data/so/plegar_basa.mp3", Sound.class);

        // Logged only when the method reaches its end; an exception from AssetManager.get ends it
        // early.
        Gdx.app.log("doneLoading", "fi càrrega assets");
    } // loadAssets

    /**
     * Shakes the instance stored under obj in cardInstances. Its position is jittered in x and z around
     * the dataHolder position, then the last target is set back to that exact position. Height and
     * rotation are left unchanged, each step uses GameConfig.tempsAnimacio, and an error sound
     * plays.
     */
    private void sacseja(String obj)
    {
        ButiModelInstance inst = (ButiModelInstance) cardInstances.get(obj);
        float dx, dz;

        // MathUtils.random(8) returns an integer from 0 to 8 inclusive, so dx and dz start in
        // -4..4.
        dx = (float) MathUtils.random(8) - 4f;
        dz = (float) MathUtils.random(8) - 4f;

        inst.setTarget(inst.dataHolder.getX() + dx,
                       inst.dataHolder.getY(),
                       inst.dataHolder.getZ() + dz,
                       inst.dataHolder.getRotX(), 
                       inst.dataHolder.getRotY(),
                       inst.dataHolder.getRotZ(), GameConfig.tempsAnimacio);

        for (int i=0; i<3; i++)
        {
            // Each pass moves the offset back toward zero by 0..4 and may overshoot. For example
            // dx=3 can become 3-2=1, then 1-4=-3, then -3+1=-2.
            dx += (dx >= 0) ? -MathUtils.random(4) : MathUtils.random(4);
            dz += (dz >= 0) ? -MathUtils.random(4) : MathUtils.random(4);

            inst.setTarget(inst.dataHolder.getX() + dx,
                           inst.dataHolder.getY(),
                           inst.dataHolder.getZ() + dz,
                           inst.dataHolder.getRotX(),
                           inst.dataHolder.getRotY(),
                           inst.dataHolder.getRotZ(),
                           GameConfig.tempsAnimacio);
        }

        // This last target is the unoffset position, so the shake ends where it began, as long as
        // dataHolder still holds that spot.
        inst.setTarget(inst.dataHolder.getX(),
                       inst.dataHolder.getY(),
                       inst.dataHolder.getZ(),
                       inst.dataHolder.getRotX(), 
                       inst.dataHolder.getRotY(),
                       inst.dataHolder.getRotZ(), GameConfig.tempsAnimacio);

        // Raising the dealer flag marks an animation in progress. updateInstances clears it once no
        // instance in either map is moving.
        data.setDealer(true);

        // so d'error
        GameConfig.soundPlayer.play(errorSound, GameConfig.volume);
    } // sacseja

    /**
     * Returns false and changes nothing while blocked is set. Otherwise it sets started and checks
     * paused (contrar) before canPlay (no), so when both are set the "Si" branch always wins.
     */
    private boolean handleHumaContrar()
    {
        if (data.isBlocked())
            return false;

        data.setStarted(true);

        if (data.isPaused())
        {
            Gdx.app.log("execHumaContrar", "triat Si");

            data.getPartida().diuCantA("Si");
            return true;
        }

        // The "No" answer only logs and returns true; nothing is sent to the game.
        if (data.isCanPlay())
        {
            Gdx.app.log("execHumaContrar", "triat No");

            return true;
        }

        return false;
    } // handleHumaContrar

    /**
     * Maps the pressed key in getSuit to a suit: B Basto, C Copa, E Espasa, O Oro, T Buti. It
     * calls diuCantB with cond = !isTrumpChosen. 'D' delegates, always with false. Any other character
     * returns false, but started has already been set by then.
     */
    private boolean handleHumaFerTrumfo()
    {
        if (data.isBlocked())
            return false;

        data.setStarted(true);
        boolean cond = false;

        switch (data.getSuit())
        {
            case 'B':
                Gdx.app.log("initHumaFerTrumfo", "triat Basto");

                // cond is true exactly when isTrumpChosen() is false. The same rule is repeated in each
                // suit branch below.
                if (!data.isTrumpChosen())
                    cond = true;
                data.getPartida().diuCantB("Basto", cond);
                return true;
            case 'C':
                Gdx.app.log("initHumaFerTrumfo", "triat Copa");

                if (!data.isTrumpChosen())
                    cond = true;
                data.getPartida().diuCantB("Copa", cond);
                return true;
            case 'E':
                Gdx.app.log("initHumaFerTrumfo", "triat Espasa");

                if (!data.isTrumpChosen())
                    cond = true;
                data.getPartida().diuCantB("Espasa", cond);
                return true;
            case 'O':
                Gdx.app.log("initHumaFerTrumfo", "triat Oro");

                if (!data.isTrumpChosen())
                    cond = true;
                data.getPartida().diuCantB("Oro", cond);
                return true;
            case 'T':
                Gdx.app.log("initHumaFerTrumfo", "triat Buti");

                if (!data.isTrumpChosen())
                    cond = true;
                data.getPartida().diuCantB("Buti", cond);
                return true;
            case 'D':
                Gdx.app.log("initHumaFerTrumfo", "triat Delegar");

                data.getPartida().diuCantB("Delegar", false);
                return true;
        } // switch

        return false;
    } // handleHumaFerTrumfo

    /**
     * Same shape as handleHumaContrar, but gated on isHumanTurn and forwarding "Si" to diuCantD. With
     * canPlay alone it returns true without calling the game.
     */
    private boolean handleHumaReContrar()
    {
        if (data.isBlocked())
            return false;

        data.setStarted(true);

        if (data.isHumanTurn())
        {
            Gdx.app.log("execHumaReContrar", "triat Si");

            data.getPartida().diuCantD("Si");
            return true;
        }

        if (data.isCanPlay())
        {
            Gdx.app.log("execHumaReContrar", "triat No");

            return true;
        }

        return false;
    }

    /**
     * Same shape again, gated on isBotTurn and forwarding "Si" to diuCantE. The log tag spells the
     * method name with ç.
     */
    private boolean handleHumaSantVicenc()
    {
        if (data.isBlocked())
            return false;

        data.setStarted(true);

        if (data.isBotTurn())
        {
            Gdx.app.log("execHumaSantVicenç", "triat Si");

            data.getPartida().diuCantE("Si");
            return true;
        }

        if (data.isCanPlay())
        {
            Gdx.app.log("execHumaSantVicenç", "triat No");

            return true;
        }

        return false;
    }

    /**
     * Calls nothing on the game. It returns true when either canBid or canPlay is set, false
     * otherwise, and false at once while blocked is set.
     */
    private boolean handleHumaReparteixo()
    {
        if (data.isBlocked())
            return false;

        data.setStarted(true);

        if (data.isCanBid() || data.isCanPlay())
            return true;

        return false;
    }

    /**
     * Acts only on a tap reported by gestureListener while blocked is off. It casts a ray from the
     * camera through the touch point and tests it against pissarra3's triangles; pissarra3 is the
     * only pickable board here.
     */
    private void triar()
    {
        if (gestureListener.tapped && !data.isBlocked())
        {
            data.setStarted(true);

            // raig des de la càmera pel punt tocat de la pantalla
            Ray ray = camera.getPickRay(
                Gdx.input.getX(), Gdx.input.getY(),
                0f, 0f,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // The pick ray uses a viewport of the full screen with its origin at 0,0, matching the
            // raw input coordinates.
            if (ray != null)
            {
                ButiModelInstance piss = (ButiModelInstance) namedInstances.get("pissarra3");

                // updateVertices must run before the test, so the triangles reflect the board's
                // current world position rather than a stale one.
                piss.updateVertices();
                // getVertexSize() is in bytes. Dividing by 4 gives the stride in floats that
                // intersectRayTriangles expects. On a hit, the intersection point is written into
                // the static dot.
                if (Intersector.intersectRayTriangles
                    (ray, piss.vertices, piss.indices,
                     piss.model.meshes.get(0).getVertexSize() / 4, 
                     hitPoint))
                {
                    float n;

                    // With n at Float.MAX_VALUE, any finite hit distance passes the comparison, so
                    // every hit sets message to pissarra3.
                    n = Float.MAX_VALUE;

                    if (Vector3.dst(ray.origin.x, ray.origin.y, 
                                    ray.origin.z, hitPoint.x, hitPoint.y, hitPoint.z) 
                                     < n)
                        data.setMessage("pissarra3");
                }

                // Runs on every tap, hit or not, and compares against whatever message already
                // holds. getStatus() must be non-null or equals throws.
                if (data.getStatus().equals(data.getMessage()))
                    pujaMsx();
            } // pick
        } // tap event
    } // triar

    /**
     * Advances every instance in both maps, then clears the dealer flag only if none is still moving. It
     * never sets the flag itself; sacseja and repartir do that.
     */
    private void updateInstances() 
    {
        boolean repartint = false;

        // alguna instància encara s'està movent?
        for (ButiModelInstance inst : (Collection<ButiModelInstance>) cardInstances.values()) 
        {
            inst.update();
            // OR-accumulates the flag, so one moving instance keeps repartint true for this frame.
            repartint |= inst.dataHolder.isMoving();
        }

        for (ButiModelInstance inst : (Collection<ButiModelInstance>) namedInstances.values()) 
        {
            inst.update();
            repartint |= inst.dataHolder.isMoving();
        }

        if (!repartint)
            data.setDealer(false);
    } // updateInstances

    /**
     * Counts pointsLeft down by each frame's delta. When it reaches zero it deals four cards to the
     * player in bidIndex, using distances 20, 15, 10 and 5 and one random offset shared by all four.
     * It then moves bidIndex to the next player and reloads the timer.
     */
    private void repartir()
    {
        // compte enrere fins a la propera repartida
        data.setPointsLeft(data.getPointsLeft() - Gdx.graphics.getDeltaTime());

        if (data.getPointsLeft() <= 0)
        {
            // MathUtils.random(16) returns 0..16, so each offset lies in -8..8.
            float dx = MathUtils.random(16) - 8;
            float dy = MathUtils.random(16) - 8;
            float dz = MathUtils.random(16) - 8;

            // bidIndex must be 1..4, since it indexes trickScores with bidIndex-1. Starting from a value p,
            // the four deals happen with the entry at p+0.75, p+0.5, p+0.25 and p.
            data.getTrickScores()[data.getBidIndex() - 1] += 0.75f;

            dealCardToPlayer(20.0f, dx, dy, dz);

            data.getTrickScores()[data.getBidIndex() - 1] -= 0.25f;

            dealCardToPlayer(15.0f, dx, dy, dz);

            data.getTrickScores()[data.getBidIndex() - 1] -= 0.25f;

            dealCardToPlayer(10.0f, dx, dy, dz);

            data.getTrickScores()[data.getBidIndex() - 1] -= 0.25f;

            dealCardToPlayer(5.0f, dx, dy, dz);

            // After this step the entry is p+1.0, so one pass raises the dealt player's value by
            // exactly one.
            data.getTrickScores()[data.getBidIndex() - 1] += 1.0f;

            // anima les cartes i fa sonar la repartida
            data.setDealer(true);

            GameConfig.soundPlayer.play(dealSound, GameConfig.volume);

            // Rotates the dealer 1→2→3→4→1. Any other value logs an error and requests exit, but
            // trickScores has already been indexed with it above.
            switch (data.getBidIndex())
            {
                case 1:
                    data.setBidIndex(2);
                    break;
                case 2:
                    data.setBidIndex(3);
                    break;
                case 3:
                    data.setBidIndex(4);
                    break;
                case 4:
                    data.setBidIndex(1);
                    break;
                default:
                    Gdx.app.error("exec_repartir",
                        "reparteix_j invàlid : " + data.getBidIndex());
                    Gdx.app.exit();
                    break;
            } // switch reparteix_j

            // defaultDelay is 0, so the next call's subtraction leaves pointsLeft below zero and
            // another deal follows on every call.
            data.setPointsLeft(defaultDelay);
        }
    } // repartir

    /*
     * Handles taps on the 3D card table during a game screen. Each handler casts a pick ray from the
     * current touch point and runs it against the triangles of candidate card models. The nearest hit
     * is recorded in the shared PartidaScreenDades object through its status, player label or last
     * play. The chosen cards are then given animation targets through setTarget, using offsets from
     * each card's dataHolder position and rotation. Every handler does nothing unless
     * gestureListener.tapped is set and data is not blocked, and the pile handlers expect the
     * relevant pile to hold at least four card labels. addElapsedTime feeds the scaled frame time into
     * the same data object.
     */

    /**
     * Finds the nearest tapped object among four candidates: the top of the discard pile, the top
     * of the won pile, every card in hand list 2, and the "pissarra3" model. It records the winner
     * in data's status and player label, then acts on that status: it lowers pissarra3, fans out
     * the last four cards of a pile, or nudges a hand card. Candidates are tested in that order,
     * and a later one replaces an earlier one only when its hit is strictly closer.
     */
    private void handlePilotPick() {
// handle pilot pick
        if(gestureListener.tapped && data.isBlocked()==false){  // continue only if gesture valid and allowed
            // Marked as started as soon as a tap is accepted, even if the ray then misses every
            // model.
            data.setStarted(true);
            // The viewport is the whole screen (origin 0,0 with the full graphics width and
            // height), so raw touch coordinates map straight onto the camera.
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null){

                // Running nearest distance. Starting at Float.MAX_VALUE means the first hit always
                // wins; a later hit must be strictly smaller, so on a tie the earlier candidate is
                // kept.
                float minDist= Float.MAX_VALUE;
                int pileSize=0;
                pileSize=data.getDiscardCards().size();
                // An empty pile is skipped. Otherwise only its last label, the top card, is
                // hit-tested here.
                if(pileSize!=0){
                    String playerLabel=(String) data.getDiscardCards().get(pileSize-1);
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // Runs before the intersection test, which reads this instance's vertices and
                    // indices arrays.
                    currentModelTarget.updateVertices();
                    // The mesh vertex size is in bytes; dividing by 4 gives floats per vertex,
                    // which is the stride intersectRayTriangles expects. For example, 32 bytes
                    // gives a stride of 8 floats.
                    if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                        // Distance from the ray origin (the camera side) to the hit, so the model
                        // in front wins over one behind it.
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist= itemDist;
                            data.setStatus("pilotNosaltres");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                // pileSize is reused for the won pile and is not reassigned afterwards; the
                // pilotElls branch below depends on it still holding the won-pile size.
                pileSize=data.getWonCards().size();
                if(pileSize!=0){
                    String playerLabel=(String) data.getWonCards().get(pileSize-1);
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.updateVertices();
                    if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist = itemDist;
                            data.setStatus("pilotElls");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                // Unlike the piles, every card in hand entry 2 is tested, and the closest hit
                // among them can replace a pile hit.
                for (ListIterator litr = ((ArrayList) data.getHand().get(2)).listIterator(); litr.hasNext(); ) {
                    String playerLabel = (String) litr.next();
                    ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                    currentModelTarget.updateVertices();
                    if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)) {
                        float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                        if (itemDist < minDist) {
                            minDist = itemDist;
                            data.setStatus("ma");
                            data.setPlayerLabel(playerLabel);
                        }
                    }
                }

                //pissarra3
                ButiModelInstance currentModelTarget = (ButiModelInstance) namedInstances.get("pissarra3");
                // The same hit test is applied to the board model, which is found by name rather
                // than by card label.
                currentModelTarget.updateVertices();
                if(Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4,hitPoint)){
                    float itemDist = Vector3.dst(rax.origin.x,rax.origin.y,rax.origin.z,hitPoint.x, hitPoint.y, hitPoint.z);
                    // The board wins only if it is strictly closer than the best card hit; minDist
                    // is not updated because no candidate follows.
                    if (itemDist < minDist) {
                        data.setStatus("pissarra3");
                        data.setPlayerLabel(null);
                    }
                }

// re-position cards for pilot screen
                if(data.getStatus()!=null) {
                    if (data.getStatus().equals("pissarra3") == true) {
                        // Board hit: the player label was cleared above, so no card is moved, and
                        // both-passed is flagged.
                        baixaMsx();
                        data.setBothPassed(true);
                    } else if (data.getStatus().equals("pilotNosaltres") == true) { // pilot seats
                        Gdx.app.log("init_seleccio", "clickat pilotNosaltres");
                        int ddSize = data.getDiscardCards().size();

                        // Needs at least four discard labels. The four most recent are fanned out
                        // with x offsets of +175, +145, +115 and +85, 30 units apart, so the
                        // oldest of the four (ddSize-4) travels farthest. All four also get y +80
                        // and z -75.
                        String playerLabel = (String) data.getDiscardCards().get(ddSize-4);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        // Rotation is reset in dataHolder before the target is built, so the
                        // target always ends at X -90, Y 180, Z 0, whatever the card's earlier
                        // orientation.
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 145f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-3);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 115f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-2);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 85f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        playerLabel = (String) data.getDiscardCards().get(ddSize-1);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(0);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 55f+30f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() - 75, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                        // Runs after all four targets are set and before the dealer, sound and
                        // hand-over flags are updated.
                        liftCards();

                        data.setDealer(true);
                        GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                        // This branch sets hand-over; the won-pile branch sets round-over instead.
                        data.setHandOver(true);
                    } else if (data.getStatus().equals("pilotElls") == true) { // pilot seats
                        Gdx.app.log("init_seleccio", "clickat pilotElls");
                        // pileSize still holds the won-pile size from the check above, so it must
                        // be at least four here.
                        int wcSize = pileSize;
                        // Mirror of the discard case: x offsets are -165, -135, -105 and -75, with
                        // y +80 and z +80.
                        String playerLabel = (String) data.getWonCards().get(wcSize-4);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        // Z is set to 90 and the target subtracts 90, so the final Z is 0. Y is
                        // reset to 0 and the target gives -180.
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 145f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-3);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 115f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-2);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 85f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);

                        playerLabel = (String) data.getWonCards().get(wcSize-1);
                        currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                        currentModelTarget.dataHolder.setRotationX(-90);
                        currentModelTarget.dataHolder.setRotationY(0);
                        currentModelTarget.dataHolder.setRotationZ(90);
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 55f-20f, currentModelTarget.dataHolder.getY() + 80f, currentModelTarget.dataHolder.getZ() + 75f+5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180, currentModelTarget.dataHolder.getRotationZ() - 90, GameConfig.moveInterpolation);


                        liftCards();
                        data.setDealer(true);
                        GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);

                        data.setRoundOver(true);
                    } else { // if card

                        // Hand card hit ("ma"): the card keeps its rotation and only moves 15
                        // units toward negative z, using the shorter nudge interpolation.
                        currentModelTarget = (ButiModelInstance) cardInstances.get(data.getPlayerLabel());
                        currentModelTarget.setTarget(currentModelTarget.dataHolder.getX(), currentModelTarget.dataHolder.getY(), currentModelTarget.dataHolder.getZ() - 15, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY(), currentModelTarget.dataHolder.getRotationZ(), GameConfig.nudgeInterpolation);
                        // The dealer flag is set here too, but no sound plays and no hand-over or
                        // round-over flag is set.
                        data.setDealer(true);

                    }
                }


            }
        }
    }

    /**
     * Tests the four most recent won-pile cards, newest first, and stores the nearest one hit as
     * data's last play. If lastPlay is non-null, it moves all four aside and plays the click
     * sound.
     */
    private void liftSeatsFromHand() {
        // Lift seats from trick piles
        if(gestureListener.tapped && data.isBlocked()==false){  // continue only if gesture valid and allowed
            data.setStarted(true);
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null) {

                float minDist = Float.MAX_VALUE;
                // Precondition: at least four won labels. With fewer, the index wcSize-4 or
                // earlier goes below zero.
                int wcSize = data.getWonCards().size();

                // Newest first: because a later card must be strictly closer, the newer card wins
                // when two distances are equal.
                String playerLabel = (String) data.getWonCards().get(wcSize - 1);
                ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getWonCards().get(wcSize - 2);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }

                playerLabel = (String) data.getWonCards().get(wcSize - 3);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getWonCards().get(wcSize - 4);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                // Last candidate, so minDist is not updated after this test.
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        data.setLastPlay(playerLabel);
                    }
                }

                // lastPlay is not cleared at the start of this method, so a value left from an
                // earlier call also lets the move run.
                if (data.getLastPlay() != null) {
                    // one of the four was touched: move all four aside
                    playerLabel = (String) data.getWonCards().get(wcSize - 4);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // The x, y and z offsets here (+165/+135/+105/+75, y -80, z -80) are the
                    // negation of those used in the pilotElls branch of handlePilotPick. Rotation
                    // Y gets +180 and Z gets -90, both relative to the current dataHolder values.
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 145f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 3);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 115f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 2);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 85f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);

                    playerLabel = (String) data.getWonCards().get(wcSize - 1);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() + 55f+20f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() - 75f-5f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() + 180f, currentModelTarget.dataHolder.getRotationZ()- 90f, GameConfig.moveInterpolation);


                    // Called only after all four targets have been assigned.
                    lowerStackedCards();

                    data.setDealer(true);
                    GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                }

            }

        }

    }

    /**
     * Same flow as liftSeatsFromHand, but for the last four discard-pile cards, and it also needs
     * at least four of them. The move offsets (x -175/-145/-115/-85, y -80, z +75, rotation Y
     * -180) are the negation of the pilotNosaltres offsets in handlePilotPick.
     */
    private void liftSeatsFromSideI() {
        // Lift seats from trick piles
        if(gestureListener.tapped && data.isBlocked()==false){  // continue only if gesture valid and allowed
            data.setStarted(true);
            Ray rax = this.camera.getPickRay(Gdx.input.getX(), Gdx.input.getY(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            if(rax!=null) {

                float minDist = Float.MAX_VALUE;
                int ddSize = data.getDiscardCards().size();

                // Newest discard card first; on equal distances the newer card is kept.
                String playerLabel = (String) data.getDiscardCards().get(ddSize - 1);
                ButiModelInstance currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getDiscardCards().get(ddSize - 2);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }

                playerLabel = (String) data.getDiscardCards().get(ddSize - 3);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        minDist = itemDist;
                        data.setLastPlay(playerLabel);
                    }
                }
                playerLabel = (String) data.getDiscardCards().get(ddSize - 4);
                currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);

                currentModelTarget.updateVertices();
                // Last candidate, so the running minimum does not need updating.
                if (Intersector.intersectRayTriangles(rax, currentModelTarget.vertices, currentModelTarget.indices, currentModelTarget.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
                    float itemDist = Vector3.dst(rax.origin.x, rax.origin.y, rax.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                    if (itemDist < minDist) {
                        data.setLastPlay(playerLabel);
                    }
                }

                // As in liftSeatsFromHand, a lastPlay value left from an earlier call also lets
                // this move run.
                if (data.getLastPlay() != null) {
                    // one of the four was touched: move all four aside
                    playerLabel = (String) data.getDiscardCards().get(ddSize - 4);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    // Rotation Z is passed through unchanged here, unlike the won-pile move, which
                    // subtracts 90.
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 145f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 3);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 115f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 2);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 85f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    playerLabel = (String) data.getDiscardCards().get(ddSize - 1);
                    currentModelTarget = (ButiModelInstance) cardInstances.get(playerLabel);
                    currentModelTarget.setTarget(currentModelTarget.dataHolder.getX() - 55f-30f, currentModelTarget.dataHolder.getY() - 80f, currentModelTarget.dataHolder.getZ() + 75f, currentModelTarget.dataHolder.getRotationX(), currentModelTarget.dataHolder.getRotationY() - 180f, currentModelTarget.dataHolder.getRotationZ(), GameConfig.moveInterpolation);

                    lowerStackedCards();

                    data.setDealer(true);
                    GameConfig.soundPlayer.play(clickSound, GameConfig.clickVolume);
                }

            }

        }

    }

    /**
     * Adds the frame delta, after GameConfig.timeScaler converts it, to the value stored as time
     * left. The stored value grows by that amount each call and is not clamped here, so a scaler
     * that returns 0 leaves it unchanged.
     */
    private void addElapsedTime(float rawDelta) {

        // add the scaled frame delta to the stored time
        float currentTime = data.getTimeLeft();
        currentTime += GameConfig.timeScaler.scale(rawDelta);
        data.setTimeLeft(currentTime);

    }

    /*
     * Runs a card-table screen in libGDX. A perspective camera looks down on 3D card models, taps are
     * picked against the human's cards, opponents' plays are animated out of their fanned hands, and
     * finished tricks are swept onto one of two piles. Cards are handled as name strings: data holds
     * the four hands (list index 2 is the human's), and cardInstances maps each name to the model
     * whose setTarget calls move it. Each play appends the card name to the own-cards list and a
     * player tag to the played list (1, 2 or 4 for opponents, 3 for the human). collectTrick then
     * reads those lists pairwise. persistProgress snapshots button state before saving an unfinished
     * game.
     */

    /**
     * Captures each button's visibility and touchability so a saved game can restore the controls
     * as they were.
     */
    private void saveActorStates()
    {
        // The two arrays are positional: index i in both refers to the same button. Adding,
        // removing or reordering a button means changing both lists together and in the same
        // order.
        data.setSelectedCards(new boolean[] {
                oroButton.isVisible(), copaButton.isVisible(), espasaButton.isVisible(), bastoButton.isVisible(), butiButton.isVisible(),
                delegarButton.isVisible(), noButton.isVisible(), contrarButton.isVisible(), recontrarButton.isVisible(),
                santVicencButton.isVisible(), novaPartidaButton.isVisible(), notesButton.isVisible(), notebookActor.isVisible(),
        });
        data.setCardActors(new Touchable[] {
                oroButton.getTouchable(), copaButton.getTouchable(), espasaButton.getTouchable(), bastoButton.getTouchable(), butiButton.getTouchable(),
                delegarButton.getTouchable(), noButton.getTouchable(), contrarButton.getTouchable(), recontrarButton.getTouchable(),
                santVicencButton.getTouchable(), novaPartidaButton.getTouchable(), notesButton.getTouchable(), notebookActor.getTouchable(),
        });
    }

    /**
     * Stats are always saved. A game in progress is saved together with its control state;
     * otherwise only the saved-game flag is cleared.
     */
    private void persistProgress()
    {
        configStore.saveStats(stats);
        if (data.getPartida() != null && !data.getPartida().esPartidaAcabada()) {
            // The snapshot must be taken before savePartida(this), because that call receives the
            // screen and its data, which now hold the snapshot.
            saveActorStates();
            configStore.savePartida(this);
            // Runs at most once per stored state: after the first save with the flag false, both
            // the in-memory flag and the preference key are true, so later saves skip this block.
            // flush() writes the preference out at that point.
            if (!config.vibrationEnabled) {
                Preferences preferences = Gdx.app.getPreferences("BUTICARD");
                config.vibrationEnabled = true;
                preferences.putBoolean("dades.partidesFormatNou", true);
                preferences.flush();
            }
            return;
        }
        configStore.clearSavedFlag();
    }

    private void initCameraAndInput()
    {
        // 67-degree field of view, with the viewport sized to the current window.
        camera = new PerspectiveCamera(67f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The camera sits straight above the origin at cameraHeight. The 0.1 z offset keeps the
        // view direction from being exactly parallel to the default up axis (Y) when lookAt aims
        // it at the origin.
        camera.position.set(0f, cameraHeight, 0.1f);
        camera.lookAt(0f, 0f, 0f);
        camera.near = 1f;
        camera.far = 200f;
        camera.update();
        // The multiplexer offers each event to its processors in the order they were added and
        // stops at the first that returns true. The stage and gesture detector therefore only see
        // events this screen does not consume.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(this);
        inputMultiplexer.addProcessor(getStage());
        gestureListener = new GestureHandler();
        // The libGDX arguments are, in order: tap square half-size 20 px, tap count interval 0.5
        // s, long-press duration 2 s and max fling delay 0.15 s. The GestureHandler listener sets
        // the tapped and cameraMoving flags that handleCardPick reads and writes.
        gestureDetector = new GestureDetector(20f, 0.5f, 2f, 0.15f, gestureListener);
        inputMultiplexer.addProcessor(gestureDetector);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private void resetTurnState()
    {
        // A space character stands for "no suit chosen yet", since a char cannot be null.
        data.setSuit(' ');
        data.setPaused(false);
        data.setHumanTurn(false);
        data.setBotTurn(false);
        data.setCanPlay(false);
        data.setCanBid(false);
    }

    /**
     * Sorts the four hands, replaces the human's hand with the game's own card order, then fans
     * every hand out around the table.
     */
    private void layoutInitialCards()
    {
        int r;
        // order each hand by descending height
        for (int q = 0; q < 4; q++) {
            // A bubble sort by the model's current height, highest first. Each pass swaps
            // neighbours whose first card is lower, and size passes are enough to finish. Example
            // with heights [1,3,2]: the first pass gives [3,1,2], then [3,2,1].
            for (r = 0; r < ((ArrayList<String>) data.getHand().get(q)).size(); r++) {
                for (int s = 0; s < ((ArrayList<String>) data.getHand().get(q)).size() - 1; s++) {
                    ButiModelInstance first = (ButiModelInstance) cardInstances.get(((ArrayList<String>) data.getHand().get(q)).get(s));
                    ButiModelInstance second = (ButiModelInstance) cardInstances.get(((ArrayList<String>) data.getHand().get(q)).get(s + 1));
                    if (first.dataHolder.getY() < second.dataHolder.getY()) {
                        String key = ((ArrayList<String>) data.getHand().get(q)).get(s + 1);
                        ((ArrayList<String>) data.getHand().get(q)).set(s + 1, ((ArrayList<String>) data.getHand().get(q)).get(s));
                        ((ArrayList<String>) data.getHand().get(q)).set(s, key);
                    }
                }
            }
        }
        // Hand 2 is overwritten, position by position, with the names from obtenirMaJugador(3). The
        // human's displayed order therefore follows the game model, not the height sort. set()
        // throws if obtenirMaJugador(3) returns more cards than hand 2 holds.
        r = 0;
        Iterator cards = ((ArrayList<Carta>) data.getPartida().obtenirMaJugador(3)).iterator();
        while (cards.hasNext()) {
            Carta card = (Carta) cards.next();
            ((ArrayList<String>) data.getHand().get(2)).set(r, card.getNom());
            r++;
        }
        for (int player = 0; player < 4; player++) {
            // The offset tables are indexed [handSize-1][index], so each row covers one hand size
            // and each column one position within it. An empty hand never enters the inner loop.
            int handSize = ((ArrayList<String>) data.getHand().get(player)).size();
            int index = 0;
            Iterator dealer = ((ArrayList<String>) data.getHand().get(player)).listIterator();
            while (dealer.hasNext()) {
                String cardName = (String) dealer.next();
                ButiModelInstance model = (ButiModelInstance) cardInstances.get(cardName);
                if (player != 0) {
                    if (player == 1) {
                        // Players 1 and 3 mirror each other: x is plus or minus 1.5 times B, z
                        // swaps the sign of A, and the base z rotation is -90 versus -270. Both
                        // lift the card 15 above where it is now.
                        model.setTarget(
                                1.5f * fanOffsetsB[handSize - 1][index],
                                15f + model.dataHolder.getY(),
                                -fanOffsetsA[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY(),
                                -90f + fanOffsetsC[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else if (player == 2) {
                        // The human's hand is placed at a fixed height that rises 0.25 per card,
                        // so later cards sit on top. For example, index 0 lands at 50.25 and index
                        // 2 at 50.75. The extra 180 on the y rotation turns these cards the other
                        // way up from the rest.
                        model.setTarget(
                                fanOffsetsD[handSize - 1][index],
                                (index + 1) * 0.25f + 50f,
                                -10f + fanOffsetsF[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY() + 180f,
                                fanOffsetsG[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else if (player == 3) {
                        model.setTarget(
                                1.5f * -fanOffsetsB[handSize - 1][index],
                                15f + model.dataHolder.getY(),
                                fanOffsetsA[handSize - 1][index],
                                model.dataHolder.getAngleX(),
                                model.dataHolder.getAngleY(),
                                -270f + fanOffsetsC[handSize - 1][index],
                                GameConfig.dealDuration
                        );
                    } else {
                        // The loop bounds 0..3 mean this branch is not reached from here.
                        Gdx.app.error("init_colocar_inicial", "j invàlid : " + player);
                        Gdx.app.exit();
                    }
                } else {
                    model.setTarget(
                            fanOffsetsA[handSize - 1][index],
                            15f + model.dataHolder.getY(),
                            fanOffsetsB[handSize - 1][index],
                            model.dataHolder.getAngleX(),
                            model.dataHolder.getAngleY(),
                            fanOffsetsC[handSize - 1][index],
                            GameConfig.dealDuration
                    );
                }
                index++;
            }
        }
        // Raised after queuing the deal moves, as every method here does after moving cards.
        data.setDealer(true);
    }

    /**
     * Handles a tap on the human's hand: it ray-picks the nearest card, then either confirms it as
     * a play or rejects it.
     */
    private void handleCardPick()
    {
        if (gestureListener.tapped && !data.isBlocked()) {
            data.setStarted(true);
            // The pick ray is built from the touch position over a viewport covering the whole
            // screen from (0,0).
            Ray inRay = camera.getPickRay((float) Gdx.input.getX(), (float) Gdx.input.getY(), 0f, 0f,
                    Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            if (inRay != null) {
                float min_distance = Float.MAX_VALUE;
                Iterator checker = ((ArrayList<String>) data.getHand().get(2)).listIterator();
                while (checker.hasNext()) {
                    String current = (String) checker.next();
                    ButiModelInstance cards = (ButiModelInstance) cardInstances.get(current);
                    // The vertices are refreshed first so the triangle test uses the card's
                    // current animated position, not a stale one.
                    cards.updateVertices();
                    if (Intersector.intersectRayTriangles(inRay, cards.vertices, cards.indices,
                            cards.model.meshes.get(0).getVertexSize() / Float.BYTES, hitPoint)) {
                        float distance = Vector3.dst(inRay.origin.x, inRay.origin.y, inRay.origin.z, hitPoint.x, hitPoint.y, hitPoint.z);
                        // Where cards overlap in the fan, the hit closest to the ray origin wins,
                        // which is the card nearest the camera. If nothing is hit, trumpName keeps
                        // its previous value.
                        if (distance < min_distance) {
                            data.setTrumpName(current);
                            min_distance = distance;
                        }
                    }
                }
                int player = 2;
                // When the picked name differs from the player label, the card named by the label
                // is pushed 15 along z and trumpName becomes the "no confirmada" marker instead of
                // playing anything. A play happens only when the two names match.
                if (!data.getPlayerLabel().equals(data.getTrumpName())) {
                    ButiModelInstance objWollSwitch = (ButiModelInstance) cardInstances.get(data.getPlayerLabel());
                    objWollSwitch.setTarget(
                            objWollSwitch.dataHolder.getX(),
                            objWollSwitch.dataHolder.getY(),
                            15f + objWollSwitch.dataHolder.getZ(),
                            objWollSwitch.dataHolder.getAngleX(),
                            objWollSwitch.dataHolder.getAngleY(),
                            objWollSwitch.dataHolder.getAngleZ(),
                            GameConfig.selectDuration);
                    data.setDealer(true);
                    data.setTrumpName("no confirmada");
                } else if (data.getPartida().esCartaHumanaValida(data.getTrumpName())) {
                    data.getPartida().diuCarta(data.getTrumpName());
                    ButiModelInstance iner = (ButiModelInstance) cardInstances.get(data.getTrumpName());
                    // MathUtils.random(16) returns an integer from 0 to 16, so the landing x lies
                    // between -8 and 8. Likewise z lies between 6 and 14 and the z rotation
                    // between -5 and 5, which scatters the pile.
                    float _x = MathUtils.random(16) - 8;
                    // scoreDelta is the shared stacking height for cards played to the centre.
                    // Each play, human or opponent, raises it by 0.25, so a new card lands above
                    // the previous one.
                    data.setScoreDelta(data.getScoreDelta() + 0.25f);
                    iner.setTarget(
                            _x,
                            data.getScoreDelta(),
                            10f - (MathUtils.random(8) - 4),
                            iner.dataHolder.getAngleX(),
                            iner.dataHolder.getAngleY(),
                            MathUtils.random(10) - 5,
                            GameConfig.playDuration
                    );
                    data.setDealer(true);
                    GameConfig.soundPlayer.play(cardSound1, GameConfig.soundVolume);
                    Iterator remaining = ((ArrayList<String>) data.getHand().get(player)).listIterator();
                    while (remaining.hasNext()) {
                        String handCard = (String) remaining.next();
                        if (handCard.equals(data.getTrumpName())) {
                            ((ArrayList<String>) data.getHand().get(player)).remove(handCard);
                            break;
                        }
                    }
                    data.getOwnCards().add(data.getTrumpName());
                    // 3 is the human's player tag. collectTrick reads it, paired with the name
                    // just added to ownCards, to pick how the card is turned on the pile.
                    data.getPlayedCards().add(3);
                    // Re-lays the human's remaining cards (hand index 2) now that one has left.
                    placeCardsRow(2);
                    gestureListener.cameraMoving = true;
                } else {
                    Gdx.app.log("init_confirmar_seleccio", "no es pot jugar carta escollida : " + data.getTrumpName());
                    // Rejected choices shake the card and clear the selection, so the next tap
                    // starts a fresh pick.
                    sacseja(data.getTrumpName());
                    data.setTrumpName(null);
                }
            }
        }
    }

    /**
     * Sends the four trick cards to the winner's pile: each is lifted above the centre, then laid
     * on the pile. The winner's height counter is adjusted so the cards stack.
     */
    private void collectTrick()
    {
        int winner = data.getPartida().teGuanyatEquipA();
        float winnerPileX;
        float winnerPileZ;
        // Winner 0 collects at (120, -80); any other value collects at (-130, 75). Winner 0's
        // cards also go to wonCards, all others to discardCards.
        if (winner == 0) {
            Gdx.app.log("init_recollir", "Han guanyat la basa ELLS");
            winnerPileX = 120.0F;
            winnerPileZ = -80.0F;
        } else {
            Gdx.app.log("init_recollir", "Hem guanyat la basa NOSALTRES");
            winnerPileX = -130.0F;
            winnerPileZ = 75.0F;
        }
        // Pile height trace from a counter h: +0.75 here, then each card takes the current value
        // and lowers it by 0.25. The cards therefore land at h+0.75, h+0.5, h+0.25 and h, with the
        // first card collected on top, and the final +1.0 leaves the counter at h+0.75.
        data.getCardPositions()[winner] += 0.75F;
        // with an invalid order the values of the previous card are kept
        float liftY = 0.0F;
        float liftRotX = 0.0F;
        float liftRotY = 0.0F;
        float liftRotZ = 0.0F;
        float pileX = 0.0F;
        float pileY = 0.0F;
        float pileZ = 0.0F;
        float pileRotX = 0.0F;
        float pileRotY = 0.0F;
        float pileRotZ = 0.0F;
        for (int r = 0; r < 4; r++) {
            // Reads entries 0..3 of ownCards and playedCards as pairs, so both lists must hold at
            // least four entries, in the same order.
            String cardName = (String) data.getOwnCards().get(r);
            ButiModelInstance card = (ButiModelInstance) cardInstances.get(cardName);
            // The order value is the player tag stored when the card was played: 1, 2 or 4 from
            // playOpponentCard and 3 from handleCardPick.
            int order = (Integer) data.getPlayedCards().get(r);
            if (order != 1) {
                if (order != 2) {
                    if (order == 3) {
                        liftY = card.dataHolder.getY() + 20f;
                        liftRotX = card.dataHolder.getAngleX();
                        liftRotY = card.dataHolder.getAngleY();
                        pileY = data.getCardPositions()[winner];
                        data.getCardPositions()[winner] -= 0.25F;
                        // (winner-1)*90 turns the pile by the winner's seat: winner 0 gives -90
                        // and winner 1 gives 0.
                        pileRotZ = 0f + (winner - 1) * 90;
                        pileX = winnerPileX;
                        pileZ = winnerPileZ;
                        pileRotX = -90.0F;
                        pileRotY = 0.0F;
                        liftRotZ = 0.0F;
                    } else if (order != 4) {
                        Gdx.app.error("init_recollir", "tiradesOrdre.get(r) no vàlid : " + data.getPlayedCards().get(r));
                        Gdx.app.exit();
                    } else {
                        liftY = card.dataHolder.getY() + 20f;
                        liftRotX = card.dataHolder.getAngleX();
                        liftRotY = card.dataHolder.getAngleY();
                        pileY = data.getCardPositions()[winner];
                        data.getCardPositions()[winner] -= 0.25F;
                        // Tag 4 cards get an extra half-turn on z during the lift and on the pile,
                        // plus a full turn on y, to match how that player's card lay when it was
                        // played.
                        pileRotZ = -180f + (winner - 1) * 90;
                        pileRotY = -360.0F;
                        pileX = winnerPileX;
                        pileZ = winnerPileZ;
                        pileRotX = -90.0F;
                        liftRotZ = -180.0F;
                    }
                } else {
                    liftY = card.dataHolder.getY() + 20f;
                    liftRotX = card.dataHolder.getAngleX();
                    liftRotY = card.dataHolder.getAngleY();
                    pileY = data.getCardPositions()[winner];
                    data.getCardPositions()[winner] -= 0.25F;
                    pileRotZ = 0f + (winner - 1) * 90;
                    pileX = winnerPileX;
                    pileZ = winnerPileZ;
                    pileRotX = -90.0F;
                    pileRotY = 0.0F;
                    liftRotZ = 0.0F;
                }
            } else {
                liftY = card.dataHolder.getY() + 20f;
                liftRotX = card.dataHolder.getAngleX();
                liftRotY = card.dataHolder.getAngleY();
                pileY = data.getCardPositions()[winner];
                data.getCardPositions()[winner] -= 0.25F;
                pileRotZ = 0f + (winner - 1) * 90;
                // Tag 1 cards are turned with x 90 and y 180, unlike the -90 and 0 used for the
                // other tags, to match their orientation when played.
                pileRotX = 90.0F;
                pileRotY = 180.0F;
                pileX = winnerPileX;
                pileZ = winnerPileZ;
                liftRotZ = 0.0F;
            }
            // The lift target (the table centre, 20 above the card) is set before the pile target,
            // so the pile target is the last one issued and the card ends on the pile.
            card.setTarget(0f, liftY, 0f, liftRotX, liftRotY, liftRotZ, GameConfig.collectDuration);
            card.setTarget(pileX, pileY, pileZ, pileRotX, pileRotY, pileRotZ, GameConfig.collectDuration);
            if (winner == 0) {
                data.getWonCards().add(cardName);
            } else {
                data.getDiscardCards().add(cardName);
            }
            data.setDealer(true);
            // Plays once per card, four times per trick.
            GameConfig.soundPlayer.play(foldTrickSound, GameConfig.soundVolume);
        }
        data.getCardPositions()[winner] += 1.0F;
    }

    /**
     * Clears per-round state. The hand list is rebuilt with four empty lists because the other
     * methods index it directly by 0..3.
     */
    private void resetRound()
    {
        data.setPointsLeft(defaultDelay);
        Arrays.fill(data.getTrickScores(), 0f);
        data.getHand().clear();
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
        data.getHand().add(new ArrayList());
    }

    /**
     * Animates an opponent's play of the named card. getTricksWon() serves as the 1-based player
     * number: hand index = value - 1, and the switch handles players 1, 2 and 4. The human (3)
     * plays through handleCardPick.
     */
    private void playOpponentCard(String name)
    {
        int index = 0;
        // Linear search for the card's position in that hand. index counts the cards passed before
        // the match and is used both to look the card up and to decide whether it needs sliding
        // out.
        Iterator iterador = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).listIterator();

        while (true) {
            if (!iterador.hasNext()) {
                Gdx.app.error("init_tirada_contrari", "carta no trobada: " + name);
                Gdx.app.exit();
                break;
            }
            String valor = (String) iterador.next();
            if (valor.equals(name)) {
                Gdx.app.log("init_tirada_contrari", "carta trobada: " + name);
                break;
            }
            ++index;
        }
        String candidat = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).get(index);
        ButiModelInstance referentCarta = (ButiModelInstance) cardInstances.get(candidat);
        float firstX = 0.0F;
        float firstY = 0.0F;
        float firstZ = 0.0F;
        float firstRotX = 0.0F;
        float firstRotY = 0.0F;
        float firstRotZ = 0.0F;
        float secondX = 0.0F;
        float secondY = 0.0F;
        float secondZ = 0.0F;
        float secondRotX = 0.0F;
        float secondRotY = 0.0F;
        float secondRotZ = 0.0F;
        float finalX = 0.0F;
        float finalY = 0.0F;
        float finalZ = 0.0F;
        float finalRotX = 0.0F;
        float finalRotY = 0.0F;
        float finalRotZ = 0.0F;

        // Each case sets two slide-out steps, 25 units away from the hand, then a final spot at
        // the table centre. Player 1 lands at x -8..8, z -14..-6; player 2 at x -35..-25; player 4
        // at x 25..35. All take their y from the shared scoreDelta.
        switch (data.getTricksWon()) {
            case 1:
                firstX = referentCarta.dataHolder.getX() + 25f;
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ();
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() + 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() + 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                // As in handleCardPick, random(16) - 8 gives a whole number from -8 to 8.
                int rnd = MathUtils.random(16);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = -10f - (MathUtils.random(8) - 4);
                finalRotY = referentCarta.dataHolder.getAngleY();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalX = rnd - 8;
                finalRotX = 90.0F;
                break;
            case 2:
                firstX = referentCarta.dataHolder.getX();
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ() - 25f;
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() + 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() - 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                finalX = -30f - (MathUtils.random(10) - 5);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = MathUtils.random(16) - 8;
                finalRotX = referentCarta.dataHolder.getAngleX();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalRotY = 180.0F;
                break;
            case 4:
                firstX = referentCarta.dataHolder.getX();
                firstY = referentCarta.dataHolder.getY();
                firstZ = referentCarta.dataHolder.getZ() + 25f;
                firstRotX = referentCarta.dataHolder.getAngleX();
                firstRotY = referentCarta.dataHolder.getAngleY();
                firstRotZ = referentCarta.dataHolder.getAngleZ();
                secondX = referentCarta.dataHolder.getX() - 25f;
                secondY = referentCarta.dataHolder.getY() + 1.0F;
                secondZ = referentCarta.dataHolder.getZ() + 25f;
                secondRotX = referentCarta.dataHolder.getAngleX();
                secondRotY = referentCarta.dataHolder.getAngleY();
                secondRotZ = referentCarta.dataHolder.getAngleZ();
                finalX = 30f - (MathUtils.random(10) - 5);
                data.setScoreDelta(data.getScoreDelta() + 0.25F);
                finalY = data.getScoreDelta();
                finalZ = MathUtils.random(16) - 8;
                finalRotX = referentCarta.dataHolder.getAngleX();
                finalRotZ = referentCarta.dataHolder.getAngleZ() + (MathUtils.random(10) - 5);
                finalRotY = -180.0F;
                break;
            default:
                Gdx.app.error("init_tirada_contrari", "tornJugador invàlid : " + data.getTricksWon());
                Gdx.app.exit();
                break;
        }

        // a card not at the edge of the hand is first slid out of it
        if (index != 0) {
            // Each slide step takes a third of opponentPlayDuration. The move to the centre is
            // given the full duration.
            referentCarta.setTarget(firstX, firstY, firstZ, firstRotX, firstRotY, firstRotZ, GameConfig.opponentPlayDuration / 3.0F);
            referentCarta.setTarget(secondX, secondY, secondZ, secondRotX, secondRotY, secondRotZ, GameConfig.opponentPlayDuration / 3.0F);
        }
        referentCarta.setTarget(finalX, finalY, finalZ, finalRotX, finalRotY, finalRotZ, GameConfig.opponentPlayDuration);
        data.setDealer(true);
        GameConfig.soundPlayer.play(cardSound2, GameConfig.soundVolume);
        Iterator lp = ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).listIterator();

        while (lp.hasNext()) {
            String handCard = (String) lp.next();
            if (handCard.equals(candidat)) {
                ((ArrayList<String>) data.getHand().get(data.getTricksWon() - 1)).remove(handCard);
                break;
            }
        }
        data.getOwnCards().add(candidat);
        // Stores this player's tag (1, 2 or 4) beside the card name for collectTrick.
        data.getPlayedCards().add(data.getTricksWon());
        // Re-lays the opponent's remaining cards once the played card has left the hand.
        placeCardsRow(data.getTricksWon() - 1);
    }

    private void applyConfig()
    {
        // Copies the saved colour choice into the static GameConfig, where it applies to
        // everything that reads it.
        GameConfig.colorIndex = this.config.colorIndex;
    }

    /**
     * Caches the five localized strings from GameConfig.texts by key. Texts loaded later are not
     * picked up until this runs again.
     */
    public void loadLabels()
    {
        labelMa = GameConfig.texts.get("Ma");
        hintText = GameConfig.texts.get("Nosaltres");
        botName = GameConfig.texts.get("Ells");
        bonusText = GameConfig.texts.get("Guanyat_Nos");
        alternateText = GameConfig.texts.get("Guanyat_Ells");
    }

    /*
     * Shows a card match on screen, with 3D model instances kept in two maps: cards in cardInstances
     * and other models by name in namedInstances, such as the flags "bandereta1" to "bandereta4".
     * updateFlag reads the match from data, picks which flag and player to mark, textures that flag
     * with the current trump suit and, after the first call, also colours that player's mini board.
     * refreshModels calls update on every instance in both maps. buildButtons sets the clear colour
     * and depth buffer, loads the menu atlas and builds the back button, which swaps its pressed and
     * normal images and leaves for the menu screen. data and namedInstances must be filled before
     * updateFlag runs.
     */

	/**
	 * Modifica les propietats de la textura difusa del model bandereta
	 */
	public void updateFlag(boolean first) {
		// Bandereta del jugador que fa trumfo (o del seu company si ha delegat)
		int quiFaTrumfo = data.getPartida().quiFaTrumfo;
		Texture texture = null;
		ButiModelInstance bandereta;
		int player;
		// For 1 and 2 a delegated choice moves the flag to the partner's seat: 1 uses flag 3
		// instead of flag 1, 2 uses flag 4 instead of flag 2.
		if (quiFaTrumfo == 1) {
			if (!data.getPartida().teCantPendent()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta1");
				player = 1;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta3");
				player = 0;
			}
		} else if (quiFaTrumfo == 2) {
			if (!data.getPartida().teCantPendent()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta2");
				player = 2;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta4");
				player = 4;
			}
		} else if (quiFaTrumfo == 3) {
			// For 3 and 4 the test is reversed, so delegation moves the flag to seat 1 or 2.
			if (data.getPartida().teCantPendent()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta1");
				player = 1;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta3");
				player = 0;
			}
		} else if (quiFaTrumfo == 4) {
			if (data.getPartida().teCantPendent()) {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta2");
				player = 2;
			} else {
				bandereta = (ButiModelInstance) namedInstances.get("bandereta4");
				player = 4;
			}
		} else {
			// Any value outside 1..4 is logged and the app is asked to exit.
			Gdx.app.error("mostra_bandereta", "dades.getPartida().quiFaTrumfo inv\u00e0lid : " + data.getPartida().quiFaTrumfo);
			Gdx.app.exit();
			bandereta = null;
			player = 0;
		}

		// La imatge de trumfo.
		switch (data.getPartida().getCantActual()) {
		case 1:
			texture = getAssets().get("data/pals/boto_oro.png", Texture.class);
			// The mini board is left alone when player is 0, which is the case for flag 3, or on
			// the first call; for example, trump chooser 2 with delegation gives player 4 and
			// colours it.
			if (player != 0 && !first) {
				setMiniPissarraColor(player, oroAttribute, 1);
			}
			break;
		case 2:
			texture = getAssets().get("data/pals/boto_copa.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, copaAttribute, 2);
			}
			break;
		case 3:
			texture = getAssets().get("data/pals/boto_espasa.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, espasaAttribute, 3);
			}
			break;
		case 4:
			texture = getAssets().get("data/pals/boto_basto.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, bastoAttribute, 4);
			}
			break;
		case 5:
			texture = getAssets().get("data/pals/boto_buti.png", Texture.class);
			if (player != 0 && !first) {
				setMiniPissarraColor(player, butiAttribute, 5);
			}
			break;
		default:
			Gdx.app.error("mostra_bandereta", "partida.getTrumfo inv\u00e0lid : " + data.getPartida().getCantActual());
			Gdx.app.exit();
		}
		// Only the first material's diffuse texture is replaced, so the flag model keeps its other
		// material settings.
		TextureAttribute attribute = new TextureAttribute(TextureAttribute.Diffuse, texture);
		bandereta.materials.get(0).set(attribute);
		bandereta.dataHolder.setValue(70.0F);
		bandereta.update();
	}

	/**
	 * Actualitza els models 3D
	 */
	public void refreshModels() {
		// Only values are visited, so keys play no part in the refresh; both maps are walked on
		// every call.
		for (Iterator iterator = cardInstances.values().iterator(); iterator.hasNext();) {
			ButiModelInstance cardModel = (ButiModelInstance) iterator.next();

			cardModel.update();
		}
		for (Iterator iterator = namedInstances.values().iterator(); iterator.hasNext();) {
			ButiModelInstance model = (ButiModelInstance) iterator.next();
			model.update();
		}
	}

	/**
	 * Construeix el botons de l'escena.
	 */
	public void buildButtons() {
		clearColor(0, 0, 0, 1);
		enableZBuffer(true);

		// Atles

		atlas = getAssets().get("data/menuAtlas.txt");

		// Botons

		backButton = new ButtonImage(80 * GameConfig.scale, 80 * GameConfig.scale, atlas.findRegion("button_back"), false);
		// Apliquem una mica de padding a l'esquerra i a la part alta.
		backButton.setPosition(5, ScreenSize.topEdge - (backButton.getHeight() + 5));
		// Apliquem l'origen al centre del botó
		UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, backButton);
		// Afegim un listener que detecti els touchs (clicks) i prepari la
		// transició a
		// un altra pantalla
		backButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The guard makes the switch happen once per screen instance even if clicks pile
				// up before the screen changes.
				if (!dragging) {
					MenuPlayScreen newScreen = new MenuPlayScreen(getGame(), "Menu Play Screen");
					getGame().setScreen(newScreen);
					// Rendering is set back to continuous for the menu screen that takes over.
					Gdx.graphics.setContinuousRendering(true);
					dragging = true;
				}
			}

			@Override
			public boolean isOver(Actor arg0, float arg1, float arg2) {
				// On hover the button shows the normal image when the pointer is off it, and the
				// pressed image only while it is over it with the left button held.
				boolean r = super.isOver(arg0, arg1, arg2);
				if (!r) {
					backButton.setRegion(atlas.findRegion("button_back"), true);
				} else {
					if (Gdx.input.isButtonPressed(Buttons.LEFT))
						backButton.setRegion(atlas.findRegion("button_back_down"), true);
				}
				return r;
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The pressed image and click sound come on touch down, before the base listener's
				// own handling.
				backButton.setRegion(atlas.findRegion("button_back_down"), true);
				GameConfig.sounds.play(GameConfig.clickSound, GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Touch up always restores the normal image, whether or not a click then fires.
				backButton.setRegion(atlas.findRegion("button_back"), true);
				super.touchUp(event, x, y, pointer, button);
			}

		});

		j_addBackButton();

		addMatchButtons();

	}

	private void j_addBackButton() {
		getStage().addActor(backButton);
	}

    /*
     * Game-board screen that draws a background sprite, the 3D card and board models and a Stage of
     * buttons every frame, and picks models under a screen point by ray-triangle tests. The
     * constructor loads assets, labels, config and stats, then setupScene builds batches, lighting,
     * camera, font and buttons, and finally sets the static flag so the first render refreshes models,
     * avatars, flags, mini-boards and buttons before drawing. Each render either advances animations
     * or, once the wait time has run out and no touch is held, steps the state machine through
     * actualitzaEstat. Continuous rendering is then switched off while nothing moves and the state waits
     * for the player. pause and hide save progress, hide also frees GPU resources, and resume rebuilds
     * the frame timer and reloads textures.
     */

  /**
   * Comprova si el punt de pantalla toca la darrera carta de les piles, una
   * carta de la tercera mà, una carta de la taula o la pissarra.
   */
  public boolean hitTestModels(float x, float y) {
    // The pick ray spans the whole window (origin 0,0 and the full graphics size), so x and y are
    // raw screen coordinates.
    Ray pickRay = camera.getPickRay(x, y, 0.0F, 0.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    if (pickRay != null) {
      // Only the last card of each pile is tested, as that is the one on top; an empty pile is
      // skipped.
      int size = data.getDiscardCards().size();
      if (size != 0) {
        String key = (String) data.getDiscardCards().get(size - 1);
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        // Refreshed before every test so the ray is checked against the instance's current vertex
        // array.
        instance.updateVertices();
        // The mesh vertex size is in bytes, so dividing by 4 (bytes per float) gives the stride in
        // floats; a position, normal and texture-coordinate vertex of 32 bytes gives a stride of
        // 8.
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
          return true;
        }
      }
      int wonSize = data.getWonCards().size();
      if (wonSize != 0) {
        String key = (String) data.getWonCards().get(wonSize - 1);
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
          return true;
        }
      }
      if (data.getHand().size() != 0) {
        // The list at index 2 is read whenever any hand exists, so by then the hands are expected
        // to hold at least three lists.
        ListIterator iterator = ((ArrayList) data.getHand().get(2)).listIterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
          instance.updateVertices();
          if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
              instance.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
            return true;
          }
        }
      }
      // Every table card is tested in list order and the first hit ends the search; card keys are
      // looked up without a null check, so each key must have an entry in cardInstances.
      ListIterator iterator = data.getOwnCards().listIterator();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
          return true;
        }
      }
      // The board model is optional here, unlike the cards, so a missing entry just skips the
      // test.
      ButiModelInstance instance = (ButiModelInstance) namedInstances.get("pissarra3");
      if (instance != null) {
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, hitPoint)) {
          return true;
        }
      }
    }
    // False both when no ray could be built and when nothing was hit; on a hit the static
    // intersection vector holds the last point found.
    return false;
  }

  /** Crea els batches, la il·luminació, la càmera, la font i els botons. */
  public void setupScene() {
    modelBatch = new ModelBatch();
    spriteBatch = new SpriteBatch();
    environment = new Environment();
    // Full white ambient light plus one grey directional light; only the board model is rendered
    // with this environment.
    environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 1.0F, 1.0F, 1.0F, 1.0F));
    environment.add(new DirectionalLight().set(0.6F, 0.6F, 0.6F, -0.8F, -1.0F, -0.2F));
    // Done before the font and buttons so the camera and input exist when they are built.
    initCameraAndInput();
    float scale = GameConfig.scale;
    // La mida de la font depèn de l'escala de pantalla
    if (scale < 0.69F) {
      font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
      font.getData().setScale(GameConfig.scale);
    } else if (scale >= 0.69F && scale <= 1.0F) {
      font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
    } else if (scale > 1.0F && scale < 1.12F) {
      font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
      font.getData().setScale(GameConfig.scale);
    } else if (scale >= 1.12F) {
      font = new BitmapFont(Gdx.files.internal("data/fonts/Chalkduster_60.fnt"), false);
      font.getData().setScale(Math.min(GameConfig.scale, 2.0F));
    }
    // Cleared so the frame-time average, which paces the message fade, is built from this screen's
    // frames only.
    GameConfig.frameTimer.reset();
    buildButtons();
  }

  @Override
  public void hide() {
    super.hide();
    Gdx.app.log("hide", "inici");
    // Progress is saved before any resource is released.
    persistProgress();
    if (frameBuffer != null) {
      frameBuffer.dispose();
    }
    // Only the v2 and v3 card loaders create the background texture, so it may be absent.
    if (backgroundTexture != null) {
      backgroundTexture.dispose();
    }
    String avatarPath = config.userName;
    // The avatar texture is only released when the config names a non-empty avatar path.
    if (avatarPath != null && !avatarPath.equals("")) {
      if (avatarTexture != null) {
        avatarTexture.dispose();
      }
    }
    modelBatch.dispose();
    spriteBatch.dispose();
    // Both maps are emptied so no model instance is reached through this screen afterwards.
    cardInstances.clear();
    namedInstances.clear();
    font.dispose();
    Gdx.app.log("hide", "final");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The flag makes a repeated back press a no-op and makes render return at once, so the menu
    // screen is pushed only once.
    if (!dragging) {
      MenuPlayScreen menuPlayScreen = new MenuPlayScreen(game(), "Menu Play Screen");
      game().setScreen(menuPlayScreen);
      // Render may have turned continuous rendering off, so it is turned back on for the menu
      // screen.
      Gdx.graphics.setContinuousRendering(true);
      dragging = true;
    }
  }

  @Override
  public void pause() {
    super.pause();
    Gdx.app.log("pause", "inici");
    // Saved on pause as well as hide, so progress survives when the app is paused and not resumed.
    persistProgress();
    Gdx.app.log("pause", "final");
  }

  @Override
  public void render(float frameTime) {
    super.render(frameTime);
    // Once the screen has handed over to the menu nothing more is drawn or updated.
    if (dragging) return;

    // One-shot refresh armed by the constructor; because the flag is static, any instance's render
    // consumes it.
    if (isSelectionLocked) {
      refreshModels();
      loadAvatars();
      // A non-zero hand count updates the flags; otherwise they are reset.
      if (data.getPartida().getCantActual() != 0) {
        updateFlag(true);
      } else {
        resetBanderetes();
      }
      refreshMiniPissarres();
      // A level of zero leaves the current colour untouched.
      if (data.getRound() != 0) setBlackColor(0, data.getRound());
      if (data.getHandNumber() != 0) setWoodColor(0, data.getHandNumber());
      updateButtons();
      isSelectionLocked = false;
    }

    // Frame times are sampled only while animating, so the average reflects animated frames.
    if (data.isDealer()) GameConfig.frameTimer.addSample(frameTime);

    Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

    // Only depth is cleared because the background sprite repaints the whole colour buffer next.
    Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

    spriteBatch.begin();
    backgroundSprite.draw(spriteBatch);
    spriteBatch.end();

    gestureListener.updateCamera();

    // La casella només es mostra amb la càmera a la posició inicial
    Vector3 targetPosition = camera.position;
    // Exact float comparison: the slot shows only when the camera sits precisely at (0,
    // cameraHeight, 0.1) and the notebook is hidden.
    if (targetPosition.x == 0 && targetPosition.y == cameraHeight && targetPosition.z == 0.1f) {
      if (!data.isBlocked()) notesButton.setVisible(true);
    } else {
      if (notesButton.isVisible()) notesButton.setVisible(false);
    }

    if (data.isDealer()) {
      updateInstances();
    } else {
      // The wait counts down in seconds; a 0.5 s wait at 60 fps lasts about 30 frames before the
      // state machine runs again.
      if (data.getTimeLeft() > 0f) {
        data.setTimeLeft(data.getTimeLeft() - Gdx.graphics.getDeltaTime());
      } else {
        // A held touch is released once mouse button 0 is up, so the state machine never advances
        // mid-press.
        if (data.isStarted() && !Gdx.input.isButtonPressed(0)) {
          data.setStarted(false);
        }
        if (!data.isStarted()) {
          actualitzaEstat();
          // The tap is consumed after one state step so it is not handled twice.
          if (gestureListener.tapped) gestureListener.tapped = false;
        }
      }
    }
    // A step that handed over to the statistics screen has freed the batches this frame would use.
    if (dragging) return;

    // Depth testing and back-face culling are enabled only for the 3D pass and disabled afterwards
    // so the 2D text and Stage draw over the models.
    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
    Gdx.gl.glEnable(GL20.GL_CULL_FACE);

    if (firstRender) {
      // glGetIntegerv needs a buffer that can hold its output; only the first value is read.
      IntBuffer depthBits = BufferUtils.newIntBuffer(16);
      Gdx.gl20.glGetIntegerv(GL20.GL_DEPTH_BITS, depthBits);
      Gdx.app.log("render", "GL_DEPTH_BITS: " + depthBits.get(0));
      firstRender = false;
    }

    modelBatch.begin(camera);
    // Cards are rendered without an environment, so they are unlit.
    for (ButiModelInstance instance : (Collection<ButiModelInstance>) cardInstances.values()) {
      modelBatch.render(instance);
    }
    for (String nom : (Set<String>) namedInstances.keySet()) {
      // Només la pissarra es dibuixa amb il·luminació
      if (nom.equals("pissarra3")) {
        modelBatch.render((RenderableProvider) namedInstances.get(nom), environment);
      } else {
        modelBatch.render((RenderableProvider) namedInstances.get(nom));
      }
    }
    modelBatch.end();
    Gdx.gl.glDisable(GL20.GL_CULL_FACE);
    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);

    if (data.isBlocked()) {
      hideNotebook();
    }

    // Missatge que s'esvaeix a mesura que baixa el comptador
    if (config.reducedMotion && data.getAnimationTime() > 0f) {
      spriteBatch.begin();
      // Fully opaque above 100, then alpha is timer/100, so a timer of 50 draws at half opacity.
      if (data.getAnimationTime() > 100) {
        font.setColor(0, 0, 1, 1);
      } else {
        font.setColor(0, 0, 1, data.getAnimationTime() / 100f);
      }
      font.draw(spriteBatch, data.getUserName(), (Gdx.graphics.getWidth() - 80) / 2, (Gdx.graphics.getHeight() / 2) + 50);
      spriteBatch.end();
      // The average frame time times 60 is about 1 at 60 fps, so the timer drops roughly one unit
      // per frame at that rate and 100 units last about 100 frames.
      data.setAnimationTime(data.getAnimationTime() - (GameConfig.frameTimer.getAverage() * 60f));
    }
    stage().draw();
    // Counts the Stage root's and each button's queued actions; any running action keeps
    // continuous rendering on.
    pendingActions = 0;
    pendingActions += stage().getRoot().getActions().size;
    pendingActions += notesButton.getActions().size;
    pendingActions += notebookActor.getActions().size;
    pendingActions += pageCornerActor.getActions().size;

    pendingActions += oroButton.getActions().size;
    pendingActions += copaButton.getActions().size;
    pendingActions += espasaButton.getActions().size;
    pendingActions += bastoButton.getActions().size;
    pendingActions += butiButton.getActions().size;
    pendingActions += contrarButton.getActions().size;
    pendingActions += recontrarButton.getActions().size;
    pendingActions += santVicencButton.getActions().size;
    pendingActions += delegarButton.getActions().size;
    pendingActions += novaPartidaButton.getActions().size;
    pendingActions += noButton.getActions().size;

    // Sense res en moviment i esperant l'usuari, es deixa de renderitzar contínuament
    if (!data.isDealer() && data.getTimeLeft() == 0 && data.getPointsLeft() == 0 &&
      (!config.reducedMotion || config.reducedMotion && data.getAnimationTime() == 0) &&
      !data.isBlocked() &&
      pendingActions == 0 &&
      !dragging &&
      !gestureListener.cameraMoving && !gestureListener.flinging &&
      ( data.getState() == Estat.HUMA_FER_TRUMFO
        || data.getState() == Estat.CONTRAR_HUMA
        || data.getState() == Estat.RECONTRAR_HUMA
        || data.getState() == Estat.SANTVICENÇ_HUMA
        || data.getState() == Estat.SELECCIONAR
        || data.getState() == Estat.ULTIMA_BASA_NOS
        || data.getState() == Estat.ULTIMA_BASA_ELLS
        || data.getState() == Estat.AMAGAR_AVATAR
        || data.getState() == Estat.CONFIRMAR_SELECCIO
        || data.getState() == Estat.FINAL_MA
        || data.getState() == Estat.NOVA_PARTIDA
      )) {
      Gdx.graphics.setContinuousRendering(false);
    } else {
      Gdx.graphics.setContinuousRendering(true);
    }
  }

  @Override
  public void resize (int width, int height) {
    super.resize(width, height);
    Gdx.app.log("resize", "entro: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
    // Camera and input are rebuilt so the projection matches the new window size.
    initCameraAndInput();
  }

  @Override
  public void resume () {
    super.resume();
    // A fresh averager replaces the old one so frame times from before the pause are not averaged
    // in.
    GameConfig.frameTimer = new FrameTimeAverager();
    if (config.userName != null && !config.userName.equals("") && avatarTexture != null) {
      avatarTexture.dispose();
    }
    loadAvatar();
    // After the textures are reloaded, the avatar texture is reattached as the diffuse texture of
    // material 1 of the board model.
    TextureAttribute foto = new TextureAttribute(TextureAttribute.Diffuse, avatarTexture);
    ((ButiModelInstance) namedInstances.get("pissarra3")).materials.get(1).set(foto);
  }

  public PartidaScreen(GameApp game, String name, int mode) {
    super(game, name);
    // The game state starts in Estat.INICIALITZAR with empty lists and the shared camera distance.
    data = new PartidaScreenDades(false, false, false, false, false, false, false, false, 0.0F, false, 0, false,
        Estat.INICIALITZAR, false, false, new boolean[] {false, false, false, false}, new int[] {0, 0, 0, 0},
        0.0F, null, new ArrayList<>(), 0.0F, new ArrayList<>(), 0, new float[4], false, null, null, false, false,
        null, false, null, 0, 0, null, cameraDistance, 0, 0, new ArrayList<>(), new ArrayList<>(),
        new ArrayList<>(), new ArrayList<>(), new float[2], new ArrayList<>());
    // En iPads grans la càmera es col·loca a una altra alçada
    if (Gdx.app.getType() == Application.ApplicationType.iOS && Gdx.graphics.getWidth() > 1500) {
      cameraHeight = GameConfig.cameraHeightLarge;
    } else {
      cameraHeight = GameConfig.cameraHeight;
    }
    // Order matters: assets are loaded before they are used, config is read before applyConfig,
    // setupScene builds the buttons, whose atlas loadAssets reads, and the refresh flag is set last.
    game().getAssets().load();
    loadLabels();
    config = configStore.loadConfig();
    applyConfig();
    stats = configStore.loadStats(true);
    setupScene();
    loadAssets();
    isSelectionLocked = true;
    Gdx.app.log("PartidaScreen", "RenderEstat : " + data.getState());
  }

  /**
   * Every InputProcessor callback returns false, so no input event is consumed here and each
   * passes on to any other processor.
   */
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
  public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
    return false;
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    return false;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    return false;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    return false;
  }

	/*
	 * The trump, answer and notebook buttons that the state machine shows and hides, and the
	 * notebook page sprite. Each answer button only records the player's choice in data; the
	 * handleHuma* methods read it on the next state step.
	 */
	private void addMatchButtons() {
		final float scale = GameConfig.scale;
		final String lang = GameConfig.idioma.getCodi().substring(0, 2).toUpperCase();

		// Row of five suit buttons, centred, with their bottom edge at mid-height.
		final float xRow = (ScreenSize.width - (125f * scale * 5f + 40f)) / 2f;
		final float step = 125f * scale + 10f;
		oroButton = addMatchButton(125f, 150f, "boto_oro", xRow, ScreenSize.height / 2f, () -> data.setSuit('O'));
		copaButton = addMatchButton(125f, 150f, "boto_copa", xRow + step, ScreenSize.height / 2f, () -> data.setSuit('C'));
		espasaButton = addMatchButton(125f, 150f, "boto_espasa", xRow + step * 2, ScreenSize.height / 2f, () -> data.setSuit('E'));
		bastoButton = addMatchButton(125f, 150f, "boto_basto", xRow + step * 3, ScreenSize.height / 2f, () -> data.setSuit('B'));
		butiButton = addMatchButton(125f, 150f, "boto_buti", xRow + step * 4, ScreenSize.height / 2f, () -> data.setSuit('T'));

		// Answer buttons, centred; delegar and no sit below the centre line, the others on it.
		final float xMid = ScreenSize.width / 2f - 90f * scale;
		delegarButton = addMatchButton(180f, 60f, "boto_delegar_" + lang, xMid, ScreenSize.height / 2f - (60f * scale + 40f), () -> data.setSuit('D'));
		noButton = addMatchButton(180f, 60f, "boto_no", xMid, ScreenSize.height / 2f - (60f * scale + 20f), () -> data.setCanPlay(true));
		contrarButton = addMatchButton(180f, 60f, "boto_contrar", xMid, ScreenSize.height / 2f, () -> data.setPaused(true));
		recontrarButton = addMatchButton(180f, 60f, "boto_recontrar", xMid, ScreenSize.height / 2f, () -> data.setHumanTurn(true));
		santVicencButton = addMatchButton(180f, 60f, "boto_sant_vicenc", xMid, ScreenSize.height / 2f, () -> data.setBotTurn(true));
		novaPartidaButton = addMatchButton(180f, 60f, "boto_nova_partida_" + lang, xMid, ScreenSize.height / 2f, () -> data.setCanBid(true));

		// Notebook button at the bottom right: shows the notebook at its last page, as a scored
		// hand does.
		notesButton = addMatchButton(70f, 80f, "button_notes", ScreenSize.width - (70f * scale + 15f), 15f, () -> {
			data.setCurrentPlayer(0);
			refreshNotebook();
			data.setBlocked(true);
			Effects.applyEffect(notebookActor);
			notebookActor.setVisible(true);
			Effects.applyEffect(pageCornerActor);
			pageCornerActor.setVisible(true);
			notesButton.setVisible(false);
		});
		notesButton.setTouchable(Touchable.disabled);

		// The notebook page, centred; a click on it lets hideNotebook close it.
		final float xPage = ScreenSize.width / 2f - 200f * scale;
		final float yPage = ScreenSize.height / 2f - 270f * scale;
		notebookActor = addMatchButton(400f, 540f, "llibreta", xPage, yPage, () -> data.setPendingAnimation(true));
		// The page corner over the notebook's lower right corner turns to the next page, and
		// after the last one back to the first.
		pageCornerActor = addMatchButton(64f, 64f, "cantonada_pagina", xPage + 328f * scale, yPage + 8f * scale, () -> {
			int pagina = data.getCurrentPlayer() + 1;
			if (pagina > (notebookLines() + 13) / 14)
				pagina = 1;
			data.setCurrentPlayer(pagina);
			refreshNotebook();
		});
		llibretaSprite = new Sprite(atlas.findRegion("llibreta"));

		for (ButtonImage button : new ButtonImage[] { oroButton, copaButton, espasaButton, bastoButton, butiButton, delegarButton,
				noButton, contrarButton, recontrarButton, santVicencButton, novaPartidaButton, notebookActor, pageCornerActor })
			button.setVisible(false);
		Effects.resetEffects(notebookActor);
		Effects.resetEffects(pageCornerActor);
	}

	/**
	 * Builds one button from a menuAtlas region at the given size, times GameConfig.scale, and
	 * place, centres its origin and adds it to the stage. A press plays the click sound, as the
	 * back button does, and a click runs the action.
	 */
	private ButtonImage addMatchButton(float width, float height, String region, float x, float y, final Runnable action) {
		final ButtonImage boto = new ButtonImage(width * GameConfig.scale, height * GameConfig.scale, atlas.findRegion(region), false);
		boto.setPosition(x, y);
		UtilsOrigin.setOrigins(UtilsOrigin.Origin.CENTER, boto);
		boto.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				action.run();
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				GameConfig.sounds.play(GameConfig.clickSound, GameConfig.volume);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		getStage().addActor(boto);
		return boto;
	}

	/**
	 * A scored hand leaves the notebook up with data blocked; the hand is over once a click on
	 * the notebook has let hideNotebook close it.
	 */
	private boolean isRoundFinished() {
		return !data.isBlocked();
	}
} // public class PartidaScreen
