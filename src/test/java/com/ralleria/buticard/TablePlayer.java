package com.ralleria.buticard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralleria.buticard.screens.PartidaScreen;
import com.ralleria.buticard.screens.PartidaScreen.Estat;
import com.ralleria.buticore.Carta;

/**
 * Plays seat 3 of a match screen by tapping its buttons and cards on the window, as a player
 * does: it makes Butifarra, says yes to every contra, recontra and Sant Vicenç offered, plays its
 * first legal card and closes the notebook. Each hand's deck is put in an order drawn from a
 * seed, so that a match goes the same way every time.
 */
final class TablePlayer {
    final DesktopHost host;
    PartidaScreen screen;
    private final Random deckOrder;
    private final long dealerSeed;
    private Object stackedDeck;
    private int[] lastPoint = {-100, -100};
    private long lastTap;

    TablePlayer(DesktopHost host, PartidaScreen screen, long seed) {
        this.host = host;
        this.screen = screen;
        this.deckOrder = new Random(seed);
        this.dealerSeed = seed;
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the actor at its centre. */
    void tap(Actor actor) throws Exception {
        Vector2 point = host.call(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        host.click((int) point.x, (int) point.y);
    }

    void tap(String button) throws Exception {
        tap((Actor) field(screen, button));
    }

    Estat state() throws Exception {
        return host.call(() -> screen.data.getState());
    }

    /** Waits until nothing moves and no pause runs, so the next frame steps the state machine. */
    void waitIdle() throws Exception {
        host.waitFor(() -> !screen.data.isDealer() && screen.data.getTimeLeft() <= 0, 20);
    }

    /** Plays on until the table waits in the given state. */
    void playUntil(Estat goal) throws Exception {
        long end = System.currentTimeMillis() + 150_000;
        while (state() != goal) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still in " + state());
            step();
        }
    }

    /** Does what the table waits for, if it waits for the player, and waits for the answer. */
    void step() throws Exception {
        host.run(this::stackDeck);
        Estat before = state();
        switch (before) {
            case HUMA_FER_TRUMFO:
                answer("butiButton");
                break;
            case CONTRAR_HUMA:
                answer("contrarButton");
                break;
            case RECONTRAR_HUMA:
                answer("recontrarButton");
                break;
            case SANTVICENÇ_HUMA:
                answer("santVicencButton");
                break;
            case SELECCIONAR:
            case CONFIRMAR_SELECCIO:
                tapCard(firstLegalCard());
                host.waitFor(() -> screen.data.getState() != before, 10);
                break;
            case FINAL_MA:
                if (host.call(() -> screen.data.isBlocked())) {
                    waitIdle();
                    tap("notebookActor");
                    host.waitFor(() -> !screen.data.isBlocked(), 10);
                }
            default:
                Thread.sleep(20);
        }
    }

    private void answer(String button) throws Exception {
        waitIdle();
        Estat before = state();
        tap(button);
        host.waitFor(() -> screen.data.getState() != before, 10);
    }

    /** A new hand's deck, before it is dealt, takes the next seeded order, and the first dealer a seeded draw. */
    private void stackDeck() {
        if (screen.data.getState() != Estat.REPARTIR || screen.data.isFinalRound()
                || screen.data.getPartida().getCartesRonda() == stackedDeck)
            return;
        List deck = screen.data.getPartida().getCartesRonda();
        deck.sort(Comparator.comparingInt(carta -> ((Carta) carta).getPal() * 100 + ((Carta) carta).getNum()));
        Collections.shuffle(deck, deckOrder);
        screen.data.getBidHistory().clear();
        screen.data.getBidHistory().addAll(deck);
        if (stackedDeck == null)
            MathUtils.random.setSeed(dealerSeed);
        stackedDeck = deck;
    }

    List<String> hand() throws Exception {
        return host.call(() -> {
            List<String> names = new ArrayList<>();
            for (Object carta : screen.data.getPartida().obtenirMaJugador(3))
                names.add(((Carta) carta).getNom());
            return names;
        });
    }

    String firstLegalCard() throws Exception {
        for (String card : hand())
            if (host.call(() -> screen.data.getPartida().esCartaHumanaValida(card)))
                return card;
        throw new AssertionError("no legal card in " + hand());
    }

    /** Taps the card where it is the nearest thing under the pointer among the hand and the avatar slate. */
    void tapCard(String card) throws Exception {
        waitIdle();
        int[] point = host.call(() -> pointOn(card));
        // a second tap on the same spot within half a second is a double tap
        if (Math.abs(point[0] - lastPoint[0]) < 25 && Math.abs(point[1] - lastPoint[1]) < 25)
            Thread.sleep(Math.max(0, lastTap + 600 - System.currentTimeMillis()));
        host.click(point[0], point[1]);
        lastPoint = point;
        lastTap = System.currentTimeMillis();
    }

    private int[] pointOn(String card) throws ReflectiveOperationException {
        PerspectiveCamera camera = (PerspectiveCamera) field(screen, "camera");
        List<ButiModelInstance> candidates = new ArrayList<>();
        for (Object name : (List) screen.data.getHand().get(2))
            candidates.add(screen.cardInstances.get(name));
        candidates.add(screen.namedInstances.get("pissarra3"));
        for (ButiModelInstance model : candidates)
            model.updateVertices();
        ButiModelInstance target = screen.cardInstances.get(card);
        int stride = target.model.meshes.get(0).getVertexSize() / 4;
        Vector3 hit = new Vector3();
        for (int t = 0; t < target.indices.length * 4; t += 3) { // each triangle's centre and corners
            Vector3 point = new Vector3();
            for (int v = 0; v < 3; v++) {
                int at = target.indices[t % target.indices.length + v] * stride;
                float weight = t < target.indices.length ? 1 / 3f : t / target.indices.length == v + 1 ? 0.8f : 0.1f;
                point.add(target.vertices[at] * weight, target.vertices[at + 1] * weight, target.vertices[at + 2] * weight);
            }
            camera.project(point);
            int x = (int) point.x, y = Gdx.graphics.getHeight() - (int) point.y;
            Ray ray = camera.getPickRay(x, y, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            ButiModelInstance nearest = null;
            float distance = Float.MAX_VALUE;
            for (ButiModelInstance model : candidates)
                if (Intersector.intersectRayTriangles(ray, model.vertices, model.indices,
                        model.model.meshes.get(0).getVertexSize() / 4, hit)
                        && ray.origin.dst(hit) < distance) {
                    distance = ray.origin.dst(hit);
                    nearest = model;
                }
            if (nearest == target)
                return new int[] {x, y};
        }
        throw new AssertionError(card + " can't be tapped");
    }
}
