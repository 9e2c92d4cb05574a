/*
 * Starts a headless libGDX app and a ButiServer on 127.0.0.1. Two clients log in to the room, and
 * the test checks the login answer, the user list and that a chat from the second reaches the
 * first. ConnexioGlobal.client and sessio are static and each login overwrites them, so every
 * enviarMsg goes out through the client that logged in last. That is why the second client's chat
 * is sent after its own login.
 */
package com.ralleria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import server.ButiServer;

/** The online client against the server stand-in on this machine. */
public class ButiClientTest {
    private static ButiServer servidor;

    @BeforeClass
    public static void engega() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() { });
        // Set before the server starts, so the address is in place whenever it is read.
        System.setProperty("butiserver.host", "127.0.0.1");
        servidor = new ButiServer();
        servidor.start();
    }

    @AfterClass
    public static void atura() {
        servidor.stop();
    }

    /** Connects and logs in to the room as SalaPartidesScreen does ('B': no screen to wake). */
    private static ButiClient entra(String usuari, String usuariNom, Queue<Object> cua) throws InterruptedException {
        ButiClient client = new ButiClient('B', usuari, usuariNom, cua);
        // Waits up to 5 s (100 × 50 ms) and carries on either way; a failed connection shows up
        // later as a missing answer.
        for (int i = 0; i < 100 && !client.siConnectat(); i++) {
            Thread.sleep(50);
        }
        // From here on, enviarMsg sends through this client, under a new session.
        ConnexioGlobal.client = client;
        ConnexioGlobal.sessio = UUID.randomUUID();
        Protocol.msgPeticioLogin login = new Protocol.msgPeticioLogin();
        login.tipus = 'T';
        login.usuari = usuari;
        login.usuariNom = usuariNom;
        login.origen = 'S';
        ConnexioGlobal.enviarMsg(login, false, false);
        return client;
    }

    /**
     * Makes at most 100 polls and drops every message that does not match. It sleeps only when the
     * queue is empty, so a busy queue can run out of polls in less than 5 s.
     */
    private static <T> T espera(Queue<Object> cua, Class<T> tipus, Predicate<T> condicio) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Object o = cua.poll();
            if (tipus.isInstance(o) && condicio.test(tipus.cast(o))) {
                return tipus.cast(o);
            }
            if (o == null) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("no " + tipus.getSimpleName() + " arrived");
    }

    @Test
    public void loginGetsTheAnswerAndTheUserListAndChatReachesTheOthers() throws Exception {
        Queue<Object> cuaAnna = new ConcurrentLinkedQueue<>();
        ButiClient anna = entra("anna@example.org", "anna", cuaAnna);
        // The first answer must carry status 0, the same value the second login waits for.
        assertEquals(0, espera(cuaAnna, Protocol.msgResposta.class, r -> true).status);
        Protocol.msgPeticioLlistaUsuaris peticio = new Protocol.msgPeticioLlistaUsuaris();
        peticio.usuari = anna.getUsuari();
        ConnexioGlobal.enviarMsg(peticio, false, false);
        Protocol.msgRespostaLlistaUsuaris llista = espera(cuaAnna, Protocol.msgRespostaLlistaUsuaris.class, l -> true);
        assertTrue(llista.usuaris.stream().anyMatch(u -> u.usuari.equals("anna@example.org") && u.usuariNom.equals("anna")));

        Queue<Object> cuaBernat = new ConcurrentLinkedQueue<>();
        ButiClient bernat = entra("bernat@example.org", "bernat", cuaBernat);
        espera(cuaBernat, Protocol.msgResposta.class, r -> r.status == 0);
        Protocol.msgChat xat = new Protocol.msgChat();
        xat.qui = -1;
        xat.usuari = bernat.getUsuari();
        xat.usuariNom = bernat.getUsuariNom();
        xat.missatge = "Bona tarda";
        ConnexioGlobal.enviarMsg(xat, false, false);
        // Anna's queue discards everything until this chat arrives.
        Protocol.msgChat rebut = espera(cuaAnna, Protocol.msgChat.class, m -> m.missatge.equals("Bona tarda"));
        assertEquals("bernat", rebut.usuariNom);

        // Both clients are closed, and the server stops after the class.
        anna.acabar();
        bernat.acabar();
    }
}
