/*
 * The game's shared settings and services, read by every screen. Several values are read under
 * more than one name; those names are declared together and set together:
 * - the UI scale (scale, uiScale, scaleFactor, sizeRatio and the x/y ratios) by ScreenSize.init;
 * - the texts (locale, texts, strings, i18n, translator, language, idioma) share one language;
 * - the sound player (audio, soundPlayer, sounds, sound, audioPlayer, so);
 * - the frame timer: frameTimer is replaced by each match screen, and timer, timing, timeScale,
 *   timeScaler and scaler always act on the current one;
 * - the card format (cardFormat, formatCartes).
 * Durations are in seconds of play at normal speed; colorIndex is the game speed, 1 to 5.
 */
package app.dialog;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayer;
import game.FrameTimeAverager;
import services.GameServices;
import util.LocaleFactory;
import util.Texts;

public final class GameConfig {
    private GameConfig() {
    }

    // screen scale, set by ScreenSize.init
    public static float scale = 1f, uiScale = 1f, scaleFactor = 1f, sizeRatio = 1f, posxRatio = 1f, posyRatio = 1f,
            spacingScale = 1f, verticalScale = 1f;

    // texts of the chosen language
    public static Texts locale = LocaleFactory.create(), texts = locale, strings = locale, i18n = locale, translator = locale,
            language = locale, idioma = locale;

    // sounds
    public static AudioPlayer audio = new AudioPlayer(), soundPlayer = audio, sounds = audio, sound = audio, audioPlayer = audio,
            so = audio;
    /** The button click, set by the main menu once the assets are loaded. */
    public static Sound clickSound, soundClick;
    public static float soundVolume = 1f, clickVolume = 1f, volume = 1f, volumEfectes = 1f, musicVolume = 0.5f;

    // timing
    public static FrameTimeAverager frameTimer = new FrameTimeAverager();
    public static final Timing timer = new Timing(), timing = timer, timeScale = timer, timeScaler = timer, scaler = timer;
    /** Game speed from the settings: 1 doubles every duration and pause, 3 keeps them, 5 halves them. */
    public static int colorIndex = 3;

    /** The frame timer's answers, always from the current frameTimer. */
    public static final class Timing {
        public void update() {
            frameTimer.updateAverage();
        }

        public float getDelta() {
            return frameTimer.getAverage();
        }

        /** Frames that a duration of seconds lasts at the game speed. */
        public float toSteps(float seconds) {
            return frameTimer.scaleDelta(seconds);
        }

        /** Seconds that a pause of seconds lasts at the game speed. */
        public float scale(float seconds) {
            return frameTimer.adjustForDelay(seconds);
        }
    }

    /** The game services, set with the game's (GameApp.setGameServices). */
    public static GameServices preloader;

    // the card models' format, 1 to 3; the match screens free the card atlas that 2 and 3 load
    public static int cardFormat = 3, formatCartes = cardFormat;
    // cards: 1 to 12 of each suit (oros, copes, espases, bastos), named as Carta.getNom does
    public static final List<String> cardNames = new ArrayList<String>();

    static {
        for (String suit : new String[]{"o", "c", "e", "b"})
            for (int num = 1; num <= 12; num++)
                cardNames.add(num + suit);
    }

    // state shared between screens
    public static boolean loginPending, welcomeChatShown;
    public static int phase;

    // points: a team wins by going over puntsPartida
    public static int puntsGuanyar = 100, puntsPartida = 100;
    public static int rankingLines = 100;

    // online turn timer, in seconds; TIMER_OFF and timeoutUnset mean no timer runs
    public static final float TIMER_OFF = -1f, timeoutUnset = -1f, TURN_TIME = 30f, turnTimeout = 30f;
    public static final float BASE_FACTOR = 1f;

    // card and board movements
    public static final float dealDuration = 0.25f, layoutDuration = 0.3f, lowerDuration = 0.2f, raiseDuration = 0.3f,
            miniPissarraDuration = 0.3f, collectDuration = 0.3f, playDuration = 0.3f, opponentPlayDuration = 0.45f,
            throwDuration = 0.45f, selectDuration = 0.15f, selectMoveTime = 0.15f, moveDuration = 0.3f,
            repositionDuration = 0.3f, hideDuration = 0.3f, pileMoveTime = 0.3f, tempsAnimacio = 0.2f,
            moveInterpolation = 0.3f, nudgeInterpolation = 0.15f, cardSpeed = 0.3f, minipissarraSpeed = 0.3f,
            pissarraSpeed = 0.3f, animBaixar = 0.2f, animColocar = 0.3f, animRecollir = 0.3f, animSpeed = 0.3f,
            animTirar = 0.45f, animUltimaBasa = 0.3f;

    // pauses between the steps of a hand
    public static final float delayStart = 1f, delayContra = 1f, delayTrumfo = 1f, delayStep = 0.5f, delayLast = 1.5f,
            delayCard = 0.5f, pauseAnswer = 1f, pauseNewHand = 1f, pauseThinking = 0.5f, pauseTrumpShown = 1.5f,
            pauseTurn = 0.5f, tempsPausaBasa = 1.5f, tempsPausaCant = 1.5f;

    // camera heights over the table
    public static final float cameraHeight = 180f, cameraHeightLarge = 190f, tabletCameraHeight = 190f,
            cameraMinY = 100f, minCameraY = 100f, cameraBaseY = 180f, cameraBaseYIos = 190f, defaultZoomY = 180f,
            largeScreenZoomY = 190f;

    // chat and player colours
    public static final Color colorDefault = Color.WHITE, colorOwn = Color.YELLOW, colorPartner = Color.GREEN,
            colorLeft = Color.ORANGE, colorRight = Color.CYAN, colorSeat1 = Color.YELLOW, colorSeat2 = Color.CYAN,
            colorSeat3 = Color.GREEN, colorSeat4 = Color.ORANGE, systemColor = Color.SALMON;
}
