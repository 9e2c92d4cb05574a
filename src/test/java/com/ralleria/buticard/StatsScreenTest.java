/*
 * Saves a set of counters, opens the statistics from the menu's ranking button and checks the rows
 * shown for them, including the colour of the win percentages. It then empties the counters with
 * the trash button and its Yes, and goes back to the menu. The checks look for bar-separated runs
 * of cells in host.texts.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticard.screens.MenuScreen;
import com.ralleria.buticard.screens.StatsScreen;

import app.storage.GameStateStore;

/** The stored counters are shown per category; the trash clears them; back leads to the menu. */
public class StatsScreenTest {

    @Test
    public void storedCountersAreShownPerCategoryAndTheTrashClearsThem() throws Exception {
        // The English locale makes the labels match the English words in the checks.
        Locale.setDefault(Locale.ENGLISH);
        DesktopHost host = DesktopHost.start();
        MenuScreen menu = host.menu();
        // The counters are saved on the game's thread before the screen opens, so the screen reads
        // these values.
        host.run(() -> {
            StatsDades stats = new StatsDades();
            stats.parJug = 4;
            stats.parGua = 3;
            stats.mansButiJug = 2;
            stats.mansContJug = 5;
            stats.mansContGua = 1;
            stats.maxDiffPuntsFavVal = 42;
            stats.maxDiffPuntsFavData = "1/2/2024";
            new GameStateStore().saveStats(stats);
        });
        host.tap(menu.rankingButton);
        host.waitFor(() -> host.game.getScreen() instanceof StatsScreen, 10);
        String shown = host.texts();
        // 4 matches played and 3 won: 3 / 4 gives 75 %.
        assertTrue(shown, shown.contains("|Games|4|3|75 %|"));
        // 2 Butifarra hands played and none won gives 0 %.
        assertTrue(shown, shown.contains("|Butifarra|2|0|0 %|"));
        // The contra hands: 5 played and 1 won gives 1 / 5, which is 20 %.
        assertTrue(shown, shown.contains("|5|1|20 %|"));
        assertTrue(shown, shown.contains("|Widest win|42|1/2/2024|"));
        assertEquals(Color.GREEN, ((Label) host.find(DesktopHost.label("75 %"))).getColor());
        assertEquals(Color.RED, ((Label) host.find(DesktopHost.label("20 %"))).getColor());

        Screen before = host.screen();
        host.tap(((StatsScreen) before).trashButton);
        host.tap(host.find(DesktopHost.label("Yes")));
        // Clearing puts a new screen in place, so the wait is for a screen other than the one
        // before, and the texts are then read from the new one.
        host.waitFor(() -> host.game.getScreen() != before, 10);
        assertEquals(0, (int) host.call(() -> new GameStateStore().loadStats(true).parJug));
        assertTrue(host.texts().contains("|Games|0|0|0 %|"));

        host.tap(((StatsScreen) host.screen()).backButton);
        host.menu();
    }
}
