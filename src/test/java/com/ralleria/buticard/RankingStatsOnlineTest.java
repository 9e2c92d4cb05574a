package com.ralleria.buticard;

import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.screens.RankingScreen;
import com.ralleria.buticard.screens.SalaPartidesScreen;
import com.ralleria.buticard.screens.StatsScreen;
import com.ralleria.net.JugadorDeProva;

import app.dialog.GameConfig;

/** The online statistics (from the menu) and the ranking (from the room) of matches played on the server. */
public class RankingStatsOnlineTest {

    @Test
    public void onlineStatisticsAndRankingCountTheMatchesPlayedOnTheServer() throws Exception {
        Online.servidor();
        GameConfig.puntsPartida = 0;
        // anna plays a match with bots on another client before she opens the game
        JugadorDeProva anna = new JugadorDeProva("anna@localhost");
        int guanyades = anna.jugaPartida() ? 1 : 0;
        anna.client.acabar();

        // the statistics' online tab: not logged in yet, it offers the login first
        Locale.setDefault(Locale.ENGLISH);
        System.setProperty("buticard.accounts", "anna@localhost");
        DesktopHost host = DesktopHost.start();
        host.tap(host.menu().rankingButton);
        host.waitFor(() -> host.game.getScreen() instanceof StatsScreen, 10);
        host.tap((Actor) Online.camp(host.screen(), "onlineTabButton"));
        Online.google(host);
        Online.espera(() -> host.texts().contains("|1|" + guanyades + "|0|"));

        // the ranking, from the room
        host.tap(((StatsScreen) host.screen()).backButton);
        host.tap(host.menu().multiplayerButton);
        Online.espera(() -> host.screen() instanceof SalaPartidesScreen && host.find(DesktopHost.label("anna")) != null);
        host.tap(((SalaPartidesScreen) host.screen()).rankingButton);
        Online.espera(() -> host.screen() instanceof RankingScreen && host.texts().contains("|anna|"));
        assertTrue(host.texts(), host.texts().contains("|1|anna|" + guanyades + "|"));
    }
}
