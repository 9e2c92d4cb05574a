/*
 * From the menu, shopButton opens HelpScreen and exitButton opens CreditsScreen. Help starts on
 * its mechanics page, and tapping the rules button swaps which page is visible. On credits,
 * Gdx.net is replaced so that link taps are recorded instead of opened, and Escape leads back to
 * the menu.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.screens.CreditsScreen;
import com.ralleria.buticard.screens.HelpScreen;

import app.dialog.GameConfig;
import base.BaseScreen;

/** Help shows its two pages; credits open their links through Gdx.net; both lead back to the menu. */
public class HelpCreditsScreenTest {

    @Test
    public void helpPagesAndCreditLinksOpenAndLeadBackToTheMenu() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        DesktopHost host = DesktopHost.start();
        host.tap(host.menu().shopButton);
        host.waitFor(() -> host.game.getScreen() instanceof HelpScreen, 10);
        // Labels are found by their translated texts, read on the render thread, so the test does
        // not depend on the wording.
        Actor mechanics = host.find(DesktopHost.label(host.call(() -> GameConfig.texts.getText("faTrumfo"))));
        Actor rules = host.find(DesktopHost.label(host.call(() -> GameConfig.texts.getText("NormesJoc"))));
        // ascendantsVisible is true only when the label and every parent above it are visible,
        // which tells which page is showing.
        assertTrue(host.call(mechanics::ascendantsVisible));
        assertFalse(host.call(rules::ascendantsVisible));
        host.tap(host.find(DesktopHost.region("boto_regles_joc_fosc_EN")));
        assertTrue(host.call(rules::ascendantsVisible));
        assertFalse(host.call(mechanics::ascendantsVisible));
        host.tap(((HelpScreen) host.screen()).backButton);

        host.tap(host.menu().exitButton);
        host.waitFor(() -> host.game.getScreen() instanceof CreditsScreen, 10);
        List<Object> opened = new ArrayList<>();
        // The proxy handler records the argument of each openURI call and answers every other Net
        // method with false; void methods ignore that value.
        host.run(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
                (proxy, method, args) -> method.getName().equals("openURI") && opened.add(args[0])));
        host.tap(host.find(DesktopHost.region("facebook")));
        host.tap(host.find(DesktopHost.label("Privacy Policy")));
        // The URIs are listed in the order the two taps were made.
        assertEquals(Arrays.asList("https://www.facebook.com/examplegamestudio", "http://www.studio.example/privacy.php"), opened);

        // Escape goes straight to the stage's keyDown rather than through the input processor.
        host.run(() -> ((BaseScreen) host.game.getScreen()).getStage().keyDown(Input.Keys.ESCAPE));
        // menu() waits until the main menu is shown and still, so this line passes only if Escape
        // led back to it.
        host.menu();
    }
}
