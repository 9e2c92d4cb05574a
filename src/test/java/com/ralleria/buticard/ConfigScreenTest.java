/*
 * Starts the desktop game with an English default locale and opens the settings through the menu's
 * info button. It taps the Spanish flag and checks that "es_ES" is saved and that a Spanish
 * settings screen takes the old one's place. Going back must show the menu's play button with its
 * Spanish atlas region.
 */
package com.ralleria.buticard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Locale;

import org.junit.Test;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.ralleria.buticard.screens.ConfigScreen;
import com.ralleria.buticard.screens.MenuScreen;

import app.storage.GameStateStore;

/** A language chosen in the settings is saved, relabels the settings and switches the menu. */
public class ConfigScreenTest {

    @Test
    public void theSpanishFlagSavesSpanishAndTheMenuComesBackInSpanish() throws Exception {
        // The locale is set before start, so the first labels are English whatever the machine's
        // own setting.
        Locale.setDefault(Locale.ENGLISH);
        DesktopHost host = DesktopHost.start();
        host.tap(host.menu().infoButton);
        host.waitFor(() -> host.game.getScreen() instanceof ConfigScreen, 10);
        assertNotNull(host.find(DesktopHost.label("SETTINGS")));

        // This screen object is kept so the wait below can tell when the flag tap has replaced it.
        Screen english = host.screen();
        host.tap(host.find(DesktopHost.region("spanish_flag_tela_fosc")));
        host.waitFor(() -> host.game.getScreen() != english, 10);
        // loadConfig runs on the render thread through call and reads what the tap saved into the
        // fresh preferences folder.
        assertEquals("es_ES", host.call(() -> new GameStateStore().loadConfig().language));
        assertNotNull(host.find(DesktopHost.label("CONFIGURACIÓN")));

        host.tap(((ConfigScreen) host.screen()).backButton);
        MenuScreen menu = host.menu();
        assertEquals("button_jugar_sol_ES", host.call(() -> ((AtlasRegion) menu.playButton.getRegion()).name));
    }
}
