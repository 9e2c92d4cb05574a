/*
 * Logs the game in once for the whole class as anna and connects a second client, bernat, to the
 * same loopback server; both tests share that state. One test checks that the room lists both
 * names. The other types a chat line in the room, checks that bernat receives it, then sends
 * bernat's answer back and waits for it on screen.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.ralleria.net.JugadorDeProva;
import com.ralleria.net.Protocol;

/** The room, logged in to from the main menu, beside another player on a client of its own. */
public class SalaPartidesScreenTest {
    private static DesktopHost host;
    private static JugadorDeProva bernat;

    @BeforeClass
    public static void entren() throws Exception {
        Online.servidor();
        host = Online.sala("anna@localhost");
        bernat = new JugadorDeProva("bernat@localhost");
    }

    @Test
    public void theRoomListsTheUsersLoggedIn() throws Exception {
        // Online.espera fails after fifteen seconds if either name never shows up.
        Online.espera(() -> host.find(DesktopHost.label("anna")) != null && host.find(DesktopHost.label("bernat")) != null);
    }

    @Test
    public void chatTypedInTheRoomReachesTheOtherClientAndItsAnswerIsShown() throws Exception {
        // Takes the first TextField that host.find meets; tapping it gives it focus, so the typed
        // keys go to it.
        TextField camp = (TextField) host.find(a -> a instanceof TextField);
        host.tap(camp);
        host.run(() -> {
            // The trailing carriage return sends the line, and bernat matches the message without
            // it.
            for (char c : "Bon dia\r".toCharArray()) {
                Gdx.input.getInputProcessor().keyTyped(c);
            }
        });
        Protocol.msgChat rebut = bernat.espera(Protocol.msgChat.class, m -> m.missatge.equals("Bon dia"));
        assertEquals("anna", rebut.usuariNom);

        Protocol.msgChat resposta = new Protocol.msgChat();
        resposta.qui = -1;
        resposta.usuari = "bernat@localhost";
        resposta.usuariNom = "bernat";
        resposta.missatge = "Hola, anna";
        bernat.envia(resposta, false);
        Online.espera(() -> host.find(DesktopHost.label("Hola, anna")) != null);
    }
}
