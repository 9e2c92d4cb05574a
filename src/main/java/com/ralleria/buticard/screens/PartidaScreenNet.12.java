/*
 * Runs the networked match screen one frame at a time. Each frame counts down the player's turn
 * timer, reconnects the shared ConnexioGlobal client when the link drops, and fits the chat window
 * to the visible height. It then advances the card animation or the game state held in dades, and
 * draws the overlay, the 3D board and cards, the player names, the last-trick points, the stage
 * and the timer. When nothing is moving and the match waits for input, it switches libGDX
 * continuous rendering off, so further frames come only from events. resume rebuilds the frame
 * timer, stops any refresh timer and reloads the avatar textures from local files.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.BufferUtils;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import game.ButiCardGame;
import game.FrameTimeAverager;
import widget.ButtonImage;
import base.BaseScreen;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class PartidaScreenNet extends BaseScreen implements InputProcessor {
    /**
     * Static, so all instances share it; render lowers it by the frame delta while it is positive,
     * and nothing shown here reads it.
     */
    private static float cameraAngle = 0;
    /**
     * In render this works as the reconnect budget in seconds: it drops only while a retry delay
     * is being waited out, and at zero or below the connection error dialog is shown instead of
     * another attempt.
     */
    private float cardWidth = 40;
    private float alcadaCamera;
    /**
     * Seconds left before the next reconnect attempt; it starts at 0, so the first attempt is
     * immediate, and is set to 2 whenever an old client is closed.
     */
    private float reconnectDelay;
    /**
     * Seconds left in the player's turn; the GameConfig.TIMER_OFF sentinel means no turn timer is
     * running.
     */
    private float cardSpeed = GameConfig.TIMER_OFF;
    /**
     * Set when continuous rendering is switched off; the next animating frame clears it instead of
     * feeding frameTimer, so a delta that may span the idle gap is not averaged in.
     */
    private boolean isHost = false;

    DadesLogin dadesLogin = ButiCardGame.getPlatform().getDadesLogin();

    /**
     * Raw map whose values render casts to ButiModelInstance and draws in the card pass.
     */
    public HashMap cardInstances = new HashMap<>();
    /**
     * Keys are cast to String; only "pissarra3" is drawn with the lighting environment, and resume
     * puts the avatar texture on its material 1.
     */
    public HashMap boardInstances = new HashMap<>();

    private Texture avatarSeat2 = null;
    private Texture avatarTexture = null;

    private Texture counterTextTexture;

    private Texture botifarraTextTexture;
    private ConfigDades config;

    /**
     * Shows the connection error; its isShowing check keeps render from opening a second error
     * dialog.
     */
    LoginDialogs animacions = new LoginDialogs();

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returns false so the touch passes on to any other input processor.
        return false;
    }

    @Override
    public void render(float dt) {
        super.render(dt);

        // Turn timer countdown
        if (cardSpeed != GameConfig.TIMER_OFF && pausedSeconds == 0) {
            if (cardSpeed > 0) {
                cardSpeed -= dt;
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
        ) && cardSpeed == GameConfig.TIMER_OFF) {
            cardSpeed = GameConfig.TURN_TIME;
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
        ) && cardSpeed != GameConfig.TIMER_OFF) {
            cardSpeed = GameConfig.TIMER_OFF;
            pausedSeconds = 0;
        }

        // Applies time spent paused, once: a pause of at least TURN_TIME counts as a timeout, and
        // a shorter one is taken off the clock. For example, 20 s left with pausedSeconds 5 leaves
        // 15 s.
        if (pausedSeconds != 0) {
            if (pausedSeconds >= GameConfig.TURN_TIME) {
                handleTimeout();
                cardSpeed = GameConfig.TIMER_OFF;
            } else {
                cardSpeed = cardSpeed - pausedSeconds;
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
                if (!animacions.isShowing()) {
                    dialegObert = true;
                    animacions.showError(GameConfig.texts.get("missatgeErrorConnexio"), this);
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
                boardActor.setVisible(true);
            }
        } else {
            if (boardActor.isVisible()) {
                boardActor.setVisible(false);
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
        if (cardSpeed != GameConfig.TIMER_OFF) {
            if (cardSpeed >= 0 && cardSpeed < GameConfig.TURN_TIME / 3) {
                spriteBatch.begin();
                fontGran.setColor(Color.RED);
                fontGran.draw(spriteBatch, formatTemps(cardSpeed), chatButton.getX() + chatButton.getWidth() * 2, chatButton.getY() + chatButton.getHeight() * 2);
                spriteBatch.end();
            }
        }

        // Recomputed every frame: scene2d actions queued on the root or on any button count as
        // motion and keep continuous rendering on.
        accionsPendents = 0;
        accionsPendents += stage().getRoot().getActions().size;
        accionsPendents += boardActor.getActions().size;
        accionsPendents += zoomInButton.getActions().size;
        accionsPendents += zoomOutButton.getActions().size;
        accionsPendents += menuButton.getActions().size;
        accionsPendents += soundButton.getActions().size;
        accionsPendents += scoreButton.getActions().size;
        accionsPendents += lastTrickButton.getActions().size;
        accionsPendents += helpButton.getActions().size;
        accionsPendents += settingsButton.getActions().size;
        accionsPendents += exitButton.getActions().size;
        accionsPendents += infoButton.getActions().size;
        accionsPendents += playersButton.getActions().size;
        accionsPendents += confirmButton.getActions().size;
        accionsPendents += cancelButton.getActions().size;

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
        GameConfig.frameTimer = null;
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
        FileHandle handle = Gdx.files.local("PSN_" + Integer.toString(1));
        if (handle.exists()) {
            refreshSeatAvatar(1, handle.readBytes(), false);
        }
        FileHandle handle1 = Gdx.files.local("PSN_" + Integer.toString(2));
        if (handle1.exists()) {
            refreshSeatAvatar(2, handle1.readBytes(), false);
        }
        FileHandle handle2 = Gdx.files.local("PSN_" + Integer.toString(4));
        if (handle2.exists()) {
            refreshSeatAvatar(4, handle2.readBytes(), false);
        }
    }

    /**
     * Frames left in the chat button pulse; render decrements it once per frame while chatPending
     * is set.
     */
    private float animTime = 0;
    private float animScale = 1;
    private float animStep = 0.05f;

    /**
     * Despite its name, this only gates the one-time depth-bits log in render.
     */
    private boolean isSoundOn = true;

    /**
     * Fixed when the screen is built, using integer arithmetic on the screen size: a 1920-wide
     * screen gives a chat width of 1520 and an x offset of 200. These values do not follow later
     * resizes.
     */
    final float amplada = Gdx.graphics.getWidth() * 760/960;
    final float alcadaChat = Gdx.graphics.getHeight() / 2;
    final float posX = Gdx.graphics.getWidth() * 100/960;
    final float halfScreenHeight = Gdx.graphics.getHeight() / 2;

    private boolean chatPending = false;
    private ButtonImage chatButton;

    private CameraController cameraController;

    private BitmapFont font;
    private BitmapFont fontGran;

    private ModelBatch modelBatch;
    private PerspectiveCamera camera;
    private Environment environment;
    private SpriteBatch spriteBatch;

    private Sprite overlaySprite;
    private ButtonImage boardActor;

    private TextureAttribute atributPissarra;
    private TextureAttribute textureAttribute;

    private Window chatWindow;
    private ScrollPane scrollPane;

    /**
     * Paused time waiting to be applied; render applies it once and then sets it back to 0.
     */
    float pausedSeconds = 0;

    private int accionsPendents = 0;

    private boolean actionDone = false;
    /**
     * Set when the connection error dialog opens; while it is set, reconnects and the turn-timer
     * abandon stop.
     */
    private boolean dialegObert = false;

    private ButtonImage sendButton;
    private ButtonImage menuButton;
    private ButtonImage soundButton;
    private ButtonImage confirmButton;
    private ButtonImage cancelButton;
    private ButtonImage zoomInButton;
    private ButtonImage zoomOutButton;
    private ButtonImage scoreButton;
    private ButtonImage lastTrickButton;
    private ButtonImage helpButton;
    private ButtonImage settingsButton;
    private ButtonImage exitButton;
    private ButtonImage infoButton;
    private ButtonImage playersButton;

    private TextureAtlas atlas2;

    /**
     * Checked in render to skip all drawing once the screen is disposed.
     */
    private boolean disposed = false;

    private String headerLine1;

    TimerTask refreshTask;

    Timer timer;

    /**
     * Shared match state: render reads its state and timers and writes the pause and points-fade
     * counters.
     */
    public PartidaScreenDades dades;
}
