/*
 * Checks the private-table flow against the loopback server. A second client, bernat, creates a
 * table as its master and asks anna, the game's logged-in account, to join. The test taps Yes on
 * the invitation in the game, then waits for the private room and for bernat to receive the
 * acceptance. Bernat then starts the match, and the asserts read the start message that
 * ConnexioGlobal keeps.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ralleria.buticard.screens.PartidaScreenNet;
import com.ralleria.buticard.screens.SalaPartidesPrivades;
import com.ralleria.net.ConnexioGlobal;
import com.ralleria.net.JugadorDeProva;
import com.ralleria.net.Protocol;

/** A player in the room is invited to a private table, accepts, and plays there with its master. */
public class SalaPartidesPrivadesTest {

    /**
     * Every message built here comes from master bernat; convidat names the player it concerns,
     * which is bernat himself when the table is created.
     */
    private static Protocol.msgPrivada privada(Protocol.TipusMissatgePrivada tipus, String convidat) {
        Protocol.msgPrivada m = new Protocol.msgPrivada();
        m.master = "bernat@localhost";
        m.convidat = convidat;
        m.TipusMissatge = tipus;
        return m;
    }

    @Test
    public void anInvitationAcceptedInTheRoomSeatsThePlayerAndTheMasterStartsTheMatch() throws Exception {
        Online.servidor();
        DesktopHost host = Online.sala("anna@localhost");
        JugadorDeProva bernat = new JugadorDeProva("bernat@localhost");
        bernat.envia(privada(Protocol.TipusMissatgePrivada.MASTER_CREAR_PARTIDA, "bernat@localhost"), false);
        // Sent after the table is created, naming anna as the guest the game should show an
        // invitation for.
        bernat.envia(privada(Protocol.TipusMissatgePrivada.PETICIO_ENTRAR, "anna@localhost"), false);

        Online.espera(() -> host.find(DesktopHost.label("Yes")) != null);
        host.tap(host.find(DesktopHost.label("Yes")));
        host.waitFor(() -> host.game.getScreen() instanceof SalaPartidesPrivades, 10);
        // Blocks until bernat sees anna's acceptance, so the start message below is not sent
        // before she has joined.
        bernat.espera(Protocol.msgPrivada.class, m -> m.TipusMissatge == Protocol.TipusMissatgePrivada.CLIENT_ACCEPTA_ENTRAR
                && m.convidat.equals("anna@localhost"));

        Protocol.msgReadyPartidaV2 comenca = new Protocol.msgReadyPartidaV2();
        comenca.usuari = "bernat@localhost";
        comenca.variant = 2;
        bernat.envia(comenca, false);
        host.waitFor(() -> host.game.getScreen() instanceof PartidaScreenNet, 10);
        // Anna is seated at 2, the variant sent above comes back unchanged, and seat 0 shows
        // bernat's name without its address part.
        assertEquals(2, ConnexioGlobal.msgIniciPartida.seient);
        assertEquals(2, ConnexioGlobal.msgIniciPartida.variant);
        assertEquals("bernat", ConnexioGlobal.msgIniciPartida.usuariNomSeient[0]);
    }
}
