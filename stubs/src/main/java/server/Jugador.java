/*
 * Part of the stand-in for the game server (see ButiServer): one user of the server, by the e-mail
 * of its login. It holds the live link (connection, session, sequence numbers, the match's sent
 * messages for replays) and what the user did here (matches, wins, abandons, blocks, avatar),
 * which outlives its connections while the server runs.
 */
package server;

import com.esotericsoftware.kryonet.Connection;
import com.ralleria.net.Protocol;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

class Jugador {
    final String usuari;
    String usuariNom;

    volatile Connection connexio;
    String sessio;
    long desconnectatDes;
    /** Last tracked (seq > 0) client message handled; older ones are retries and are dropped. */
    int ultimSeqRebut;

    /** 0 free, 1 or 2 waiting for a match of that variant. */
    int variant;
    int nivellStar = 5, nivellExit = 5;
    long esperaDes;
    /** The private table the user sits at, its master first; null when none. */
    List<Jugador> privada;

    PartidaServidor partida;
    int seient;
    private int seqSortida;
    private final ArrayList<Protocol.msgGeneric> historia = new ArrayList<>();
    /** The user's answers in the match, taken by the match's thread. */
    final LinkedBlockingQueue<Protocol.msgGeneric> respostes = new LinkedBlockingQueue<>();

    int jugades, guanyades, abandonades;
    String dataUltimaPartida = "-";
    final ArrayList<LocalDate> victories = new ArrayList<>();
    final Set<String> bloquejats = new HashSet<>();
    String uuidAvatar;
    byte[] avatar;

    Jugador(String usuari) {
        this.usuari = usuari;
    }

    /**
     * Stamps the session and, for a tracked message, the next match sequence number, keeps it for
     * replays and sends it when connected.
     */
    synchronized void envia(Protocol.msgGeneric msg, boolean seguit) {
        if (seguit) {
            msg.seq = ++seqSortida;
            historia.add(msg);
        }
        msg.sessio = sessio;
        if (connexio != null) {
            connexio.sendTCP(msg);
        }
    }

    synchronized void connecta(Connection c, String sessio) {
        connexio = c;
        this.sessio = sessio;
    }

    synchronized void desconnecta() {
        connexio = null;
        desconnectatDes = System.currentTimeMillis();
    }

    /** A new match: its sequence starts again and the client's count too. */
    synchronized void comencaPartida(PartidaServidor p, int seient) {
        partida = p;
        this.seient = seient;
        variant = 0;
        privada = null;
        seqSortida = 0;
        historia.clear();
        respostes.clear();
        ultimSeqRebut = 0;
    }

    /**
     * Sends the answer to a login or sync first, then again every tracked message after the
     * client's last one, stamped with the current session; the lock keeps the match's own sends
     * behind them.
     */
    synchronized void repeteix(Protocol.msgGeneric resposta, int ultimSeqClient) {
        envia(resposta, false);
        for (Protocol.msgGeneric m : historia) {
            if (m.seq > ultimSeqClient) {
                m.sessio = sessio;
                if (connexio != null) {
                    connexio.sendTCP(m);
                }
            }
        }
    }

    void acabaPartida(boolean guanyada, boolean abandonada) {
        jugades++;
        if (guanyada) {
            guanyades++;
            victories.add(LocalDate.now());
        }
        if (abandonada) {
            abandonades++;
        }
        dataUltimaPartida = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** 1 for a user who wins four matches in five or more, down to 5 (and 5 before any match). */
    int nivellGuanyades() {
        return jugades == 0 ? 5 : Math.max(1, 5 - guanyades * 5 / jugades);
    }

    /** 1 for a user who abandons under one match in five, up to 5. */
    int nivellAbandonades() {
        return jugades == 0 ? 1 : Math.min(5, 1 + abandonades * 5 / jugades);
    }

    boolean jugant() {
        return partida != null && !partida.acabada;
    }
}
