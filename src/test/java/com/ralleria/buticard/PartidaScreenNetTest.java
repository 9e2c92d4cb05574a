package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

import com.ralleria.buticard.screens.PartidaScreenNet;
import com.ralleria.buticard.screens.PartidaScreenNet.Estat;
import com.ralleria.buticard.screens.SalaPartidesScreen;
import com.ralleria.net.JugadorDeProva;
import com.ralleria.net.Protocol;

import app.dialog.GameConfig;

/** An online match with bots in the empty seats, played on the screen from the room to its end and back. */
public class PartidaScreenNetTest {

    @Test
    public void aMatchIsPlayedToItsEndAndLeadsBackToTheRoom() throws Exception {
        Online.servidor();
        // the first hand that scores ends the match (a 36 to 36 hand, rare, scores none)
        GameConfig.puntsPartida = 0;
        DesktopHost host = Online.sala("anna@localhost");
        host.tap(((SalaPartidesScreen) host.screen()).botoLliure);
        host.waitFor(() -> host.game.getScreen() instanceof PartidaScreenNet, 20);
        PartidaScreenNet net = (PartidaScreenNet) host.screen();

        // the app paused for over a second while the player has no turn: after resume the turn
        // clock doesn't run out, and the match goes on without leaving it
        while (!host.call(() -> {
            boolean foraDeTorn = (float) Online.camp(net, "turnSecondsLeft") == GameConfig.TIMER_OFF;
            if (foraDeTorn) {
                net.pause();
            }
            return foraDeTorn;
        })) {
            Online.juga(host, net);
            Thread.sleep(50);
        }
        Thread.sleep(2500);
        host.run(net::resume);
        Thread.sleep(1000);
        assertFalse((Boolean) Online.camp(net, "dialegObert"));

        EnumSet<Estat> fet = EnumSet.noneOf(Estat.class);
        long fi = System.currentTimeMillis() + 180000;
        while (host.screen() == net && System.currentTimeMillis() < fi) {
            Estat estat = Online.juga(host, net);
            if (estat != null) {
                fet.add(estat);
            }
            Thread.sleep(50);
        }
        assertTrue(host.screen() instanceof SalaPartidesScreen);
        assertTrue(fet.toString(), fet.contains(Estat.CONFIRMAR_SELECCIO));
        assertTrue(net.dades.getPartida().siFinalPartida());
        assertEquals(12, net.dades.getPartida().Mans.get(net.dades.getPartida().nmans - 1).numTricks);

        // the server counted the match
        Protocol.msgPeticioInfoUsuari info = new Protocol.msgPeticioInfoUsuari();
        info.usuariInfo = "anna@localhost";
        JugadorDeProva bernat = new JugadorDeProva("bernat@localhost");
        bernat.envia(info, false);
        assertEquals(1, bernat.espera(Protocol.msgRespostaInfoUsuari.class, r -> true).valJugades);
    }
}
