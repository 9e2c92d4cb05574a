/*
 * Game screen that keeps the 3D cards and board pieces as model instances in two name-keyed maps
 * and moves them by giving each one a new target position. It loads the cards in one of three
 * model variants, and it highlights board pieces by recoloring their materials. A paginated text
 * page is drawn into an offscreen frame buffer and shown on a button. Shared state lives in data
 * (dealer, blocked, pending-animation and face-down flags), and config is saved through
 * configStore. atlas, spriteBatch, llibretaSprite and cardSlot13 must be set before
 * refreshNotebook runs, and namedInstances must already hold the "pissarraN", "minipissarraN" and
 * "banderetaN" keys that the helpers look up.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import app.dialog.GameConfig;
import effects.Effects;
import screen.BaseScreen;
import app.storage.GameStateStore;
import ui.ButtonImage;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticore.Partida;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * The screen is also its own input processor, and its fields hold the rendering resources, the
 * model instances and the widgets that the private helpers update.
 */
public class PartidaScreen extends BaseScreen implements InputProcessor {
    private Texture backgroundTexture;

    /**
     * Only read through color.set(yellow), which copies its components into a material color, so
     * the shared library constant itself is not changed.
     */
    private static Color yellow = Color.YELLOW;
    /**
     * This is a separate copy of Color.RED, used in the same way as yellow to tint the "negre"
     * materials.
     */
    private static Color red = new Color(Color.RED);

    private TextureAtlas atlas;
    private Texture avatarTexture;

    /**
     * Each key is a card name from GameConfig.cardNames, filled by the carrega_cartes methods. The
     * map is raw, so every lookup casts to ButiModelInstance.
     */
    public HashMap cardInstances = new HashMap<>();
    /**
     * Lookups use keys built from a prefix plus a number, such as "pissarra" + 3. A missing key
     * returns null, and the next dataHolder or materials access then throws.
     */
    public HashMap namedInstances = new HashMap<>();

    /**
     * Created on the first renderNotebook call, sized to the "llibreta" atlas region, and reused
     * for every later page.
     */
    private FrameBuffer frameBuffer = null;
    private SpriteBatch spriteBatch;
    private ConfigDades config;

    private GameStateStore configStore = new GameStateStore();
    private Sprite llibretaSprite;
    private TextureRegion backgroundRegion;

    /**
     * Passed as the wrap flag to font20.draw, so while it is true the page text wraps at the frame
     * buffer width.
     */
    private boolean primera = true;

    /**
     * A single diffuse attribute for the card atlas texture, shared by every card model in the v2
     * and v3 loaders.
     */
    private TextureAttribute baseTextureAttr;

    /**
     * Holds the region last returned by renderNotebook, which is always the same object as
     * backgroundRegion.
     */
    private TextureRegion backRegion;
    private ButtonImage cardSlot12;
    private ButtonImage buttonActorX;
    private ButtonImage buttonActorA;
    private ButtonImage buttonActorW;
    private ButtonImage buttonActorT;
    private ButtonImage buttonActorS;
    private ButtonImage cardSlot14;
    private ButtonImage bastoButton;
    private ButtonImage cardSlot13;
    private ButtonImage buttonActorR;
    private ButtonImage butiButton;
    private ButtonImage buttonActorY;
    private ButtonImage buttonActorB;
    private ButtonImage backButton;

    private String ma, jugador, usuari;
    private String botonsExtraGanaActive;
    private String tornantHoraGanadora;
    /**
     * Reused on every refreshNotebook call and emptied at its start, so no text carries over from
     * the previous page.
     */
    private StringBuilder buttonNameBuilder = new StringBuilder();
    private Color negreNormal;
    private Color fustaNormal;
    private static final String texturePath = "data/cartes/barallaAtlas.png";
    private static final String modelPath = "data/cartes/";
    private TextureRegion tableRegion;
    private Sprite backgroundSprite;
    private Sound avatarSound;
    public PartidaScreenDades data;

