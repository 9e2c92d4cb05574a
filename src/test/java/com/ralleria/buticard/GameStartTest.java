/*
 * Starts the desktop game and checks that it is on the loading screen or already on the menu. It
 * must then reach the menu within 30 s, with the play, multiplayer and info buttons on its stage
 * and the play button visible and wider than zero.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralleria.buticard.screens.LoadingScreen;
import com.ralleria.buticard.screens.MenuScreen;

/** The game starts as DesktopLauncher starts it: the loading screen, then the main menu. */
public class GameStartTest {

    @Test
    public void loadingScreenLeadsToTheMainMenuWithItsButtons() throws Exception {
        DesktopHost host = DesktopHost.start();
        // Either screen is accepted: start() returns once any screen is set, and loading may
        // already be over by then.
        assertTrue(host.screen() instanceof LoadingScreen || host.screen() instanceof MenuScreen);
        host.waitFor(() -> host.game.getScreen() instanceof MenuScreen, 30);
        MenuScreen menu = (MenuScreen) host.screen();
        // With true as its argument, contains compares references rather than using equals.
        host.waitFor(() -> menu.getStage().getActors().contains(menu.playButton, true)
                && menu.getStage().getActors().contains(menu.multiplayerButton, true)
                && menu.getStage().getActors().contains(menu.infoButton, true), 10);
        assertTrue(host.call(() -> menu.playButton.isVisible() && menu.playButton.getWidth() > 0));
    }
}
