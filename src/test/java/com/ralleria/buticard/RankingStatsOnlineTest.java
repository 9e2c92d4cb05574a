package com.ralleria.buticard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.screens.RankingScreen;
import com.ralleria.buticard.screens.SalaPartidesScreen;
import com.ralleria.buticard.screens.StatsScreen;
import com.ralleria.net.JugadorDeProva;

import app.dialog.GameConfig;

/** The ranking (from the room) and the online statistics (from the menu) of matches played on the server. */
public class RankingStatsOnlineTest {

    @Test
    public void rankingAndOnlineStatisticsCountTheMatchesPlayedOnTheServer() throws Exception {
        Online.servidor();
        GameConfig.puntsPartida = 0;
        // anna plays a match with bots on another client before she opens the game
        JugadorDeProva anna = new JugadorDeProva("anna@localhost");
        int guanyades = anna.jugaPartida() ? 1 : 0;
        anna.client.acabar();
        DesktopHost host = Online.sala("anna@localhost");

        host.tap(((SalaPartidesScreen) host.screen()).rankingButton);
        Online.espera(() -> host.screen() instanceof RankingScreen && host.texts().contains("|anna|"));
        assertTrue(host.texts(), host.texts().contains("|1|anna|" + guanyades + "|"));

        host.tap((Actor) Online.camp(host.screen(), "backButton"));
        host.waitFor(() -> host.game.getScreen() instanceof SalaPartidesScreen, 10);
        host.tap(((SalaPartidesScreen) host.screen()).backButton);
        host.tap(host.menu().rankingButton);
        host.waitFor(() -> host.game.getScreen() instanceof StatsScreen, 10);
        host.tap((Actor) Online.camp(host.screen(), "onlineTabButton"));
        Online.espera(() -> host.texts().contains("|1|" + guanyades + "|0|"));
    }
}
