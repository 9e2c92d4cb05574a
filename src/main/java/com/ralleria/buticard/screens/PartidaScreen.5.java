/*
 * Sets up and drives one card match drawn in 3D with libGDX. loadAssets loads the card set chosen
 * by GameConfig.formatCartes, places four blackboards, three mini boards and four flags around the
 * table, and stores each by name in nomsInst. The localized label textures and sounds are loaded
 * there too. Player decisions arrive through the exec/init methods and triar, which read and write
 * the shared PartidaScreenDades in dades and forward choices to dades.getJoc(). repartir, sacseja
 * and updateInstances cooperate through the repartint flag: the first two raise it when they start
 * animations, and updateInstances clears it once no instance is moving.
 */
package com.ralleria.buticard.screens;

import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import app.dialog.GameConfig;
import java.util.Collection;
import java.util.HashMap;
import widgets.ButtonImage;

/**
 * Screen that is also its own InputProcessor, so input events and frame logic share the fields
 * below, above all dades.
 */
public class PartidaScreen extends BaseScreen implements InputProcessor 
{
    /**
     * Built as a copy of Color.RED so edits to it never change the library's shared constant.
     * Being static, it is shared by every instance of this screen.
     */
    private static Color color = new Color(Color.RED);

    // temps d'espera entre dues repartides
    private static float tempsRepartir = 0.0F;

    // punt d'intersecció del raig de selecció
    private static Vector3 dot = new Vector3();

    // etiquetes de les pissarres
    private TextureAttribute tex_observacions;
    /**
     * loadAssets fills these with mismatched images: tex_observacions gets the jugo texture,
     * tex_observacions2 the sant vicenc one, tex_carta the botifarra one and tex_basto the bastos
     * one. Go by loadAssets, not by these names.
     */
    private TextureAttribute tex_observacions2;
    private TextureAttribute tex_carta;
    private TextureAttribute tex_faig_trumfo;
    private TextureAttribute tex_basto;
    private TextureAttribute tex_delego;
    private TextureAttribute tex_contro;
    private TextureAttribute tex_copes;
    private TextureAttribute tex_espases;
    private TextureAttribute tex_recontro;
    private TextureAttribute tex_oros;
    private TextureAttribute tex_reparteixo;
    
    private TextureAttribute tex_avatarContra;

    private ButtonImage btnInici;
    private ButtonImage btnContrar;
    private ButtonImage btnFerTrumfo;
    private ButtonImage btnReContrar;
    private ButtonImage btnSantVicenc;
    private ButtonImage btnReparteixo;
    private ButtonImage btnSi;
    private ButtonImage btnNo;

    /**
     * Raw map keyed by instance name: pissarra1..4, minipissarra1, 2 and 4, and bandereta1..4, all
     * put in by loadAssets. triar reads pissarra3 from it, and updateInstances advances every
     * value each frame, casting each to ButiModelInstance.
     */
    public HashMap nomsInst = new HashMap();
    /**
     * Values are read as ButiModelInstance by sacseja and updateInstances. sacseja throws a
     * NullPointerException if the key it is given is absent.
     */
    public HashMap instImg = new HashMap();

    private FrameBuffer fb = null;
    private PerspectiveCamera camera;
    private CameraGestures cameraGestures;
    private String textEstat;

    private Color colorPissarra;
    private Color colorMarc;

    private TextureAtlas atlas;
    private TextureRegion taulerColor;
    private TextureRegion taulerDetalls;
    private TextureRegion taulerVores;
    private Sprite sprFons;
    private Sprite sprDetalls;

    private Sound sfxError;
    private Sound sfxTirar1;
    private Sound sfxTirar2;
    private Sound sfxGuanyar;
    private Sound sfxPerdre;
    private Sound sfxUltimaBasa;
    private Sound sfxPujarAvatar;
    private Sound sfxPlegarBasa;
    private Sound sfxRepartir;

    private Texture texAvatarContra;
    private Texture texAvatar;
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

