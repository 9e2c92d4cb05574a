/*
 * Builds and animates a networked 3D card-table screen. Card models are loaded into cardInstances,
 * keyed by card name and parked under the table, while table pieces sit in boardInstances under
 * string keys such as "pissarra3" or "bandereta1". Movement is never applied directly: each helper
 * calls setTarget on a ButiModelInstance and sets dades.setAnima(true), so some other code runs
 * the animation. The score notebook is built as text, drawn into an offscreen FrameBuffer and
 * shown through actorLlibreta. Seats are turned from real numbers into UI numbers relative to
 * humanSeient, and board highlights are shown by recolouring materials in place.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import base.BaseScreen;
import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.dialog.GameConfig;
import effects.Effects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import app.storage.GameStateStore;
import ui.ButtonImage;

public class PartidaScreenNet extends BaseScreen implements InputProcessor{

    //colors emprats per les pissarres.
    private static Color brillant = Color.YELLOW;
    /**
     * vermell is its own Color copied from RED, while brillant refers to Color.YELLOW itself; the
     * highlight methods only copy their components with color.set, so neither constant is changed.
     */
    private static Color vermell = new Color(Color.RED);

    private TextureAtlas atlas;
    private Sound SonidoMesa;

    //actors de la UI
    private ButtonImage boardActor;
    private ButtonImage actorLlibreta;
    private ButtonImage actorLlum;

    private String llibRonda1; //primera part de la capçalera de la llibreta.
    private TextureRegion regioPuntsLlibreta; //regió amb la llibreta de punts ja dibuixada.
    private String llibRonda2; //segona part de la capçalera de la llibreta.
    private String llibRonda3; //tercera part de la capçalera de la llibreta.
    /**
     * Created once by renderNotebook and returned on every later call, so regioPuntsLlibreta
     * always ends up holding this same region, whose pixels are redrawn each time.
     */
    private TextureRegion llibretaPartidaRegion; //regió del FrameBuffer de la llibreta.
    private String textGuanyat; //text quan guanya l'equip del jugador.
    private Sprite background; //sprite de fons de la llibreta.
    private String textPerdut; //text quan perd l'equip del jugador.
    private Texture texturaBaralla; //textura de l'atles de la baralla.
    private TextureAttribute atributPissarra; //atribut amb la textura de la baralla.
    private SpriteBatch spriteBatch;
    private ButtonImage actorAvatar;
    private TextureAttribute atributLlibreta;
    private ButtonImage actorBotoMarxaFons;
    private ButtonImage actorBotoMarxa;

    private Window finestraChat; //finestra per mostrar el xat.
    private Table taulaContinguts;
    private ScrollPane scrollPane;
    private TextField campText;     // Caixa de text per l'usuari

    /**
     * Real seat of the local player, 1 to 4. Seats 1 and 3 form one team and 2 and 4 the other in
     * the win check. Any other value makes convertirSeientReal log and exit the application.
     */
    private int humanSeient; // quin seient ocupa la persona humana
    private Color negre;
    private Color gris;

    /**
     * Raw map from each name in GameConfig.cardNames to its ButiModelInstance, filled by one of
     * the loadCardModels variants; a later put for the same name replaces the earlier instance.
     */
    public HashMap cardInstances = new HashMap<>(); // instàncies de les cartes
    /**
     * Looked up by string keys built from a seat number, such as "pissarra" + n or "minipissarra"
     * + n; a missing key gives null, and the field access that follows then throws.
     */
    public HashMap boardInstances = new HashMap<>(); // instàncies de la taula

    private Texture avatar = null;
    private boolean avatarJugador1_carregat = false;
    private boolean avatarJugador2_carregat = false;
    private boolean avatarTriat = false; // si l'usuari té un avatar propi carregat
    private boolean avatarExisteix = false;

    // tamanys de chat
    final float amplada = Gdx.graphics.getWidth() * 760 / 960;
    /**
     * Integer division happens before the float conversion, so a 1081-pixel-high screen gives 540,
     * not 540.5.
     */
    final float alcadaChat = Gdx.graphics.getHeight() / 2;
    /**
     * Also integer arithmetic: on a 1000-pixel-wide screen, 1000 * 100 / 960 gives 104, and
     * amplada gives 760000 / 960 = 791.
     */
    final float posX = Gdx.graphics.getWidth() * 100 / 960;
    final float halfScreenHeight = Gdx.graphics.getHeight() / 2;

    /**
     * Stays null until the first renderNotebook call, which sizes it to the atlas region
     * "llibreta".
     */
    private FrameBuffer frameBuffer = null;
    private StringBuilder llibretaBuilder = new StringBuilder(); // text que es renderitza a la llibreta.
    private GameStateStore avatarLoader = new GameStateStore();
    /**
     * Passed as the wrap flag to font20.draw, so long notebook lines wrap within the framebuffer
     * width.
     */
    private boolean ajustarText = true; // ajusta el text de la llibreta a l'amplada

    public PartidaScreenDades dades;
    private ConfigDades config;

    /**
     * Reconstrueix el text de la llibreta de punts, amb la pàgina que toca, i el dibuixa.
     */
    private void actualitzarLlibreta() {
        // Kept apart from llibretaBuilder so the win or loss text can be added to the score table
        // before it is cut into pages.
        StringBuilder taulaPunts = new StringBuilder();
        // llibretaBuilder is reused between calls, so it is emptied before the header is added
        // again.
        llibretaBuilder.delete(0, llibretaBuilder.length());
        llibretaBuilder.append(llibRonda1);
        llibretaBuilder.append(llibRonda2);
        llibretaBuilder.append(llibRonda3);
        llibretaBuilder.append("\n");
        llibretaBuilder.append("----------------------------");
        llibretaBuilder.append("\n");
        taulaPunts.append(dades.getPartida().getTaulaPunts());

        int liniesExtra;
        // A team wins only by going strictly over GameConfig.puntsPartida; reaching it exactly
        // does not count as a win here.
        if (dades.getPartida().siFinalPartida()) {
            // guanya l'equip del jugador si supera els punts de la partida
            boolean guanya = (dades.getPartida().punts_1_3 > GameConfig.puntsPartida
                    && (humanSeient == 1 || humanSeient == 3))
                    || (dades.getPartida().punts_2_4 > GameConfig.puntsPartida
                    && (humanSeient == 2 || humanSeient == 4));
            taulaPunts.append(" \n");
            taulaPunts.append(guanya ? textGuanyat : textPerdut);
            // Counts the blank line plus the result line, so paging allows for the text added
            // above.
            liniesExtra = 2;
        } else {
            liniesExtra = 0;
        }

        // 14 línies per pàgina
        int totalLinies = dades.getPartida().getMidaTaulaPunts() + liniesExtra;
        // Pages hold 14 table lines. With 30 lines and no page saved in dades, pagina = 30 / 14 +
        // 1 = 3, rows 28 and 29 are written, and the footer reads "3 / 3".
        if (totalLinies > 14) {
            int pagina;
            if (dades.getPaginaLlibreta() != 0) {
                pagina = dades.getPaginaLlibreta();
            } else {
                // A stored page of 0 means none was chosen, so the last page is shown, which holds
                // the newest scores and any final result.
                pagina = totalLinies / 14 + 1;
            }
            int linia = (pagina - 1) * 14;
            // Splits on any line-ending style, so rows index the same way whatever separators
            // getTaulaPunts uses.
            String[] linies = taulaPunts.toString().split("\r\n|\r|\n");
            int escrites;
            for (escrites = 0; linia < linies.length && escrites < 14; escrites++, linia++) {
                llibretaBuilder.append(linies[linia]);
                llibretaBuilder.append("\n");
            }
            // Pads until escrites passes 14, giving 15 rows in all, so the page footer stays in
            // the same place however few rows the page holds.
            for (; escrites <= 14; escrites++) {
                llibretaBuilder.append(" \n");
            }
            // The total page count uses the same totalLinies / 14 + 1 formula as the default page.
            llibretaBuilder.append(String.format("%d / %d\n", Integer.valueOf(pagina), Integer.valueOf(totalLinies / 14 + 1)));
        } else {
            llibretaBuilder.append(taulaPunts);
            // Same padding to 15 rows for the single-page case: 10 table lines get 5 blank lines,
            // for totalLinies 10 through 14.
            for (; totalLinies <= 14; totalLinies++) {
                llibretaBuilder.append(" \n");
            }
            llibretaBuilder.append("1 / 1\n");
        }
        // Drawing and assigning the region happen together, so the actor always shows the text
        // just built.
        regioPuntsLlibreta = renderNotebook(llibretaBuilder.toString());
        actorLlibreta.setTextureRegion(regioPuntsLlibreta, true);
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
     * Moves all four flags straight to Z = 300 with no animation target, unlike the other helpers
     * here, and calls update() after each change.
     */
    private void resetBanderetes() {
        ((ButiModelInstance) boardInstances.get("bandereta1")).dataHolder.setZ(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta1")).update();

        ((ButiModelInstance) boardInstances.get("bandereta2")).dataHolder.setZ(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta2")).update();

        ((ButiModelInstance) boardInstances.get("bandereta3")).dataHolder.setZ(300.0f);
        ((ButiModelInstance) boardInstances.get("bandereta3")).update();

        ((ButiModelInstance) boardInstances.get("bandereta4")).dataHolder.setZ(300.0f);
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
        GameConfig.audioPlayer.play(SonidoMesa, GameConfig.soundVolume);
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
        GameConfig.audioPlayer.play(SonidoMesa, GameConfig.soundVolume);
    }
    
    /**
     * config.userName is used as a local file path for the avatar image. Both null and an empty
     * name fall back to the bundled default texture.
     */
    private void loadAvatar() {
        String fitxerAvatar = config.userName;
        if (fitxerAvatar != null && !fitxerAvatar.equals("")) {
            FileHandle file = Gdx.files.local(config.userName);
            // When a name is set but its file is gone, the stored name is dropped so later runs
            // skip the lookup.
            if (file.exists() && !config.userName.equals("")) {
                avatar = new Texture(file);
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
                avatar = getAssetManager().get("data/marc/avatar_huma.png", Texture.class);
                avatarTriat = false;
            }

        } else {
            avatar = getAssetManager().get("data/marc/avatar_huma.png", Texture.class);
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
            Gdx.app.error("carrega_cartes_v2", "GL20.GL_MAX_TEXTURE_SIZE: 3379");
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
            Gdx.app.error("carrega_cartes_v3", "GL20.GL_MAX_TEXTURE_SIZE: 3379");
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
            actorLlibreta.setVisible(false);
            Effects.fadeOut(actorLlibreta);
            // amaga el botó del llum
            actorLlum.setVisible(false);
            Effects.fadeOut(actorLlum);
            // recupero la taula del joc.
            boardActor.setVisible(true);
            dades.setBotoLlibretaClickat(false);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Converteix un seient real al seient de la UI segons on seu el jugador humà.
     */
    private int convertirSeientReal(int seient) {
    	// Seat 0 passes through unchanged as the no-seat value.
    	if(seient == 0) 
    		return 0;
    	// Each branch works out to ((seient - humanSeient + 2) mod 4) + 1, which always puts the
    	// human at UI seat 3. For example, with humanSeient 4, real seat 2 gives (0 mod 4) + 1 =
    	// 1.
    	if (humanSeient == 1) {
            if (seient == 1) {
                return 3;
            } else if (seient == 2) {
                return 4;
            } else if (seient == 3) {
                return 1;
            } else if (seient == 4) {
                return 2;
            }
        } else if (humanSeient == 2) {
            if (seient == 1) {
                return 2;
            } else if (seient == 2) {
                return 3;
            } else if (seient == 3) {
                return 4;
            } else if (seient == 4) {
                return 1;
            }
        } else if (humanSeient == 3) {
            if (seient == 1) {
                return 1;
            } else if (seient == 2) {
                return 2;
            } else if (seient == 3) {
                return 3;
            } else if (seient == 4) {
                return 4;
            }
        } else if (humanSeient == 4) {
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
        Gdx.app.log("convertirSeientUI", "seientReal invàlid: " + seient + " llocHumaReal: " + humanSeient);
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
        background.draw(spriteBatch);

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
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(gris);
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
                    ((ColorAttribute) op.materials.get(i).get(ColorAttribute.Diffuse)).color.set(negre);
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

}
