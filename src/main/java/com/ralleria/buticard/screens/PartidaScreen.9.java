/*
 * Game-board screen that draws a background sprite, the 3D card and board models and a Stage of
 * buttons every frame, and picks models under a screen point by ray-triangle tests. The
 * constructor loads assets, labels, config and stats, then setupScene builds batches, lighting,
 * camera, font and buttons, and finally sets the static flag so the first render refreshes models,
 * avatars, flags, mini-boards and buttons before drawing. Each render either advances animations
 * or, once the wait time has run out and no touch is held, steps the state machine through
 * updateEstat. Continuous rendering is then switched off while nothing moves and the state waits
 * for the player. pause and hide save progress, hide also frees GPU resources, and resume rebuilds
 * the frame timer and reloads textures.
 */
package com.ralleria.buticard.screens;

import app.GameApp;
import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.BufferUtils;
import app.dialog.GameConfig;
import app.storage.GameStateStore;
import game.FrameTimeAverager;
import ui.ButtonImage;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

/**
 * Vista principal de joc (el tauler): dibuixa el fons, els models 3D de les
 * cartes i la pissarra, i els botons de l'Stage.
 */
public class PartidaScreen extends BaseScreen implements InputProcessor {

  /**
   * Starting camera distance handed to the PartidaScreenDades constructor; being static, it is
   * shared by every instance of the screen.
   */
  private static float cameraDistance = 35.0F;

  // Quan és cert, el primer render refresca models, avatars i botons
  private static boolean isSelectionLocked = false;

  // Punt d'intersecció de les proves de toc
  private static Vector3 intersection = new Vector3();

  private Environment environment;
  private TextureAttribute backTextureAttribute;
  private PerspectiveCamera camera;
  private CameraGestures gestureListener;
  private TextureAttribute frontTextureAttribute;
  private BitmapFont font;
  private TextureAttribute avatarTextureAttribute;
  private TextureAttribute boardTextureAttribute;
  private TextureAttribute flagTextureAttribute;
  private String language;
  private ModelBatch modelBatch;
  private Color blackColor;
  private SpriteBatch spriteBatch;
  private Sprite backgroundSprite;
  private ButtonImage menuButton;
  private ButtonImage orosButton;
  private ButtonImage copesButton;
  private ButtonImage espasesButton;
  private ButtonImage bastoButton;
  private ButtonImage butiButton;
  private ButtonImage contrarButton;
  private ButtonImage recontrarButton;
  private ButtonImage santVicencButton;
  private ButtonImage delegarButton;
  private ButtonImage confirmButton;
  private ButtonImage cancelButton;
  private ButtonImage cardSlot12;
  private ButtonImage cardSlot13;
  private ButtonImage cardSlot14;
  private Texture backgroundTexture;
  private TextureAttribute highlightTextureAttribute;
  private Texture avatarTexture;
  private Texture boardTexture;
  private Texture flagTexture;
  private TextureAttribute provisionalTextureAttribute;

  /** Models 3D de les cartes, per clau de carta. */
  public HashMap cardInstances = new HashMap<>();

  /** Altres models amb nom (p. ex. "pissarra3"). */
  public HashMap namedInstances = new HashMap<>();

  /**
   * Stays null unless something else creates it, which is why hide disposes it only when non-null.
   */
  private FrameBuffer frameBuffer = null;
  private StringBuilder textBuilder = new StringBuilder();
  private GameStateStore store = new GameStateStore();
  /**
   * Lets render log the depth-buffer precision on the first frame only.
   */
  private boolean firstRender = true;
  /**
   * Recomputed from zero every frame as the sum of queued Stage and button actions; it only feeds
   * the decision to stop continuous rendering.
   */
  private int pendingActions = 0;

  // Cert quan ja s'ha tornat al menú
  private boolean dragging = false;

