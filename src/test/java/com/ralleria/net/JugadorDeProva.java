package com.ralleria.net;

import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import com.ralleria.buticore.Carta;

/**
 * Another player for the online tests, beside the game under test in the same JVM: its own
 * ButiClient and queue, and its own session and sequence, so ConnexioGlobal stays the game's.
 */
public class JugadorDeProva {
    public final ButiClient client;
    public final Queue<Object> cua = new ConcurrentLinkedQueue<>();
    private final String sessio = UUID.randomUUID().toString();
    private int seq;

    /** Connects and logs in to the room ('S'), as SalaPartidesScreen does. */
    public JugadorDeProva(String usuari) throws InterruptedException {
        client = new ButiClient('B', usuari, usuari.split("@")[0], cua);
        for (int i = 0; i < 100 && !client.siConnectat(); i++) {
            Thread.sleep(50);
        }
        Protocol.msgPeticioLogin login = new Protocol.msgPeticioLogin();
        login.usuari = usuari;
        login.usuariNom = client.getUsuariNom();
        login.origen = 'S';
        envia(login, false);
        espera(Protocol.msgResposta.class, r -> r.status == 0);
    }

    public void envia(Protocol.msgGeneric missatge, boolean seguit) {
        missatge.seq = seguit ? ++seq : 0;
        missatge.sessio = sessio;
        client.getClient().sendTCP(missatge);
    }

    /** The first message of that type that meets the condition, within 20 s; the others are dropped. */
    public <T> T espera(Class<T> tipus, Predicate<T> condicio) throws InterruptedException {
        for (long fi = System.currentTimeMillis() + 20000; System.currentTimeMillis() < fi; ) {
            Object o = cua.poll();
            if (tipus.isInstance(o) && condicio.test(tipus.cast(o))) {
                return tipus.cast(o);
            }
            if (o == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no " + tipus.getSimpleName() + " arrived");
    }

    /**
     * Waits for a public match of variant 1 and plays it to its end: butifarra when it makes trump,
     * no doubling, and each time the first card of its hand that the server takes. True if won.
     */
    public boolean jugaPartida() throws InterruptedException {
        Protocol.msgReadyPartidaV2 preparat = new Protocol.msgReadyPartidaV2();
        preparat.usuari = client.getUsuari();
        preparat.variant = 1;
        preparat.nivellStar = 5;
        preparat.nivellExit = 5;
        envia(preparat, false);
        int seient = espera(Protocol.msgIniciPartida.class, m -> true).seient;
        seq = 0;
        ArrayList<Carta> ma = new ArrayList<>();
        Carta tirada = null;
        int intent = 0;
        Protocol.msgTaulaPunts punts = null;
        while (true) {
            Object o = espera(Protocol.msgGeneric.class, m -> true);
            if (o instanceof Protocol.msgJugarCarta) {
                intent = tirada == null ? 0 : intent + 1;
                Protocol.msgRespostaCartaJugada m = new Protocol.msgRespostaCartaJugada();
                m.carta = tirada = ma.get(intent);
                envia(m, true);
                continue;
            }
            // anything else after a card: the server took it
            ma.remove(tirada);
            tirada = null;
            if (o instanceof Protocol.msgAssignaCartaRepartida) {
                ma.add(((Protocol.msgAssignaCartaRepartida) o).carta);
            } else if (o instanceof Protocol.msgFerTrumfo) {
                Protocol.msgRespostaFerTrumfo m = new Protocol.msgRespostaFerTrumfo();
                m.trumfo = 5;
                envia(m, true);
            } else if (o instanceof Protocol.msgContrar) {
                envia(new Protocol.msgRespostaContrar(), true);
            } else if (o instanceof Protocol.msgReContrar) {
                envia(new Protocol.msgRespostaReContrar(), true);
            } else if (o instanceof Protocol.msgSantVicenue7) {
                envia(new Protocol.msgRespostaSantVicenue7(), true);
            } else if (o instanceof Protocol.msgTaulaPunts) {
                punts = (Protocol.msgTaulaPunts) o;
            } else if (o instanceof Protocol.msgFinalPartida) {
                Protocol.msgJugadorSurtFinalPartida m = new Protocol.msgJugadorSurtFinalPartida();
                m.qui = seient;
                m.usuari = client.getUsuari();
                envia(m, true);
                return (seient % 2 == 1 ? punts.punts_1_3 : punts.punts_2_4) > (seient % 2 == 1 ? punts.punts_2_4 : punts.punts_1_3);
            }
        }
    }
}