    public PartidaScreenDades dades;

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
                loadCards();
                break;
            case 2:
                loadCardsV2();
                break;
            case 3:
                loadCardsV3();
                break;
            default:
                Gdx.app.error("doneLoading", "FORMAT_CARTES invàlid : " + GameConfig.formatCartes);
                Gdx.app.exit();
                break;
        } // switch format_cartes

        // fons del tapet
        taulerColor = atlas.findRegion("tapete");
        // Sized once to the screen's pixel size at load time, so the table background covers the
        // whole viewport.
        sprFons = new Sprite(taulerColor);
        sprFons.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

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
        nomsInst.put("pissarra1", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra2");
        midaPiscina.dataHolder.setX(-65f * 1.00f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(00f);
        midaPiscina.update();
        nomsInst.put("pissarra2", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra3");

        // actualitza textures
        loadAvatar();
        // texAvatar must be loaded by the preceding loadAvatar() call. Its texture replaces
        // material index 1 of pissarra3 only, so the model needs at least two materials.
        TextureAttribute avClient = new TextureAttribute
            (TextureAttribute.Diffuse, texAvatar);

        // Only this instance's material is replaced. The other three boards keep the model's
        // original texture.
        midaPiscina.materials.get(1).set(avClient);

        midaPiscina.dataHolder.setX(00.0f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(55f);
        midaPiscina.update();
        nomsInst.put("pissarra3", midaPiscina);

        midaPiscina = new ButiModelInstance(mPissarra, "pissarra4");
        midaPiscina.dataHolder.setX(65f);
        midaPiscina.dataHolder.setY(70.0f);
        midaPiscina.dataHolder.setZ(00f);
        midaPiscina.update();
        nomsInst.put("pissarra4", midaPiscina);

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
        tex_observacions = 
            new TextureAttribute(TextureAttribute.Diffuse, texJugo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_faig_trumfo_");
        stb.append(lang);
        stb.append(".png");
        texFaigTrumfo = getAssetManager().get(stb.toString(), Texture.class);
        tex_faig_trumfo = new TextureAttribute(TextureAttribute.Diffuse, texFaigTrumfo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_delego_");
        stb.append(lang);
        stb.append(".png");
        texDelego = getAssetManager().get(stb.toString(), Texture.class);
        tex_delego = new TextureAttribute(TextureAttribute.Diffuse, texDelego);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_contro_");
        stb.append(lang);
        stb.append(".png");
        texContro = getAssetManager().get(stb.toString(), Texture.class);
        tex_contro = new TextureAttribute(TextureAttribute.Diffuse, texContro);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_recontro_");
        stb.append(lang);
        stb.append(".png");
        texRecontro = getAssetManager().get(stb.toString(), Texture.class);
        tex_recontro = new TextureAttribute(TextureAttribute.Diffuse, texRecontro);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_sant_vicenc_");
        stb.append(lang);
        stb.append(".png");
        texSantvicens = getAssetManager().get(stb.toString(), Texture.class);
        // The sant vicenc label is stored in tex_observacions2, not in a field of its own.
        tex_observacions2 = new TextureAttribute(TextureAttribute.Diffuse, texSantvicens);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_reparteixo_");
        stb.append(lang);
        stb.append(".png");
        texReparteixo = getAssetManager().get(stb.toString(), Texture.class);
        tex_reparteixo = new TextureAttribute(TextureAttribute.Diffuse, texReparteixo);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_oros_");
        stb.append(lang);
        stb.append(".png");
        texOros = getAssetManager().get(stb.toString(), Texture.class);
        tex_oros = new TextureAttribute(TextureAttribute.Diffuse, texOros);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_copes_");
        stb.append(lang);
        stb.append(".png");
        texCopes = getAssetManager().get(stb.toString(), Texture.class);
        tex_copes = new TextureAttribute(TextureAttribute.Diffuse, texCopes);
        
        stb.delete(0, stb.length());
        stb.append("data/marc/text_espases_");
        stb.append(lang);
        stb.append(".png");
        texEspases = getAssetManager().get(stb.toString(), Texture.class);
        tex_espases = new TextureAttribute(TextureAttribute.Diffuse, texEspases);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_bastos_");
        stb.append(lang);
        stb.append(".png");
        texBastos = getAssetManager().get(stb.toString(), Texture.class);
        tex_basto = new TextureAttribute(TextureAttribute.Diffuse, texBastos);

        stb.delete(0, stb.length());
        stb.append("data/marc/text_botifarra_");
        stb.append(lang);
        stb.append(".png");
        texBotifarra = getAssetManager().get(stb.toString(), Texture.class);
        // The botifarra label is stored in tex_carta.
        tex_carta = new TextureAttribute(TextureAttribute.Diffuse, texBotifarra);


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
        nomsInst.put("minipissarra1", midaPiscina);

        midaPiscina = new ButiModelInstance(mMiniPiscina, "minipissarra2");
        midaPiscina.dataHolder.setX(-65.6f * 1.00f);
        midaPiscina.dataHolder.setY(69.0f);
        midaPiscina.dataHolder.setZ(-06.0f);
        midaPiscina.update();
        nomsInst.put("minipissarra2", midaPiscina);

        midaPiscina = new ButiModelInstance(mMiniPiscina, "minipissarra4");
        midaPiscina.dataHolder.setX(65.6f * 1.00f);
        midaPiscina.dataHolder.setY(69.0f);
        midaPiscina.dataHolder.setZ(-06.0f);
        midaPiscina.update();
        nomsInst.put("minipissarra4", midaPiscina);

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
        nomsInst.put("bandereta1", midaBandereta1);

        ButiModelInstance midaBandereta3 = 
            new ButiModelInstance(mBandereta, "bandereta3");
        midaBandereta3.dataHolder.setX(00.0f);
        midaBandereta3.dataHolder.setY(300.0f);
        midaBandereta3.dataHolder.setZ(55f);
        midaBandereta3.update();
        nomsInst.put("bandereta3", midaBandereta3);

        ButiModelInstance midaBandereta4 = new ButiModelInstance(mBandereta, "bandereta4");
        midaBandereta4.dataHolder.setX(65f);
        midaBandereta4.dataHolder.setY(300.0f);
        midaBandereta4.dataHolder.setZ(00f);
        midaBandereta4.update();
        nomsInst.put("bandereta4", midaBandereta4);

        
        Model mBandereta2 = getAssetManager().get("data/marc/bandereta_dre_v2.g3db", 
                                    Model.class);
        
        // Flag 2, on the x=-65 side, uses the right-hand model instead.
        ButiModelInstance midaBandereta2 = new ButiModelInstance(mBandereta2, "bandereta2");
        midaBandereta2.dataHolder.setX(-65f);
        midaBandereta2.dataHolder.setY(300.0f);
        midaBandereta2.dataHolder.setZ(0f);
        midaBandereta2.update();
        nomsInst.put("bandereta2", midaBandereta2);
        
        // sons
        sfxError = getAssetManager().get("data/so/so_error.mp3", Sound.class);
        sfxTirar1 = getAssetManager().get("data/so/carta_tirar1.mp3", Sound.class);
        sfxTirar2 = getAssetManager().get("data/so/carta_tirar2.mp3", Sound.class);
        sfxGuanyar = getAssetManager().get("data/so/partida_guanyada.mp3", Sound.class);
        sfxPerdre = getAssetManager().get("data/so/partida_perduda.mp3", Sound.class);
        sfxUltimaBasa = 
            getAssetManager().get("data/so/desplegar_ultima_basa.mp3", Sound.class);
        sfxPujarAvatar = getAssetManager().get("data/so/pujar_avatar.mp3", Sound.class);
        sfxRepartir = getAssetManager().get("data/so/baralla_repartir.mp3", Sound.class);
        sfxPlegarBasa = getAssetManager().get("data/so/plegar_basa.mp3", Sound.class);

        // Logged only when the method reaches its end; an exception from AssetManager.get ends it
        // early.
        Gdx.app.log("doneLoading", "fi càrrega assets");
    } // loadAssets

    /**
     * Shakes the instance stored under obj in instImg. Its position is jittered in x and z around
     * the dataHolder position, then the last target is set back to that exact position. Height and
     * rotation are left unchanged, each step uses GameConfig.tempsAnimacio, and an error sound
     * plays.
     */
    private void sacseja(String obj)
    {
        ButiModelInstance inst = (ButiModelInstance) instImg.get(obj);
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

        // Raising repartint marks an animation in progress. updateInstances clears it once no
        // instance in either map is moving.
        dades.setRepartint(true);

        // so d'error
        GameConfig.soundPlayer.play(sfxError, GameConfig.volume);
    } // sacseja

    /**
     * Returns false and changes nothing while bussejar is set. Otherwise it sets ini and checks
     * contrar before tiraBasa, so when both are set the "Si" branch always wins.
     */
    private boolean execHumaContrar()
    {
        if (dades.isBussejar())
            return false;

        dades.setIni(true);

        if (dades.isContrar())
        {
            Gdx.app.log("execHumaContrar", "triat Si");

            dades.getJoc().contrar("Si");
            return true;
        }

        // The "No" answer only logs and returns true; nothing is sent to the game.
        if (dades.isTiraBasa())
        {
            Gdx.app.log("execHumaContrar", "triat No");

            return true;
        }

        return false;
    } // execHumaContrar

    /**
     * Maps the pressed key in getAlePulsa to a suit: B Basto, C Copa, E Espasa, O Oro, T Buti. It
     * calls ferTrumfo with cond = !isTrumfo. 'D' delegates, always with false. Any other character
     * returns false, but ini has already been set by then.
     */
    private boolean initHumaFerTrumfo()
    {
        if (dades.isBussejar())
            return false;

        dades.setIni(true);
        boolean cond = false;

        switch (dades.getAlePulsa())
        {
            case 'B':
                Gdx.app.log("initHumaFerTrumfo", "triat Basto");

                // cond is true exactly when isTrumfo() is false. The same rule is repeated in each
                // suit branch below.
                if (!dades.isTrumfo())
                    cond = true;
                dades.getJoc().ferTrumfo("Basto", cond);
                return true;
            case 'C':
                Gdx.app.log("initHumaFerTrumfo", "triat Copa");
                
                if (!dades.isTrumfo())
                    cond = true;
                dades.getJoc().ferTrumfo("Copa", cond);
                return true;
            case 'E':
                Gdx.app.log("initHumaFerTrumfo", "triat Espasa");

                if (!dades.isTrumfo())
                    cond = true;
                dades.getJoc().ferTrumfo("Espasa", cond);
                return true;
            case 'O':
                Gdx.app.log("initHumaFerTrumfo", "triat Oro");
                
                if (!dades.isTrumfo())
                    cond = true;
                dades.getJoc().ferTrumfo("Oro", cond);
                return true;
            case 'T':
                Gdx.app.log("initHumaFerTrumfo", "triat Buti");

                if (!dades.isTrumfo())
                    cond = true;
                dades.getJoc().ferTrumfo("Buti", cond);
                return true;
            case 'D':
                Gdx.app.log("initHumaFerTrumfo", "triat Delegar");

                dades.getJoc().ferTrumfo("Delegar", false);
                return true;
        } // switch

        return false;
    } // initHumaFerTrumfo

    /**
     * Same shape as execHumaContrar, but gated on isPuja and forwarding "Si" to reContrar. With
     * tiraBasa alone it returns true without calling the game.
     */
    private boolean execHumaReContrar()
    {
        if (dades.isBussejar())
            return false;

        dades.setIni(true);

        if (dades.isPuja())
        {
            Gdx.app.log("execHumaReContrar", "triat Si");

            dades.getJoc().reContrar("Si");
            return true;
        }

        if (dades.isTiraBasa())
        {
            Gdx.app.log("execHumaReContrar", "triat No");

            return true;
        }

        return false;
    }

    /**
     * Same shape again, gated on isReus and forwarding "Si" to santVicenc. The log tag spells the
     * method name with ç.
     */
    private boolean execHumaSantVicenc()
    {
        if (dades.isBussejar())
            return false;

        dades.setIni(true);

        if (dades.isReus())
        {
            Gdx.app.log("execHumaSantVicenç", "triat Si");

            dades.getJoc().santVicenc("Si");
            return true;
        }

        if (dades.isTiraBasa())
        {
            Gdx.app.log("execHumaSantVicenç", "triat No");

            return true;
        }

        return false;
    }

    /**
     * Calls nothing on the game. It returns true when either repartir or tiraBasa is set, false
     * otherwise, and false at once while bussejar is set.
     */
    private boolean initHumaReparteixo()
    {
        if (dades.isBussejar())
            return false;

        dades.setIni(true);

        if (dades.isRepartir() || dades.isTiraBasa())
            return true;

        return false;
    }

    /**
     * Acts only on a tap reported by cameraGestures while bussejar is off. It casts a ray from the
     * camera through the touch point and tests it against pissarra3's triangles; pissarra3 is the
     * only pickable board here.
     */
    private void triar()
    {
        if (cameraGestures.tap && !dades.isBussejar())
        {
            dades.setIni(true);

            // raig des de la càmera pel punt tocat de la pantalla
            Ray ray = camera.getPickRay(
                Gdx.input.getX(), Gdx.input.getY(),
                0f, 0f,
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // The pick ray uses a viewport of the full screen with its origin at 0,0, matching the
            // raw input coordinates.
            if (ray != null)
            {
                ButiModelInstance piss = (ButiModelInstance) nomsInst.get("pissarra3");

                // updateVertices must run before the test, so the triangles reflect the board's
                // current world position rather than a stale one.
                piss.updateVertices();
                // getVertexSize() is in bytes. Dividing by 4 gives the stride in floats that
                // intersectRayTriangles expects. On a hit, the intersection point is written into
                // the static dot.
                if (Intersector.intersectRayTriangles
                    (ray, piss.vertices, piss.indices,
                     piss.model.meshes.get(0).getVertexSize() / 4, 
                     dot))
                {
                    float n;

                    // With n at Float.MAX_VALUE, any finite hit distance passes the comparison, so
                    // every hit sets unpat to pissarra3.
                    n = Float.MAX_VALUE;
                    
                    if (Vector3.dst(ray.origin.x, ray.origin.y, 
                                    ray.origin.z, dot.x, dot.y, dot.z) 
                                     < n)
                        dades.setUnpat("pissarra3");
                }

                // Runs on every tap, hit or not, and compares against whatever unpat already
                // holds. getStatus() must be non-null or equals throws.
                if (dades.getStatus().equals(dades.getUnpat()))
                    handlePissarraPick();
            } // pick
        } // tap event
    } // triar

    /**
     * Advances every instance in both maps, then clears repartint only if none is still moving. It
     * never sets the flag itself; sacseja and repartir do that.
     */
    private void updateInstances() 
    {
        boolean repartint = false;
        
        // alguna instància encara s'està movent?
        for (ButiModelInstance inst : (Collection<ButiModelInstance>) instImg.values()) 
        {
            inst.update();
            // OR-accumulates the flag, so one moving instance keeps repartint true for this frame.
            repartint |= inst.dataHolder.isMoving();
        }
        
        for (ButiModelInstance inst : (Collection<ButiModelInstance>) nomsInst.values()) 
        {
            inst.update();
            repartint |= inst.dataHolder.isMoving();
        }
        
        if (!repartint)
            dades.setRepartint(false);
    } // updateInstances

    /**
     * Counts resta down by each frame's delta. When it reaches zero it deals four cards to the
     * player in bocaA, using distances 20, 15, 10 and 5 and one random offset shared by all four.
     * It then moves bocaA to the next player and reloads the timer.
     */
    private void repartir()
    {
        // compte enrere fins a la propera repartida
        dades.setResta(dades.getResta() - Gdx.graphics.getDeltaTime());

        if (dades.getResta() <= 0)
        {
            // MathUtils.random(16) returns 0..16, so each offset lies in -8..8.
            float dx = MathUtils.random(16) - 8;
            float dy = MathUtils.random(16) - 8;
            float dz = MathUtils.random(16) - 8;

            // bocaA must be 1..4, since it indexes punts with bocaA-1. Starting from a value p,
            // the four deals happen with the entry at p+0.75, p+0.5, p+0.25 and p.
            dades.getPunts()[dades.getBocaA() - 1] += 0.75f;

            dealCardToPlayer(20.0f, dx, dy, dz);

            dades.getPunts()[dades.getBocaA() - 1] -= 0.25f;

            dealCardToPlayer(15.0f, dx, dy, dz);

            dades.getPunts()[dades.getBocaA() - 1] -= 0.25f;

            dealCardToPlayer(10.0f, dx, dy, dz);

            dades.getPunts()[dades.getBocaA() - 1] -= 0.25f;

            dealCardToPlayer(5.0f, dx, dy, dz);

            // After this step the entry is p+1.0, so one pass raises the dealt player's value by
            // exactly one.
            dades.getPunts()[dades.getBocaA() - 1] += 1.0f;

            // anima les cartes i fa sonar la repartida
            dades.setRepartint(true);
            
            GameConfig.soundPlayer.play(sfxRepartir, GameConfig.volume);

            // Rotates the dealer 1→2→3→4→1. Any other value logs an error and requests exit, but
            // punts has already been indexed with it above.
            switch (dades.getBocaA())
            {
                case 1:
                    dades.setBocaA(2);
                    break;
                case 2:
                    dades.setBocaA(3);
                    break;
                case 3:
                    dades.setBocaA(4);
                    break;
                case 4:
                    dades.setBocaA(1);
                    break;
                default:
                    Gdx.app.error("exec_repartir",
                        "reparteix_j invàlid : " + dades.getBocaA());
                    Gdx.app.exit();
                    break;
            } // switch reparteix_j

            // tempsRepartir is 0, so the next call's subtraction leaves resta below zero and
            // another deal follows on every call.
            dades.setResta(tempsRepartir);
        }
    } // repartir
}
