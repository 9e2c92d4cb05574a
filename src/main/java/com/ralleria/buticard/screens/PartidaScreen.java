/*
 * A libGDX screen for a card game that also takes raw input through InputProcessor. It keeps
 * static tables of card fan offsets, many texture, sound and button fields, and a
 * PartidaScreenDades object that holds the game state. The constructor builds that state in its
 * initial Estat.INICIALITZAR state and picks a UI scale from the platform and screen width. It
 * then runs a fixed sequence: refresh services, load labels, build buttons, load and apply the
 * stored config, load stats, and finally set up the graphics.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.badlogic.gdx.Application;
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
import game.GameApp;
import layout.UiConstants;
import app.storage.GameStateStore;
import widgets.ButtonImage;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends BaseScreen for the screen lifecycle and implements InputProcessor, so this object can
 * itself receive touch and key events; the gestureDetector and inputMultiplexer fields sit beside
 * that role.
 */
public class PartidaScreen extends
        BaseScreen
        implements
        InputProcessor
{

    private static Color highlightColor = Color.YELLOW;
    /**
     * alert2Color is a new Color copied from Color.RED, so changing it leaves the shared library
     * constant untouched. highlightColor, by contrast, holds the Color.YELLOW instance itself, so
     * changing it in place would also change Color.YELLOW.
     */
    private static Color alert2Color = new Color(Color.RED);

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
     */
    private static float mmCameraDistance = 35.0f;
    private static boolean mmSelectionLocked = false;
    /**
     * One static scratch vector shared by all instances, so any value written into it must be used
     * before the next write overwrites it.
     */
    private static Vector3 tmpVector = new Vector3();

    private Environment environment;
    private TextureAttribute backgroundTextureAttr;
    private PerspectiveCamera camera;
    private TextureAttribute botAttribute;
    private GestureHandler gestureListener;
    private TextureAttribute cardTexAttrI;
    private GestureDetector gestureDetector;
    private TextureAttribute cardTexAttrE;
    private InputMultiplexer inputMultiplexer;
    private TextureAttribute cardTexAttrF;
    private BitmapFont font;
    private TextureAttribute cardTexAttrG;
    private String floatText;
    private TextureAttribute cardTexAttrH;
    private String labelMa;
    private TextureAttribute bastoAttribute;
    private String hintText;
    private TextureAttribute backTextureAttr;
    private String botName;
    private TextureAttribute extraTextureAttr;
    private String bonusText;
    private ModelBatch modelBatch;
    private Color blackColor;
    private SpriteBatch spriteBatch;
    private Color woodColor;
    private TextureRegion tableRegion;
    private Sound cardSound1;
    private Sprite backgroundSprite;
    private Sound cardSound2;
    private ButtonImage backButton;
    private Sound errorSound;
    private TextureAtlas atlas;
    private Sound winSound;
    private ButtonImage buttonActorR;
    private Sound loseSound;
    private ButtonImage buttonActorS;
    private Sound clickSound;
    private ButtonImage buttonActorT;
    private Sound avatarSound;
    private ButtonImage bastoButton;
    private Sound dealSound;
    private ButtonImage butiButton;
    private Sound foldTrickSound;
    private ButtonImage buttonActorW;
    private ButtonImage buttonActorX;
    private ButtonImage buttonActorY;
    private ButtonImage buttonActorZ;
    private ButtonImage buttonActorA;
    private ButtonImage buttonActorB;
    private ButtonImage cardSlot12;
    private ButtonImage cardSlot13;
    private ButtonImage cardSlot14;
    private TextureRegion backRegion;
    private TextureRegion backgroundRegion;
    private Sprite iconSprite;
    private Texture backgroundTexture;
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
    private TextureAttribute attrCarta;
    private TextureAttribute attrTrumfoBotDelega;
    /**
     * Public, raw-typed maps that other classes can read and change directly; nothing here
     * restricts the key or value types.
     */
    public HashMap cardInstances = new HashMap();
    public HashMap namedInstances = new HashMap();
    private FrameBuffer frameBuffer = null;
    private StringBuilder nameBuilder = new StringBuilder();
    /**
     * Each screen gets its own store, which the constructor uses to load both the config and the
     * stats.
     */
    private GameStateStore store = new GameStateStore();
    /**
     * Starts true and is set for each new screen; it marks that no frame has been rendered yet.
     */
    private boolean firstRender = true;
    private int needsAnimation = 0;
    private boolean needsHighlight = false;
    /**
     * Public, and assigned in the constructor before anything else reads it, so it is never null
     * once construction has finished.
     */
    public PartidaScreenDades data;
    /**
     * Set once in the constructor, from either UiConstants.tabletScale or UiConstants.mobileScale.
     */
    private float uiScale;
    private ConfigDades mmConfig;
    private StatsDades stats;


    public PartidaScreen(GameApp instancia, String strOpcioDepuracio) {

        // The call to the superclass must come first, so BaseScreen is set up with the game
        // instance before any state or resources here are built.
        super(instancia, strOpcioDepuracio);

        // The arguments are positional, so their order must match the PartidaScreenDades
        // constructor exactly. All flags start false, the state is Estat.INICIALITZAR, the
        // four-element boolean, int and float arrays start zeroed, each list starts empty, and the
        // camera distance comes from mmCameraDistance (35.0f unless it has been changed).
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
                mmCameraDistance,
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
        // here, so a later resize does not change uiScale.
        if(Gdx.app.getType() == Application.ApplicationType.iOS
           && Gdx.graphics.getWidth() > 1500) {

            uiScale = UiConstants.tabletScale; // Tablet

        } else {

            uiScale = UiConstants.mobileScale; // Mobil

        }

        // Services are refreshed before any labels or buttons are created, and the rest of the
        // setup runs in a fixed order, with graphics initialised last.
        getGame().getServices().refresh();
        loadLabels();
        buildButtons();
        // mmConfig starts out null, so it must be loaded on this line before applyConfig runs on
        // the next one.
        mmConfig = store.loadConfig();
        applyConfig();
        // Stats are loaded only after the config has been applied; the stored result goes into the
        // stats field before initGraphics runs.
        stats = store.loadStats(true);
        initGraphics();
    } // PartidaScreen()

} // public class PartidaScreen