    // ================================================================
    //  llibreta
    // ================================================================
    private void refreshNotebook() {
        // aux collects the page body, and buttonNameBuilder collects the header, the chosen page
        // of that body, the padding and the footer.
        final StringBuilder aux = new StringBuilder();
        buttonNameBuilder.delete(0, buttonNameBuilder.length());

        buttonNameBuilder.append(ma);
        buttonNameBuilder.append(jugador);
        buttonNameBuilder.append(usuari);
        buttonNameBuilder.append("\n");

        buttonNameBuilder.append("----------------------------");
        buttonNameBuilder.append("\n");

        // The body is the match summary. When the match is over, a blank line and one of two end
        // messages are added after it.
        aux.append(data.getPartida().construeixResum());

        int nombreLinies = 0;

        if (data.getPartida().esPartidaAcabada()) {
            if (Partida.puntsEquipA > 100) {
                aux.append(" \n");
                aux.append(tornantHoraGanadora);
            } else {
                aux.append(" \n");
                aux.append(botonsExtraGanaActive);
            }
            // Counts the blank line and the end message added just above, so the page count
            // includes them.
            nombreLinies = 2;
        }

        nombreLinies += data.getPartida().nombreLinies();

        // 14 lines per page
        if (nombreLinies > 14) {

            int pagina;

            // A current player of 0 selects the last page. For example, 30 lines gives 30 / 14 + 1
            // = 3, so page 3 starts at element 28. Any other value is used directly as the page
            // number.
            if (data.getCurrentPlayer() == 0) {
                pagina = nombreLinies / 14 + 1;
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

            // Footer "page / total", where total uses the same nombreLinies / 14 + 1 formula as
            // the last-page choice.
            buttonNameBuilder.append(String.format("%d / %d\n", pagina, nombreLinies/14 + 1));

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

        // The page is redrawn into the frame buffer and the resulting region is put on cardSlot13.
        backRegion = renderNotebook(buttonNameBuilder.toString());
        cardSlot13.setRegion(backRegion, true);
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
    private void baixaMinipissarra(int nombre) {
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
                data.getHandScores()[nombre -1] = 0;
            }
        }
    }

    /**
     * Sets Y to 300 on all four flags and calls update() right away, so they jump into place
     * without an animation target.
     */
    private void resetaBandereta() {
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
    private void aixecaCartes() {
        final ListIterator le_iterator = ((ArrayList) data.getCardPlayers().get(2)).listIterator();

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
            Gdx.app.error("carrega_cartes_v2", "GL20.GL_MAX_TEXTURE_SIZE: " + GL20.GL_MAX_TEXTURE_SIZE);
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
            Gdx.app.error("carrega_cartes_v3", "GL20.GL_MAX_TEXTURE_SIZE: " + GL20.GL_MAX_TEXTURE_SIZE);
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



    private boolean amagaLlibreta() {
        // started is set on every call. The rest runs only while an animation is pending: input is
        // unblocked, cardSlot13 and cardSlot14 are hidden with their effects reset, and cardSlot12
        // is shown.
        data.setStarted(true);
        if (data.isPendingAnimation()) {
            Gdx.app.log("amagaLlibreta", "llibreta clickada");
            data.setBlocked(false);
            cardSlot13.setVisible(false);
            Effects.resetEffects(cardSlot13);
            cardSlot14.setVisible(false);
            Effects.resetEffects(cardSlot14);
            cardSlot12.setVisible(true);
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
    private void canviaMaterialFusta(int previous, int current) {
        if (previous != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + previous);
            // Each color is changed in place on the instance's Diffuse ColorAttribute, so every
            // material whose id contains "fusta" must carry one for the cast and access to work.
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("fusta"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(fustaNormal);
            }
            // Resets the hand number to 0, so if current is 0 the result is "no piece selected".
            data.setHandNumber(0);
        }
        if (current != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + current);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("fusta"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(yellow);
            }
            data.setHandNumber(current);
        }
    }

    /**
     * Same pattern as canviaMaterialFusta, but for the "negre" materials, with red as the
     * highlight, negreNormal as the restored color, and data's round in place of the hand number.
     */
    private void canviaMaterialNegre(int previous, int current) {
        if (previous != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + previous);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("negre"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(negreNormal);
            }
            data.setRound(0);
        }
        if (current != 0) {
            ButiModelInstance temp = (ButiModelInstance) namedInstances.get("pissarra" + current);
            for (int i = 0; i < temp.materials.size; i++) {
                if (temp.materials.get(i).id.contains("negre"))
                    ((ColorAttribute) temp.materials.get(i).get(ColorAttribute.Diffuse)).color.set(red);
            }
            // The round becomes the highlighted piece's number, or stays 0 when there is no
            // current piece.
            data.setRound(current);
        }
    }

}
