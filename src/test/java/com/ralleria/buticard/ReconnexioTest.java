package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralleria.buticard.screens.PartidaScreenNet;
import com.ralleria.buticard.screens.PartidaScreenNet.Estat;
import com.ralleria.buticard.screens.SalaPartidesScreen;
import com.ralleria.net.ButiClient;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.Protocol;

/** The link drops in the middle of an online match: the screen logs in again and the match goes on. */
public class ReconnexioTest {

    /** Plays until the player has played that many more cards; the trick the last one went to. */
    private static int jugaCartes(DesktopHost host, PartidaScreenNet net, int cartes) throws Exception {
        for (long fi = System.currentTimeMillis() + 60000; cartes > 0 && System.currentTimeMillis() < fi; Thread.sleep(50)) {
            cartes -= Online.juga(host, net) == Estat.CONFIRMAR_SELECCIO ? 1 : 0;
        }
        assertEquals(0, cartes);
        return host.call(() -> net.dades.getPartida().Mans.get(net.dades.getPartida().nmans).numTricks);
    }

    @Test
    public void aMatchGoesOnAfterTheLinkDrops() throws Exception {
        Online.servidor();
        DesktopHost host = Online.sala("anna@localhost");
        host.tap(((SalaPartidesScreen) host.screen()).botoLliure);
        host.waitFor(() -> host.game.getScreen() instanceof PartidaScreenNet, 20);
        PartidaScreenNet net = (PartidaScreenNet) host.screen();

        int basa = jugaCartes(host, net, 2);
        ButiClient abans = ConnexioGlobal.client;
        host.run(abans::desconnectar);
        assertTrue(jugaCartes(host, net, 2) >= basa + 1);
        assertNotSame(abans, ConnexioGlobal.client);
        assertEquals(Protocol.EstatClient.PARTIDA_EN_CURS, ConnexioGlobal.client.getEstatClient());
        assertTrue(host.screen() == net);
    }
}
