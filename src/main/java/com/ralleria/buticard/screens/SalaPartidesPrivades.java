/*
 * A private table, on the connection that SalaPartidesScreen logged in to the room. Its master (the
 * player who created it: master null) invites players from the room's user list, which the server
 * keeps sending; those who accept sit at the table in the order they accepted, and everyone seated
 * talks in the table's own chat (ConnexioGlobal.llistaMissatgeChatPrivada). The master starts the
 * match in either variant, bots taking the empty seats; leaving tells the server and goes back to
 * the room. The flow is the one written on Protocol.TipusMissatgePrivada. Like the room, render
 * handles one message of ConnexioGlobal.cua per frame.
 */
package com.ralleria.buticard.screens;

import app.assets.AssetLoader;
import app.dialog.GameConfig;
import app.dialog.LoginDialogs;
import base.BaseScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;
import com.ralleria.net.UsuarisSala;
import display.ScreenSize;
import effects.Effects;
import game.ButiCardGame;
import game.GameApp;
import logging.GameLogger;
import widgets.BarWidget;
import widgets.ButtonImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SalaPartidesPrivades extends BaseScreen {

    /** The master's user key; the local user's own when it created the table. */
    private final String master;
    /**
     * True when the constructor was given a null master; it decides the start buttons, the invite
     * taps, and how a master's leave message is read.
     */
    private final boolean esMaster;
    /** The seated players' user keys in seat order, the master first; the rest get bots. */
    private final ArrayList<String> seients = new ArrayList<>();
    /** Display names by user key, from the room's user lists. */
    private final Map<String, String> noms = new HashMap<>();
    /** The room's last user list. */
    private ArrayList<UsuarisSala> usuaris = new ArrayList<>();

    /**
     * Shows the connection-lost and table-closed dialogs; aturat is set before each, so no queued
     * message is handled behind the dialog.
     */
    private final LoginDialogs messageHelper = new LoginDialogs();
    private TextureAtlas menuAtlas;
    private TextureAtlas onlineAtlas;
    private Table llistaUsuarisTable;
    private Table seientsTable;
    private Table chatTable;
    private ScrollPane vistaChat;
    private TextField campChat;
    private ButtonImage botoSend;
    private Skin skin;
    /** One fifth of the screen: users on the left, the chat over the middle three, the table on the right. */
    private float colW;
    /**
     * The gap is 5 times uiScale but never under 5: uiScale 0.6 gives 5, uiScale 2 gives 10.
     */
    private final float espai = Math.max(1f, GameConfig.uiScale) * 5f;
    /** Set once a message dialog or the match took over: no more messages are handled here. */
    private boolean aturat;
    /**
     * Guards goBack so a second tap or a back key after the first sends no second leave message
     * and builds no second room screen.
     */
    private boolean sortit;

    public SalaPartidesPrivades(GameApp game, String name, String master) {
        super(game, name);
        ButiClient client = ConnexioGlobal.client;
        esMaster = master == null;
        // The local user's key is kept for a created table and the given key otherwise, so master
        // always holds a user key.
        this.master = esMaster ? client.getUsuari() : master;
        // The own name is known before any user list arrives, so the own seat shows a name at
        // once.
        noms.put(client.getUsuari(), client.getUsuariNom());
        // The master always takes seat 1, before any guest accepts.
        seients.add(this.master);
        // buildScreen ends with refresca, which reads seients and noms, so both must be filled by
        // now.
        buildScreen();

        // A new table: its chat starts empty, and so do both histories, as the server's count of
        // this client's tracked messages does on the list request.
        ConnexioGlobal.llistaMissatgeChatPrivada.clear();
        ConnexioGlobal.histMsgRebutsSC.clear();
        ConnexioGlobal.histMsgEnviatsCS.clear();
        // The answer comes back through the queue as msgRespostaLlistaUsuaris, which tracta uses
        // to fill usuaris and noms.
        Protocol.msgPeticioLlistaUsuaris peticio = new Protocol.msgPeticioLlistaUsuaris();
        peticio.usuari = client.getUsuari();
        ConnexioGlobal.enviarMsg(peticio, false, false);
    }

    private void buildScreen() {
        setClearColor(0.1f, 0.1f, 0.1f, 1f);
        // Both atlases must already be loaded by the asset manager; get fails otherwise.
        menuAtlas = getAssets().get("data/menuAtlas.txt");
        onlineAtlas = getAssets().get("data/onlineAtlas.txt");
        setBackgroundRegion(menuAtlas.findRegion("fondo_pisarra"));
        float w = ScreenSize.screenWidth;
        // With a 1000-pixel-wide screen each column is 200 wide: users from 0 to 200, chat from
        // 200 to 800, table from 800 to 1000.
        colW = w / 5f;

        final ButtonImage backButton = new ButtonImage(GameConfig.uiScale * 80, GameConfig.uiScale * 80, menuAtlas.findRegion("button_back"), false);
        backButton.setPosition(5, ScreenSize.screenHeight - (backButton.getHeight() + 5));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The pressed texture and the click sound come on touch down; touchUp restores the
                // texture, and goBack runs only through clicked.
                backButton.setTexture(menuAtlas.findRegion("button_back_down"), true);
                GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                backButton.setTexture(menuAtlas.findRegion("button_back"), true);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        getStage().addActor(backButton);
        Label titol = new Label(GameConfig.strings.get("salaPrivada"), new Label.LabelStyle(AssetLoader.fontMedium, null));
        titol.setPosition(w / 2f - titol.getWidth() / 2f, ScreenSize.screenTop - titol.getHeight());
        getStage().addActor(titol);

        // bars under the title and between the columns, column titles under the bar
        float yHeader = ScreenSize.screenTop - backButton.getHeight() - 3 * espai;
        // yHeader is the back button's height plus three gaps under the screen top, so the bars
        // start below the button.
        barra(0, yHeader, w, GameConfig.uiScale * 10f, "barra_h");
        // The two vertical bars, at one fifth and four fifths of the width, split the area into
        // the three columns.
        barra(colW, 0, GameConfig.uiScale * 10f, yHeader, "barra_v");
        barra(colW * 4f, 0, GameConfig.uiScale * 10f, yHeader, "barra_v");
        float yTitols = yHeader;
        String[] titols = {"salaUser", "salaXat", "salaPartida"};
        Color[] colors = {Color.YELLOW, Color.WHITE, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            Label l = label(GameConfig.strings.get(titols[i]), colors[i]);
            l.pack();
            // The three column titles are centred on the users column, the screen middle and the
            // table column.
            float centre = i == 0 ? colW / 2f : i == 1 ? w / 2f : w - colW / 2f;
            l.setPosition(centre - l.getWidth() / 2f, yHeader - l.getHeight());
            getStage().addActor(l);
            // All labels share one font, so the last label's height sets the same bottom for all
            // three titles.
            yTitols = yHeader - l.getHeight() - espai;
        }
        // alt is the top of the content area under the second bar; all three columns run from 0 up
        // to it.
        float alt = yTitols - GameConfig.uiScale * 10f;
        barra(0, alt, w, GameConfig.uiScale * 10f, "barra_h");

        // users (left)
        llistaUsuarisTable = new Table();
        llistaUsuarisTable.align(Align.top);
        ScrollPane vistaUsuaris = new ScrollPane(llistaUsuarisTable);
        vistaUsuaris.setBounds(0, 0, colW, alt);
        // Only vertical scrolling, so long names wrap instead of widening the list.
        vistaUsuaris.setScrollingDisabled(true, false);
        getStage().addActor(vistaUsuaris);

        // chat (middle): the lines over the field and its send button
        skin = new Skin(Gdx.files.internal("data/ui/uiskin.json"), new TextureAtlas(Gdx.files.internal("data/ui/uiskin.atlas")));
        // A copy of the skin's style, so the font and colours set below leave the skin's own style
        // unchanged.
        TextField.TextFieldStyle estilCamp = new TextField.TextFieldStyle(skin.get(TextField.TextFieldStyle.class));
        estilCamp.font = AssetLoader.fontSmall;
        estilCamp.fontColor = Color.WHITE;
        estilCamp.messageFontColor = Color.GRAY;
        campChat = new TextField("", estilCamp);
        campChat.setMessageText(GameConfig.strings.get("salaEnviaMis"));
        campChat.setMaxLength(80);
        // The send button is 80% of the field's height, so it fits beside the field.
        botoSend = new ButtonImage(campChat.getHeight() * 0.8f, campChat.getHeight() * 0.8f, onlineAtlas.findRegion("boto_send"), false);
        float xChat = colW + GameConfig.uiScale * 10f;
        // The chat spans the three middle columns minus one bar width: with colW 200 and uiScale
        // 1, it starts at 210 and is 590 wide.
        float wChat = colW * 3f - GameConfig.uiScale * 10f;
        campChat.setBounds(xChat, 0, wChat - botoSend.getWidth() - espai, campChat.getHeight());
        // The button's right edge meets the second vertical bar, and it is centred on the field's
        // height.
        botoSend.setPosition(colW * 4f - botoSend.getWidth(), campChat.getHeight() / 2f - botoSend.getHeight() / 2f);
        getStage().addActor(campChat);
        getStage().addActor(botoSend);
        botoSend.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Effects.pressEffect(botoSend);
                // The message goes out on touch down, not on release.
                enviaXat();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        campChat.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Enter may arrive as either character depending on the platform, so both send.
                if (key == '\r' || key == '\n') {
                    enviaXat();
                }
            }
        });
        chatTable = new Table();
        // Bottom-left alignment keeps a short chat just above the field, with later lines below
        // earlier ones.
        chatTable.align(Align.bottomLeft);
        vistaChat = new ScrollPane(chatTable);
        vistaChat.setBounds(xChat, campChat.getHeight() + espai, wChat, alt - campChat.getHeight() - espai);
        vistaChat.setScrollingDisabled(true, false);
        getStage().addActor(vistaChat);

        // the table (right): its four seats, then the master's start buttons or the guest's wait
        float xTaula = colW * 4f + GameConfig.uiScale * 10f + espai;
        float wTaula = colW - GameConfig.uiScale * 10f - 2 * espai;
        seientsTable = new Table();
        seientsTable.align(Align.topLeft);
        seientsTable.setBounds(xTaula, alt / 2f, wTaula, alt / 2f - espai);
        getStage().addActor(seientsTable);
        // The seat and user tables both exist by now, which refresca needs.
        refresca();
        // The start buttons stack down from the middle of the content area; the help text goes
        // under the last one, or under the middle for a guest.
        float y = alt / 2f;
        if (esMaster) {
            // The button regions are chosen by the two-letter language code in capitals, the
            // upper-cased first two characters of languageCode().
            String idioma = GameConfig.strings.languageCode().substring(0, 2).toUpperCase();
            // The loop variable is final so each button's listener keeps its own variant.
            for (final int variant : new int[]{1, 2}) {
                final ButtonImage boto = new ButtonImage(wTaula, GameConfig.uiScale * 42f,
                        onlineAtlas.findRegion((variant == 1 ? "but_variant_lliure_" : "but_variant_obligada_") + idioma), false);
                y -= boto.getHeight() + espai;
                boto.setPosition(xTaula, y);
                boto.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        comenca(variant);
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Effects.pressEffect(boto);
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
                getStage().addActor(boto);
            }
        }
        Label ajuda = label(GameConfig.strings.get(esMaster ? "privadaMaster" : "privadaConvidada"), Color.WHITE);
        ajuda.setWrap(true);
        ajuda.setWidth(wTaula);
        ajuda.setHeight(ajuda.getPrefHeight());
        ajuda.setPosition(xTaula, y - ajuda.getHeight() - espai);
        getStage().addActor(ajuda);
    }

    private static Label label(String text, Color color) {
        Label l = new Label(text, new Label.LabelStyle(AssetLoader.fontSmall, null));
        l.setColor(color);
        return l;
    }

    private void barra(float x, float y, float w, float h, String regio) {
        BarWidget barra = new BarWidget(w, h, false);
        barra.setImage(onlineAtlas.findRegion(regio), true);
        barra.setPosition(x, y);
        getStage().addActor(barra);
    }

    private String nom(String usuari) {
        String nom = noms.get(usuari);
        // Without a known name the raw user key is shown.
        return nom != null ? nom : usuari;
    }

    /** Redraws the seats and the room's users; for the master each free user not seated is a tap to invite. */
    private void refresca() {
        seientsTable.clear();
        for (int i = 0; i < 4; i++) {
            // Always four rows numbered from 1, an empty seat shown as "-", and the master's seat
            // in green.
            Label l = label((i + 1) + "  " + (i < seients.size() ? nom(seients.get(i)) : "-"), i == 0 ? Color.GREEN : Color.YELLOW);
            seientsTable.add(l).left().padBottom(espai);
            seientsTable.row();
        }
        llistaUsuarisTable.clear();
        for (UsuarisSala u : usuaris) {
            final String usuari = u.usuari;
            // Only the master gets invite taps, and only on users with a variant of zero or more
            // who are not seated; users with a negative variant are shown in red.
            boolean convidable = esMaster && u.variant >= 0 && !seients.contains(usuari);
            Label l = label(u.usuariNom, u.variant < 0 ? Color.RED : seients.contains(usuari) ? Color.GREEN : Color.YELLOW);
            l.setWrap(true);
            if (convidable) {
                l.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        GameConfig.sounds.play(GameConfig.clickSound, GameConfig.clickVolume);
                        convida(usuari);
                    }
                });
            }
            llistaUsuarisTable.add(l).width(colW - 2 * espai).padLeft(espai).left();
            llistaUsuarisTable.row();
        }
    }

    private void convida(String usuari) {
        // A full table sends no invitation.
        if (seients.size() >= 4) {
            return;
        }
        // The invitee is not seated here; a seat comes only when CLIENT_ACCEPTA_ENTRAR arrives in
        // tracta.
        Protocol.msgPrivada privada = new Protocol.msgPrivada();
        privada.master = master;
        privada.convidat = usuari;
        privada.TipusMissatge = Protocol.TipusMissatgePrivada.PETICIO_ENTRAR;
        ConnexioGlobal.enviarMsg(privada, false, false);
        afegeixLinia(nom(usuari), GameConfig.strings.get("privadaConvidat"), true);
    }

    /** The master starts the match: variant 1 lliure, 2 obligada; no level filter at a private table. */
    private void comenca(int variant) {
        Protocol.msgReadyPartidaV2 msg = new Protocol.msgReadyPartidaV2();
        msg.usuari = ConnexioGlobal.client.getUsuari();
        msg.variant = variant;
        msg.nivellStar = 5;
        msg.nivellExit = 5;
        // Only a request is sent: the match screen is opened by the msgIniciPartida that tracta
        // handles.
        ConnexioGlobal.enviarMsg(msg, false, false);
    }

    private void enviaXat() {
        // Surrounding spaces are dropped, and a blank line sends nothing.
        String text = campChat.getText().trim();
        if (text.isEmpty()) {
            return;
        }
        GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
        Protocol.msgChat xat = new Protocol.msgChat();
        // Own lines carry qui -1, so they never match tracta's notice test on qui 0.
        xat.qui = -1;
        xat.usuari = ConnexioGlobal.client.getUsuari();
        xat.usuariNom = ConnexioGlobal.client.getUsuariNom();
        xat.missatge = text;
        ConnexioGlobal.llistaMissatgeChatPrivada.add(xat);
        ConnexioGlobal.enviarMsg(xat, false, false);
        // The own line is shown locally as soon as it is sent.
        afegeixLinia(xat.usuariNom, text, false);
        campChat.setText("");
        getStage().unfocus(campChat);
        Gdx.input.setOnscreenKeyboardVisible(false);
        // Moving the stage back to 0, 0 undoes the lift that render applies for the on-screen
        // keyboard.
        getGame().runAction(this, Actions.moveTo(0f, 0f), this, null, false);
    }

    /** One chat line: the name in yellow and the text in white, or both in the system colour for a notice. */
    private void afegeixLinia(String nom, String text, boolean avis) {
        Label lNom = label(nom, avis ? GameConfig.systemColor : Color.YELLOW);
        Label lText = label(text, avis ? GameConfig.systemColor : Color.WHITE);
        lText.setWrap(true);
        chatTable.add(lNom).top().left().padLeft(espai).padRight(2 * espai);
        chatTable.add(lText).width(colW * 2f).left();
        chatTable.row();
        // The table and the pane are laid out before scrolling, so the scroll range already
        // includes the new row.
        chatTable.validate();
        vistaChat.layout();
        vistaChat.setScrollPercentY(100);
    }

    private void tracta(Object msg) {
        if (msg instanceof Protocol.msgRespostaLlistaUsuaris) {
            // The list is replaced, but names are only ever added to noms, so users who left the
            // list keep their names.
            usuaris = ((Protocol.msgRespostaLlistaUsuaris) msg).usuaris;
            for (UsuarisSala u : usuaris) {
                noms.put(u.usuari, u.usuariNom);
            }
            refresca();
        } else if (msg instanceof Protocol.msgChat) {
            Protocol.msgChat xat = (Protocol.msgChat) msg;
            ConnexioGlobal.llistaMissatgeChatPrivada.add(xat);
            // A line with qui 0 is a notice: it plays the message sound and uses the system
            // colour.
            if (xat.qui == 0) {
                GameConfig.sounds.play(getAssets().get("data/so/so_missatge.mp3", Sound.class), GameConfig.clickVolume);
            }
            afegeixLinia(xat.usuariNom, xat.missatge, xat.qui == 0);
        } else if (msg instanceof Protocol.msgPrivada) {
            Protocol.msgPrivada privada = (Protocol.msgPrivada) msg;
            switch (privada.TipusMissatge) {
                case CLIENT_ACCEPTA_ENTRAR:
                    // A repeated acceptance takes no second seat, though its notice is still
                    // shown.
                    if (!seients.contains(privada.convidat)) {
                        seients.add(privada.convidat);
                        refresca();
                    }
                    afegeixLinia(nom(privada.convidat), GameConfig.strings.get("privadaEntra"), true);
                    break;
                // A refusal, a timeout and CLIENT_A_RANKING all end the same way, with the same
                // notice and no seat.
                case CLIENT_NO_ACCEPTA_ENTRAR:
                case CLIENT_TIMEOUT:
                case CLIENT_A_RANKING:
                    afegeixLinia(nom(privada.convidat), GameConfig.strings.get("privadaNoVe"), true);
                    break;
                default:
                    break;
            }
        } else if (msg instanceof Protocol.msgReadyPartida) {
            // someone left the table; the master leaving closed it
            String usuari = ((Protocol.msgReadyPartida) msg).usuari;
            // For a guest, the master's leaving ends the table: handling stops and an info dialog
            // shows.
            if (usuari.equals(master) && !esMaster) {
                aturat = true;
                messageHelper.showInfo(GameConfig.strings.get("privadaTancada"), this);
            } else if (seients.remove(usuari)) {
                refresca();
                afegeixLinia(nom(usuari), GameConfig.strings.get("privadaSurt"), true);
            }
        } else if (msg instanceof Protocol.msgIniciPartida) {
            // as the room starts a match: same connection, no new login
            GameLogger.info("[" + ConnexioGlobal.client.getUsuari() + "] rebuda comunicació inici partida privada " + ((Protocol.msgIniciPartida) msg).id);
            // Only a message with a nonzero seq goes into the received history.
            if (((Protocol.msgGeneric) msg).seq != 0) {
                ConnexioGlobal.histMsgRebutsSC.add(msg);
            }
            ConnexioGlobal.llistaMissatgeChat.clear();
            ConnexioGlobal.llistaMissatgeChatPrivada.clear();
            ConnexioGlobal.msgIniciPartida = (Protocol.msgIniciPartida) msg;
            // aturat is set before the screen switch, so this screen takes no more messages from
            // the queue.
            aturat = true;
            getGame().setScreen(new PartidaScreenNet(getGame(), "Partida Screen Net"));
            // The client's state is set to PARTIDA_EN_CURS after the match screen is in place.
            ConnexioGlobal.client.setEstatClient(Protocol.EstatClient.PARTIDA_EN_CURS);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // the room's shift for the on-screen keyboard
        if (ButiCardGame.getPlatform().hasPendingResize()) {
            ButiCardGame.getPlatform().clearPendingResize();
            // The lift is the window height minus the pending height: with a 1920 window and 1200
            // pending, the stage moves up 720.
            int amunt = Gdx.graphics.getHeight() - ButiCardGame.getPlatform().getPendingHeight();
            getGame().runAction(this, Actions.moveTo(0f, amunt), this, null, false);
        }
        // Once stopped the screen still draws and follows the keyboard, but leaves the queue
        // alone.
        if (aturat) {
            return;
        }
        ButiClient client = ConnexioGlobal.client;
        // A dropped link with messages still queued only ends the table once the queue is empty,
        // so those messages are handled first.
        if (client == null || client.siConnexioButiserverError() || (ConnexioGlobal.cua.isEmpty() && !client.siConnectat())) {
            // the table is gone with the link: the client is ended, so the dialog's OK goes back to
            // a room that connects again
            if (client != null) client.acabar();
            aturat = true;
            messageHelper.showInfo(GameConfig.strings.get("missatgeErrorConnexio"), this);
            return;
        }
        // At most one message per frame, so at 60 frames per second the queue drains at up to 60
        // messages a second.
        Object msg = ConnexioGlobal.cua.poll();
        if (msg != null) {
            tracta(msg);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Nulling the skin after disposing it keeps a second hide from disposing it twice.
        if (skin != null) {
            skin.dispose();
            skin = null;
        }
    }

    /** The back key. */
    @Override
    public void returnToRoom() {
        // returnToRoom is the only back-hook name this screen overrides, so BaseScreen's key
        // handling lands here.
        goBack();
    }

    /** Leaves the table (the master's leaving closes it) and returns to the room. */
    public void goBack() {
        if (sortit) {
            return;
        }
        sortit = true;
        aturat = true;
        ButiClient client = ConnexioGlobal.client;
        // The leave is told only while the link is up; it is a msgReadyPartida with variant 0, the
        // same type that tracta reads as a player leaving.
        if (client != null && client.siConnectat()) {
            Protocol.msgReadyPartida msg = new Protocol.msgReadyPartida();
            msg.usuari = client.getUsuari();
            msg.variant = 0;
            ConnexioGlobal.enviarMsg(msg, false, false);
        }
        // The private chat is emptied before going back to the room.
        ConnexioGlobal.llistaMissatgeChatPrivada.clear();
        getGame().setScreen(new SalaPartidesScreen(getGame(), "Sala Partides Screen"));
    }
}
