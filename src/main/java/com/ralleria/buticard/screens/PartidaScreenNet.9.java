/*
 * Builds the networked match's chat window: a hidden, vertically scrolling message table above a
 * text input and a send button, all added to the stage. Pressing Enter or the send button turns
 * the trimmed input into a MissatgeChat record. That record is appended to the shared
 * ConnexioGlobal list, copied into a Protocol.msgChat, sent through ConnexioGlobal, and then
 * refreshChat runs. Until the keyboard is requested, the input shows labelSendMessage in grey as a
 * prompt. buildChat needs screenAtlas, buttonAtlas and labelSendMessage set beforehand.
 */
package com.ralleria.buticard.screens;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.MissatgeChat;
import com.ralleria.net.Protocol;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import app.assets.AssetLoader;
import base.BaseScreen;
import app.dialog.GameConfig;
import effects.Effects;
import logging.GameLogger;
import widgets.ButtonImage;

/**
 * Chat state is kept in fields so that the listeners created in buildChat can read and change it
 * after buildChat returns.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

    private TextureAtlas screenAtlas;
    private TextureAtlas buttonAtlas;

    private ButtonImage sendButton;
    private TextField campText;
    private TextField.TextFieldStyle chatInputStyle;
    private Color colorNormal = new Color(Color.WHITE);
    private Color colorGrey = new Color(0.5f, 0.5f, 0.5f, 1);
    private Texture overlayTexture;
    private Table contentTable;

    private Texture fonsTexture;
    private Texture secondaryTexture;
    private Texture extraTexture = null;

    private Window window;

    @SuppressWarnings("FieldCanBeLocal")
    private TextureAttribute attr;

    private ScrollPane scrollPane;
    private Table tableText;
    /**
     * Stored as the sender index (quiHaEnviat, qui) in every outgoing chat message.
     */
    private int humanPlayer;

    /**
     * Holds the last outgoing network message; each send replaces it with a fresh
     * Protocol.msgChat.
     */
    private Object pendingMsg;
    private String labelSendMessage;

    // Mida i posició de la finestra del xat
    final float amplada = Gdx.graphics.getWidth() * 760 / 960;
    /**
     * The window is half the screen tall and, with posY, covers the upper half. The integer
     * products scale to a 960-wide layout: a 960-pixel screen gives a 760-wide window at x = 100,
     * and a 1920-pixel screen gives 1520 at x = 200.
     */
    final float altura = Gdx.graphics.getHeight() / 2;
    final float posX = Gdx.graphics.getWidth() * 100 / 960;
    final float posY = Gdx.graphics.getHeight() / 2;

    public void buildChat() {
        window = new Window(
                "",
                new Window.WindowStyle(
                        AssetLoader.fontSmall,
                        Color.WHITE,
                        new TextureRegionDrawable(screenAtlas.findRegion("fondo_pisarra"))
                )
        );
        window.setWidth(amplada);
        window.setHeight(altura);
        window.setPosition(posX, posY);
        window.setVisible(false); //inicialment és OFF
        contentTable = new Table();

        tableText = new Table();
        scrollPane = new ScrollPane(tableText);
        // Only vertical scrolling is allowed, so messages stack downward instead of scrolling
        // sideways.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, false);
        scrollPane.validate();

        contentTable.left().bottom();
        // colspan(2) lets the message area span both columns of the next row, the input and the
        // send button.
        contentTable.add(scrollPane).align(Align.left).colspan(2);
        contentTable.row();

        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/ui/uiskin.atlas"));
        Skin skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"), atlas);

        // Takes the default TextField style from uiskin and then swaps its font; this style object
        // is the one later colour changes modify.
        chatInputStyle = new TextField("", skin).getStyle();

        chatInputStyle.font = AssetLoader.fontSmall;

        // Registrar amb clau única
        skin.add("tf-modificat", chatInputStyle, TextField.TextFieldStyle.class);
        campText = new TextField("", skin, "tf-modificat");

        campText.setMaxLength(80);

        // Grey marks the prompt text; it switches back to colorNormal once the keyboard is
        // requested.
        chatInputStyle.fontColor = colorGrey;
        campText.setText(labelSendMessage);

        // Runs when the field asks for the keyboard; it clears the text only if it still equals
        // the prompt, so typed text is kept.
        campText.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {

            @Override
            public void show(boolean visible) {
                chatInputStyle.fontColor = colorNormal;
                // labelSendMessage must not be null here, because String.compareTo throws on a
                // null argument.
                if (campText.getText().compareTo(labelSendMessage) == 0) {
                    campText.setText("");
                }
                Gdx.input.setOnscreenKeyboardVisible(visible = true);
            }
        });

        // keyTyped uses sendButton, which is assigned further down; this works because the
        // listener only fires after buildChat has finished.
        campText.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Re-evaluated on every key, so the button shows only while the input holds
                // something besides whitespace.
                if (!campText.getText().trim().isEmpty()) {
                    sendButton.setVisible(true);
                } else {
                    sendButton.setVisible(false);
                }

                // Either CR or LF counts as Enter; blank or whitespace-only input sends nothing.
                if (key == '\r' || key == '\n') {
                    if (!campText.getText().trim().isEmpty()) {
                        GameConfig.soundPlayer.play(
                                getAssetManager().get("data/so/so_missatge.mp3", Sound.class),
                                GameConfig.volume
                        );
                        MissatgeChat msgChat = new MissatgeChat();
                        msgChat.quiHaEnviat = humanPlayer;
                        msgChat.usuari = ConnexioGlobal.client.getUsuari();
                        msgChat.usuariNom = ConnexioGlobal.client.getUsuariNom();
                        msgChat.missatge = campText.getText().trim();
                        // The record goes into the shared list before the network send, so the
                        // refreshChat call below already includes it.
                        ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                        campText.setText("");
                        sendButton.setVisible(false);

                        // The network message copies the same sender, user, name and text as the
                        // local record.
                        pendingMsg = new Protocol.msgChat();
                        ((Protocol.msgChat) pendingMsg).qui = msgChat.quiHaEnviat;
                        ((Protocol.msgChat) pendingMsg).usuari = msgChat.usuari;
                        ((Protocol.msgChat) pendingMsg).usuariNom = msgChat.usuariNom;
                        ((Protocol.msgChat) pendingMsg).missatge = msgChat.missatge;
                        ConnexioGlobal.enviarMsg(pendingMsg, false, true);

                        GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat missatge chat: " + msgChat.missatge);

                        refreshChat();
                    }
                }
            }
        });

        // The input leaves campText.getHeight() of width for the send button, whose side is 0.8 of
        // that height. For example, a 30-pixel field gives a 24-pixel button.
        contentTable.add(campText).width(amplada - campText.getHeight());

        sendButton = new ButtonImage(campText.getHeight() * 0.8f, campText.getHeight() * 0.8f, buttonAtlas.findRegion("boto_send"), false);
        sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No sound here, because touchDown has already played it for this press.
                super.clicked(event, x, y);

                if (!campText.getText().trim().isEmpty()) {
                    MissatgeChat msgChat = new MissatgeChat();
                    msgChat.quiHaEnviat = humanPlayer;
                    msgChat.usuari = ConnexioGlobal.client.getUsuari();
                    msgChat.usuariNom = ConnexioGlobal.client.getUsuariNom();
                    msgChat.missatge = campText.getText().trim();
                    ConnexioGlobal.llistaMissatgeChat.add(msgChat);
                    campText.setText("");
                    sendButton.setVisible(false);
                    pendingMsg = new Protocol.msgChat();
                    ((Protocol.msgChat) pendingMsg).qui = msgChat.quiHaEnviat;
                    ((Protocol.msgChat) pendingMsg).usuari = msgChat.usuari;
                    ((Protocol.msgChat) pendingMsg).usuariNom = msgChat.usuariNom;
                    ((Protocol.msgChat) pendingMsg).missatge = msgChat.missatge;

                    ConnexioGlobal.enviarMsg(pendingMsg, false, true);

                    GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] enviat missatge chat: " + msgChat.missatge);

                    refreshChat();
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //Animacions
                Effects.pulse(sendButton);

                //So
                GameConfig.soundPlayer.play(
                        getAssetManager().get("data/so/so_missatge.mp3", Sound.class),
                        GameConfig.volume
                );

                // Returning the parent's result keeps the press tracked, so clicked is still
                // delivered on release.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        contentTable.add(sendButton).align(Align.left);
        // Hidden until keyTyped finds non-blank text.
        sendButton.setVisible(false);
        window.add(contentTable).prefSize(amplada, altura);

        // The window joins the stage now but stays invisible, because of setVisible(false) above,
        // until it is shown.
        getStage().addActor(window);

    }




}
