package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticard.screens.MenuScreen;
import com.ralleria.buticard.screens.PartidaScreen;
import com.ralleria.buticard.screens.PartidaScreen.Estat;
import com.ralleria.buticard.screens.StatsScreen;

import app.storage.GameStateStore;

/**
 * A match against the three bots, from the main menu's play button to its end, played by taps.
 * With the deck order of seed 2782 the player makes trump, Butifarra, seat 4 says contra and the
 * player recontra: the hand counts eight times and the match ends in it.
 */
public class MatchTest {

    /** Starts the game at the fastest speed of the settings and opens a match from the main menu. */
    static TablePlayer openMatch(long seed) throws Exception {
        DesktopHost host = DesktopHost.start();
        host.waitFor(() -> host.game.getScreen() instanceof MenuScreen, 30);
        MenuScreen menu = (MenuScreen) host.screen();
        host.waitFor(() -> menu.getStage().getActors().contains(menu.playButton, true), 10);
        host.run(() -> {
            GameStateStore store = new GameStateStore();
            ConfigDades config = store.loadConfig();
            config.colorIndex = 5;
            store.saveConfig(config);
        });
        TablePlayer player = new TablePlayer(host, null, seed);
        player.tap(menu.playButton);
        host.waitFor(() -> host.game.getScreen() instanceof PartidaScreen, 10);
        player.screen = (PartidaScreen) host.screen();
        return player;
    }

    @Test
    public void aMatchPlayedToItsEndIsWonCountedAndNoLongerSaved() throws Exception {
        TablePlayer player = openMatch(2782);
        DesktopHost host = player.host;
        PartidaScreen screen = player.screen;

        // an illegal card is refused: it shakes and stays in the hand
        String illegal = null;
        while (illegal == null) {
            player.playUntil(Estat.SELECCIONAR);
            for (String card : player.hand())
                if (illegal == null && !host.call(() -> screen.data.getPartida().esCartaHumanaValida(card)))
                    illegal = card;
            if (illegal == null)
                player.step();
        }
        player.tapCard(illegal);
        host.waitFor(() -> screen.data.getState() == Estat.CONFIRMAR_SELECCIO, 10);
        player.tapCard(illegal);
        host.waitFor(() -> screen.data.isDealer(), 10);
        player.waitIdle();
        assertEquals(Estat.CONFIRMAR_SELECCIO, player.state());
        assertNull(host.call(() -> screen.data.getTrumpName()));
        assertTrue(player.hand().contains(illegal));

        // pausing the app saves the unfinished match
        host.run(() -> host.game.pause());
        assertTrue(host.call(() -> new GameStateStore().hasSavedPartida()));

        player.playUntil(Estat.NOVA_PARTIDA);
        assertEquals(" 1 BR   104 - 104        0 -   0\n", host.call(() -> screen.data.getPartida().resumPartida()));
        assertTrue(host.call(() -> screen.data.getPartida().esPartidaAcabada()));
        assertEquals(3, (int) host.call(() -> screen.data.getPartida().quiFaTrumfo));
        assertTrue(host.call(() -> ((Actor) TablePlayer.field(screen, "novaPartidaButton")).isVisible()
                && ((Actor) TablePlayer.field(screen, "noButton")).isVisible()));

        // the statistics are saved: one match played and won, one Butifarra hand won
        StatsDades stats = host.call(() -> new GameStateStore().loadStats(true));
        assertEquals(1, stats.parJug);
        assertEquals(1, stats.parGua);
        assertEquals(1, stats.mansButiJug);
        assertEquals(1, stats.mansButiGua);
        assertEquals(0, stats.mansNormJug + stats.mansContJug + stats.mansRecoJug + stats.mansSantJug);
        assertEquals(104, stats.maxDiffPuntsFavVal);

        // "no" leads to the statistics, and the finished match is no longer offered
        player.tap("noButton");
        host.waitFor(() -> host.game.getScreen() instanceof StatsScreen, 10);
        assertFalse(host.call(() -> new GameStateStore().hasSavedPartida()));
    }
}
