/*
 * Plays a seeded match until the won and discard lists together hold at least twelve entries and
 * the player must pick a card, then records the screen as text. It then leaves for the menu and
 * continues from the menu's continue button. The restored screen is a new instance whose text must
 * equal the one taken before leaving. One more trick is then played from the restored hand to show
 * that the match goes on.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.screens.MenuPlayScreen;
import com.ralleria.buticard.screens.PartidaScreen;
import com.ralleria.buticard.screens.PartidaScreen.Estat;
import com.ralleria.buticore.Carta;
import com.ralleria.buticore.Partida;

/** A match left for the menu in the middle of a hand is offered and goes on from the same state. */
public class SaveRestoreTest {

    /** The hands, the table, the piles, the notebook and where the player's cards lie. */
    static String describe(PartidaScreen screen) {
        // Joins the state, the hands, the table, the piles, the notebook summary and the trump,
        // then every seat's cards from seat 1 to 4, then the 3D position of each card in hand list
        // 2. Two screens give equal strings only when all of these match, card positions included.
        Partida partida = screen.data.getPartida();
        StringBuilder text = new StringBuilder(screen.data.getState() + " " + screen.data.getHand()
                + " table " + screen.data.getOwnCards() + " piles " + screen.data.getWonCards() + screen.data.getDiscardCards()
                + " notebook " + partida.resumPartida() + " trump " + partida.quiFaTrumfo + partida.getCantActual() + "\n");
        for (int seat = 1; seat <= 4; seat++)
            for (Object carta : partida.obtenirMaJugador(seat))
                text.append(((Carta) carta).getNom()).append(seat == 4 ? " " : ",");
        for (Object name : (List) screen.data.getHand().get(2)) {
            ButiModelInstance card = screen.cardInstances.get(name);
            text.append("\n").append(name).append(" at ").append(card.dataHolder.getX()).append(",")
                    .append(card.dataHolder.getY()).append(",").append(card.dataHolder.getZ());
        }
        return text.toString();
    }

    @Test
    public void aMatchLeftForTheMenuIsContinuedWithTheSameHandsAndScores() throws Exception {
        TablePlayer player = MatchTest.openMatch(3);
        DesktopHost host = player.host;
        PartidaScreen screen = player.screen;
        // Both conditions must hold to stop, so the match is left mid-hand with the player to
        // play.
        while (host.call(() -> screen.data.getWonCards().size() + screen.data.getDiscardCards().size()) < 12
                || player.state() != Estat.SELECCIONAR)
            player.step();
        // Waiting until nothing moves keeps animations from shifting cards while describe reads
        // their positions.
        player.waitIdle();
        String before = host.call(() -> describe(screen));

        player.tap("backButton");
        host.waitFor(() -> host.game.getScreen() instanceof MenuPlayScreen, 10);
        MenuPlayScreen menu = (MenuPlayScreen) host.screen();
        Actor continueButton = (Actor) TablePlayer.field(menu, "continueButton");
        // The button must be both visible and on the stage before the tap can reach it.
        host.waitFor(() -> continueButton.isVisible() && menu.getStage().getActors().contains(continueButton, true), 10);
        player.tap(continueButton);
        host.waitFor(() -> host.game.getScreen() instanceof PartidaScreen, 10);
        PartidaScreen restored = (PartidaScreen) host.screen();
        // A distinct instance shows that the equal text comes from the saved match, not from the
        // old screen shown again.
        assertNotSame(screen, restored);
        player.screen = restored;
        player.waitIdle();
        assertEquals(before, host.call(() -> describe(restored)));

        // the match goes on: the player's card joins the table and the trick is played out
        List<String> hand = new ArrayList<>(player.hand());
        int tricks = host.call(() -> restored.data.getWonCards().size() + restored.data.getDiscardCards().size());
        // Steps until one more trick has reached the piles.
        while (host.call(() -> restored.data.getWonCards().size() + restored.data.getDiscardCards().size()) == tricks)
            player.step();
        // Exactly one card left the hand, and no card that wasn't there before appeared.
        assertEquals(hand.size() - 1, player.hand().size());
        assertTrue(hand.containsAll(player.hand()));
    }
}
