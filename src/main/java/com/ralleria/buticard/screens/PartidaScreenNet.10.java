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
package com.ralleria.buticard.screens;

import base.BaseScreen;
import app.dialog.GameConfig;
import display.ScreenSize;
import effects.Effects;
import widgets.ButtonImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dalrarel.mtx.utils.UtilsOrigin;

public class PartidaScreenNet extends BaseScreen implements InputProcessor {

    // Es reutilitza per compondre els noms de les regions dependents de l'idioma
    private StringBuilder chatBuilder = new StringBuilder();

    private boolean avatarSeat1Loaded = false;
    private Texture backgroundTexture;
    private Texture overlayTexture;
    private Texture cupsTextTexture;
    private Texture avatarSeat4 = null;
    private ButtonImage actorAvatar;
    private Window chatWindow;

    // Indica que ja s'ha iniciat la sortida de la partida amb el botó enrere
    private boolean actionDone = false;
    private Texture buttonBackTexture;
    // Hi ha missatges de xat nous: el botó del xat es mostra en vermell
    private boolean animant = false;
    /**
     * Drawn with one of four atlas2 regions, plain or red and up or down, picked from animant and
     * from whether it is pressed.
     */
    private ButtonImage chatButton;
    /**
     * Opens the notebook and then hides itself; it is added untouchable, so it ignores touches
     * until its touchability is set back.
     */
    private ButtonImage boardActor;
    private CameraController cameraController;
    private ButtonImage oroButton;
    private ButtonImage copaButton;
    private ButtonImage espasaButton;
    private ButtonImage bastoButton;
    private ButtonImage butiButton;
    private ButtonImage delegarButton;
    private ButtonImage noButton;
    private ButtonImage contrarButton;
    private ButtonImage recontrarButton;
    private ButtonImage santVicencButton;
    private ButtonImage novaPartidaButton;
    /**
     * Scoreboard page, centred on screen and hidden until boardActor is clicked.
     */
    private ButtonImage notebookActor;
    /**
     * Page-turn corner drawn over the notebook's lower right corner; it is shown and hidden
     * together with the notebook.
     */
    private ButtonImage pageCornerActor;
    /**
     * Built from the same llibreta region that the notebook button uses.
     */
    private Sprite backgroundSprite;
    /**
     * Source of the back, notebook, page-corner, suit and bid button regions.
     */
    private TextureAtlas atlas;
    /**
     * Source of the chat button regions.
     */
    private TextureAtlas atlas2;
    /**
     * Written by every click listener below as a flag or a suit letter; the back button and page
     * corner also read the match from it through getPartida, so it must be non-null before any of
     * them is clicked.
     */
    public PartidaScreenDades dades;
    private TextureAttribute textureAttribute;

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
        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, actorAvatar);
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
        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, chatButton);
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

        boardActor = new ButtonImage(70f * GameConfig.scale
                , 80f * GameConfig.scale
                , atlas.findRegion("button_notes"), false);

        // A baix a la dreta
        boardActor.setPosition(
                ScreenSize.width - (boardActor.getWidth() + 15f), 15f
        );

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, boardActor);
        boardActor.addListener(new ClickListener() {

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

                boardActor.setVisible(false);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressFeedback(boardActor);
                GameConfig.audio.playSound(GameConfig.soundClick, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        stage().addActor(boardActor);

        // Added to the stage but untouchable, so its click listener cannot fire yet.
        boardActor.setTouchable(Touchable.disabled);


        //TAULA PUNTUACIÓ
        notebookActor = new ButtonImage(400f * GameConfig.scale
            , 540f * GameConfig.scale
            , atlas.findRegion("llibreta"), false);

        // Centred on screen: with an 800 by 600 screen at scale 1 the 400 by 540 notebook is
        // placed at (200, 30).
        notebookActor.setPosition(
                ScreenSize.width / 2f - (notebookActor.getWidth() / 2f), ScreenSize.height / 2f - (notebookActor.getHeight() / 2f)
        );

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, notebookActor);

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
        // Hidden from the start, so the notebook only appears through boardActor's click.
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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, pageCornerActor);

        pageCornerActor.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                //passa a la pàgina següent de la llibreta; després de l'última torna a la primera
                int imatza = 1 + dades.getPaginaLlibreta();

                // The limit is the number of score rows divided by 14, using integer division,
                // plus 1. With 30 rows the limit is 30 / 14 + 1 = 3, so from page 0 clicks give 1,
                // 2, 3, and the next click computes 4, which is over the limit and is replaced by
                // 1. The branch that keeps the value recomputes the same number.
                if (imatza <= dades.getPartida().getMidaTaulaPunts() / 14 + 1) {
                    imatza = 1 + dades.getPaginaLlibreta();
                } else {
                    imatza = 1;
                }

                // The new index is stored before redrawing, so updateNotebook shows the page just
                // chosen.
                dades.setPaginaLlibreta(imatza);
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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, oroButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, copaButton);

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
        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, espasaButton);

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
        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, bastoButton);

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
        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, butiButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, delegarButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, noButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, contrarButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, recontrarButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, santVicencButton);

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

        UtilsOrigin.b(UtilsOrigin.Origin.CENTER, novaPartidaButton);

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
}