  public PartidaScreenDades data;
  /**
   * Chosen in the constructor by platform and width; render compares the camera's y against it
   * exactly to decide whether the card slot is shown.
   */
  private float cameraHeight;
  private ConfigDades config;
  private StatsDades stats;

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
      int size = data.getDeck().size();
      if (size != 0) {
        String key = (String) data.getDeck().get(size - 1);
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        // Refreshed before every test so the ray is checked against the instance's current vertex
        // array.
        instance.updateVertices();
        // The mesh vertex size is in bytes, so dividing by 4 (bytes per float) gives the stride in
        // floats; a position, normal and texture-coordinate vertex of 32 bytes gives a stride of
        // 8.
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, intersection)) {
          return true;
        }
      }
      int wonSize = data.getWonCards().size();
      if (wonSize != 0) {
        String key = (String) data.getWonCards().get(wonSize - 1);
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, intersection)) {
          return true;
        }
      }
      if (data.getHands().size() != 0) {
        // The list at index 2 is read whenever any hand exists, so by then the hands are expected
        // to hold at least three lists.
        ListIterator iterator = ((ArrayList) data.getHands().get(2)).listIterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
          instance.updateVertices();
          if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
              instance.model.meshes.get(0).getVertexSize() / 4, intersection)) {
            return true;
          }
        }
      }
      // Every table card is tested in list order and the first hit ends the search; card keys are
      // looked up without a null check, so each key must have an entry in cardInstances.
      ListIterator iterator = data.getTableCards().listIterator();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        ButiModelInstance instance = (ButiModelInstance) cardInstances.get(key);
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, intersection)) {
          return true;
        }
      }
      // The board model is optional here, unlike the cards, so a missing entry just skips the
      // test.
      ButiModelInstance instance = (ButiModelInstance) namedInstances.get("pissarra3");
      if (instance != null) {
        instance.updateVertices();
        if (Intersector.intersectRayTriangles(pickRay, instance.vertices, instance.indices,
            instance.model.meshes.get(0).getVertexSize() / 4, intersection)) {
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
    // Disposed unconditionally, so the background texture must have been loaded by then.
    backgroundTexture.dispose();
    String avatarPath = config.avatarPath;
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
      if (data.getMatch().getHandCount() != 0) {
        updateFlag(true);
      } else {
        resetBanderetes();
      }
      refreshMiniPissarres();
      // A level of zero leaves the current colour untouched.
      if (data.getBlackLevel() != 0) setBlackColor(0, data.getBlackLevel());
      if (data.getWoodLevel() != 0) setWoodColor(0, data.getWoodLevel());
      updateButtons();
      isSelectionLocked = false;
    }

    // Frame times are sampled only while animating, so the average reflects animated frames.
    if (data.isAnimating()) GameConfig.frameTimer.addSample(frameTime);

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
      if (!data.isNotebookShown()) cardSlot12.setVisible(true);
    } else {
      if (cardSlot12.isVisible()) cardSlot12.setVisible(false);
    }

    if (data.isAnimating()) {
      updateInstances();
    } else {
      // The wait counts down in seconds; a 0.5 s wait at 60 fps lasts about 30 frames before the
      // state machine runs again.
      if (data.getWaitTime() > 0f) {
        data.setWaitTime(data.getWaitTime() - Gdx.graphics.getDeltaTime());
      } else {
        // A held touch is released once mouse button 0 is up, so the state machine never advances
        // mid-press.
        if (data.isTouchHeld() && !Gdx.input.isButtonPressed(0)) {
          data.setTouchHeld(false);
        }
        if (!data.isTouchHeld()) {
          updateEstat();
          // The tap is consumed after one state step so it is not handled twice.
          if (gestureListener.tapped) gestureListener.tapped = false;
        }
      }
    }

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

    if (data.isNotebookShown()) {
      hideNotebook();
    }

    // Missatge que s'esvaeix a mesura que baixa el comptador
    if (config.reducedMotion && data.getMessageTimer() > 0f) {
      spriteBatch.begin();
      // Fully opaque above 100, then alpha is timer/100, so a timer of 50 draws at half opacity.
      if (data.getMessageTimer() > 100) {
        font.setColor(0, 0, 1, 1);
      } else {
        font.setColor(0, 0, 1, data.getMessageTimer() / 100f);
      }
      font.draw(spriteBatch, data.getMessage(), (Gdx.graphics.getWidth() - 80) / 2, (Gdx.graphics.getHeight() / 2) + 50);
      spriteBatch.end();
      // The average frame time times 60 is about 1 at 60 fps, so the timer drops roughly one unit
      // per frame at that rate and 100 units last about 100 frames.
      data.setMessageTimer(data.getMessageTimer() - (GameConfig.frameTimer.getAverage() * 60f));
    }
    stage().draw();
    // Counts the Stage root's and each button's queued actions; any running action keeps
    // continuous rendering on.
    pendingActions = 0;
    pendingActions += stage().getRoot().getActions().size;
    pendingActions += cardSlot12.getActions().size;
    pendingActions += cardSlot13.getActions().size;
    pendingActions += cardSlot14.getActions().size;

    pendingActions += orosButton.getActions().size;
    pendingActions += copesButton.getActions().size;
    pendingActions += espasesButton.getActions().size;
    pendingActions += bastoButton.getActions().size;
    pendingActions += butiButton.getActions().size;
    pendingActions += contrarButton.getActions().size;
    pendingActions += recontrarButton.getActions().size;
    pendingActions += santVicencButton.getActions().size;
    pendingActions += delegarButton.getActions().size;
    pendingActions += confirmButton.getActions().size;
    pendingActions += cancelButton.getActions().size;

    // Sense res en moviment i esperant l'usuari, es deixa de renderitzar contínuament
    if (!data.isAnimating() && data.getWaitTime() == 0 && data.getPauseTime() == 0 &&
      (!config.reducedMotion || config.reducedMotion && data.getMessageTimer() == 0) &&
      !data.isNotebookShown() &&
      pendingActions == 0 &&
      !dragging &&
      !gestureListener.cameraMoving && !gestureListener.flinging &&
      ( data.getEstat() == Estat.HUMA_FER_TRUMFO
        || data.getEstat() == Estat.CONTRAR_HUMA
        || data.getEstat() == Estat.RECONTRAR_HUMA
        || data.getEstat() == Estat.SANTVICENÇ_HUMA
        || data.getEstat() == Estat.SELECCIONAR
        || data.getEstat() == Estat.ULTIMA_BASA_NOS
        || data.getEstat() == Estat.ULTIMA_BASA_ELLS
        || data.getEstat() == Estat.AMAGAR_AVATAR
        || data.getEstat() == Estat.CONFIRMAR_SELECCIO
        || data.getEstat() == Estat.FINAL_MA
        || data.getEstat() == Estat.NOVA_PARTIDA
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
    GameConfig.frameTimer = null;
    GameConfig.frameTimer = new FrameTimeAverager();
    reloadTextures();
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
    // setupScene needs both, and the refresh flag is set last.
    game().getAssets().load();
    loadAssets();
    loadLabels();
    config = store.loadConfig();
    applyConfig();
    stats = store.loadStats(true);
    setupScene();
    isSelectionLocked = true;
    Gdx.app.log("PartidaScreen", "RenderEstat : " + data.getEstat());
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
}
