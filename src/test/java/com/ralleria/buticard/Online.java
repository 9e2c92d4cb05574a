package com.ralleria.buticard;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.Callable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.screens.PartidaScreenNet;
import com.ralleria.buticard.screens.PartidaScreenNet.Estat;
import com.ralleria.buticard.screens.SalaPartidesScreen;

import app.storage.GameStateStore;
import server.ButiServer;

/** The online jobs as a player does them: the server stand-in on loopback, the game logged in to its room. */
final class Online {
    private Online() {
    }

    /** The server stand-in in this JVM, and the game pointed at it. */
    static ButiServer servidor() throws Exception {
        System.setProperty("butiserver.host", "127.0.0.1");
        ButiServer servidor = new ButiServer();
        servidor.start();
        return servidor;
    }

    /**
     * Starts the game with one account, at the fastest speed of the settings, and logs in from the
     * main menu: "play online", then Google, which takes the only account of the list.
     */
    static DesktopHost sala(String compte) throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        System.setProperty("buticard.accounts", compte);
        DesktopHost host = DesktopHost.start();
        host.tap(host.menu().multiplayerButton);
        google(host);
        host.waitFor(() -> host.game.getScreen() instanceof SalaPartidesScreen, 20);
        // logged in: the user list shows the player
        espera(() -> host.find(DesktopHost.label(compte.split("@")[0])) != null);
        // the settings' game speed, as the settings screen stores it (the menu stored its own)
        host.run(() -> {
            ConfigDades config = new GameStateStore().loadConfig();
            config.colorIndex = 5;
            new GameStateStore().saveConfig(config);
        });
        return host;
    }

    /** Taps Google, the second button, in the login options that the screen shows. */
    static void google(DesktopHost host) throws Exception {
        espera(() -> host.find(a -> a instanceof Dialog) != null);
        Actor login = host.find(a -> a instanceof Dialog);
        Actor[] google = new Actor[1];
        host.find(a -> {
            google[0] = a instanceof Button && a.isDescendantOf(login) ? a : google[0];
            return false;
        });
        host.tap(google[0]);
    }

    /** Waits until the condition, checked from the test's thread (it may use host.find or host.texts), holds. */
    static void espera(Callable<Boolean> condicio) throws Exception {
        for (long fi = System.currentTimeMillis() + 15000; !condicio.call(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > fi) {
                throw new AssertionError("timed out");
            }
        }
    }

    static Object camp(Object objecte, String nom) throws Exception {
        Field f = objecte.getClass().getDeclaredField(nom);
        f.setAccessible(true);
        return f.get(objecte);
    }

    /**
     * Takes the player's next decision in the match, if the screen waits for one: closes the
     * notebook (FINAL_MA), makes butifarra, doesn't double, taps the first card the rules allow, and taps it
     * again to play it. Returns the state it acted in, or null.
     */
    static Estat juga(DesktopHost host, PartidaScreenNet net) throws Exception {
        if (host.call(net.dades::isPintaPunts)) {
            host.tap((Actor) camp(net, "notebookActor"));
            Thread.sleep(100);
            return Estat.FINAL_MA;
        }
        Estat estat = host.call(() -> net.dades.isAnima() || net.dades.getTemps_pausa() > 0 ? null : net.dades.getRenderEstat());
        if (estat == null) {
            return null;
        }
        if (estat == Estat.HUMA_FER_TRUMFO) {
            host.tap((Actor) camp(net, "butiButton"));
        } else if (estat == Estat.CONTRAR_HUMA || estat == Estat.RECONTRAR_HUMA || estat == Estat.SANTVICENÇ_HUMA) {
            host.tap((Actor) camp(net, "noButton"));
        } else if (estat == Estat.SELECCIONAR || estat == Estat.CONFIRMAR_SELECCIO) {
            PerspectiveCamera camera = (PerspectiveCamera) camp(net, "camera");
            Vector3 carta = host.call(() -> {
                String nom = net.dades.getCartaSeleccio();
                for (String c : net.dades.getCartesJugadors().get(2)) {
                    nom = nom == null && net.dades.getPartida().siCartaHumaValida(c) ? c : nom;
                }
                ButiModelInstance model = net.cardInstances.get(nom);
                return camera.project(new Vector3(model.dataHolder.getX(), model.dataHolder.getY(), model.dataHolder.getZ()));
            });
            // apart from the first tap, or the two make a double tap
            Thread.sleep(450);
            host.tap((int) carta.x, Gdx.graphics.getHeight() - (int) carta.y);
        } else {
            return null;
        }
        Thread.sleep(100);
        return estat;
    }
}
