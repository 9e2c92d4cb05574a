/*
 * Stand-in for the game server, which can't be had here. A KryoNet server on this machine only
 * (127.0.0.1, port 24755, the client's port) that speaks com.ralleria.net.Protocol, registered
 * through Protocol.register, and does the work from what clients send, keeping it in memory while
 * it runs: logins (room 'S', statistics 'E', back into a match 'P'), sessions and sequence
 * numbers, the room's user list, chat, user info, blocks, avatars, ranking, statistics, private
 * tables, and matches that the game core plays (PartidaServidor), bots in the empty seats.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=server.ButiServer
 * The client finds it with -Dbutiserver.host=127.0.0.1.
 */
package server;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.ralleria.net.Protocol;
import com.ralleria.net.UsuarisSala;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

public class ButiServer {
    public static final int PORT = 24755;
    /** How long the first player waiting for a public match waits for others before bots fill the table. */
    static final long ESPERA_BOTS = 5000;
    /** How long an invited player has to answer. */
    static final long TEMPS_INVITACIO = 30000;

    private final Server server = new Server(4194304, 2097152);
    private final Timer rellotge = new Timer(true);
    /** Everyone who has logged in since the server started. */
    private final Map<String, Jugador> jugadors = new HashMap<>();
    private final Map<Connection, Jugador> perConnexio = new HashMap<>();
    private int partides;

    public static void main(String[] args) throws IOException {
        new ButiServer().start();
        System.out.println("ButiServer: 127.0.0.1:" + PORT);
    }

    public void start() throws IOException {
        Protocol.register(server);
        server.addListener(new Listener() {
            @Override
            public void received(Connection c, Object o) {
                if (o instanceof Protocol.msgGeneric) {
                    rep(c, (Protocol.msgGeneric) o);
                }
            }

            @Override
            public void disconnected(Connection c) {
                desconnectat(c);
            }
        });
        server.bind(new InetSocketAddress("127.0.0.1", PORT), null);
        server.start();
        rellotge.schedule(new TimerTask() {
            @Override
            public void run() {
                aparella();
            }
        }, 1000, 1000);
    }

    public void stop() {
        rellotge.cancel();
        server.stop();
    }

    private synchronized void rep(Connection c, Protocol.msgGeneric m) {
        if (m instanceof Protocol.msgPeticioLogin) {
            login(c, (Protocol.msgPeticioLogin) m);
            return;
        }
        Jugador j = perConnexio.get(c);
        if (j == null) {
            return;
        }
        if (m instanceof Protocol.msgSincro) {
            Protocol.msgRespostaSincro r = new Protocol.msgRespostaSincro();
            r.ultimSeq = j.ultimSeqRebut;
            j.repeteix(r, ((Protocol.msgSincro) m).ultimSeq);
            return;
        }
        // an older session's message, or a tracked one already handled (a retry)
        if (!Objects.equals(j.sessio, m.sessio) || (m.seq != 0 && m.seq <= j.ultimSeqRebut)) {
            return;
        }
        if (m.seq != 0) {
            j.ultimSeqRebut = m.seq;
        }
        if (j.jugant()) {
            if (m instanceof Protocol.msgJugadorAbandona) {
                abandona(j);
            } else if (m instanceof Protocol.msgChat) {
                xatPartida(j, (Protocol.msgChat) m);
            } else {
                j.respostes.add(m);
            }
            return;
        }
        if (m instanceof Protocol.msgPeticioLlistaUsuaris) {
            // a new room screen: its sequence starts again
            j.ultimSeqRebut = 0;
            j.partida = null;
            j.envia(llista(), false);
        } else if (m instanceof Protocol.msgJugadorAbandona || m instanceof Protocol.msgJugadorSurtFinalPartida) {
            j.partida = null;
            enviaLlistes();
        } else if (m instanceof Protocol.msgChat) {
            Protocol.msgChat xat = (Protocol.msgChat) m;
            for (Jugador altre : jugadors.values()) {
                // a private table's chat stays at the table, the room's in the room
                if (altre != j && altre.connexio != null && altre.partida == null && altre.privada == j.privada
                        && !altre.bloquejats.contains(j.usuari)) {
                    altre.envia(xat(xat.qui, xat.usuari, xat.usuariNom, xat.missatge), false);
                }
            }
        } else if (m instanceof Protocol.msgReadyPartidaV2) {
            Protocol.msgReadyPartidaV2 r = (Protocol.msgReadyPartidaV2) m;
            preparat(j, r.variant, r.nivellStar, r.nivellExit);
        } else if (m instanceof Protocol.msgReadyPartida) {
            preparat(j, ((Protocol.msgReadyPartida) m).variant, 5, 5);
        } else if (m instanceof Protocol.msgPeticioInfoUsuari) {
            info(j, ((Protocol.msgPeticioInfoUsuari) m).usuariInfo);
        } else if (m instanceof Protocol.msgBloquejar) {
            j.bloquejats.add(((Protocol.msgBloquejar) m).usuariBloquejar);
        } else if (m instanceof Protocol.msgDesbloquejar) {
            j.bloquejats.remove(((Protocol.msgDesbloquejar) m).usuariDesbloquejar);
        } else if (m instanceof Protocol.msgCheckAvatar) {
            if (!Objects.equals(((Protocol.msgCheckAvatar) m).UUIDAvatar, j.uuidAvatar)) {
                j.envia(new Protocol.msgReclamaAvatar(), false);
            }
        } else if (m instanceof Protocol.msgEnviaAvatarServer) {
            j.uuidAvatar = ((Protocol.msgEnviaAvatarServer) m).UUIDAvatar;
            j.avatar = ((Protocol.msgEnviaAvatarServer) m).dades;
        } else if (m instanceof Protocol.msgPeticioRanking) {
            ranking(j, ((Protocol.msgPeticioRanking) m).NUM_LINIES_RANKING);
        } else if (m instanceof Protocol.msgPrivada) {
            privada(j, (Protocol.msgPrivada) m);
        }
    }

    private void login(Connection c, Protocol.msgPeticioLogin login) {
        Protocol.msgResposta r = new Protocol.msgResposta();
        if (login.usuari == null || login.usuari.isEmpty()) {
            r.status = 1;
            r.missatge = "Cal iniciar la sessió";
            r.sessio = login.sessio;
            c.sendTCP(r);
            return;
        }
        Jugador j = jugadors.computeIfAbsent(login.usuari, Jugador::new);
        j.usuariNom = login.usuariNom;
        r.missatge = "Hola, " + j.usuariNom;
        if (login.origen == 'E') {
            // the statistics screen logs in on its own link, only to read them
            r.sessio = login.sessio;
            c.sendTCP(r);
            Protocol.msgRespostaEstadistiques e = new Protocol.msgRespostaEstadistiques();
            e.partidesJugades = j.jugades;
            e.partidesGuanyades = j.guanyades;
            e.partidesAbandonades = j.abandonades;
            e.dataUltimaPartida = j.dataUltimaPartida;
            e.sessio = login.sessio;
            c.sendTCP(e);
            return;
        }
        if (login.origen == 'P' && !j.jugant()) {
            r.status = 1;
            r.missatge = "La partida ja s'ha acabat";
            r.sessio = login.sessio;
            c.sendTCP(r);
            return;
        }
        if (j.connexio != null && j.connexio != c) {
            perConnexio.remove(j.connexio);
            j.connexio.close();
        }
        perConnexio.put(c, j);
        if (login.origen == 'P') {
            // the match's thread sends to the new link only after the answer and the replay
            synchronized (j) {
                j.connecta(c, login.sessio);
                r.ultimSeq = j.ultimSeqRebut;
                j.repeteix(r, login.ultimSeq);
            }
            enviaLlistes();
            return;
        }
        j.connecta(c, login.sessio);
        if (j.jugant()) {
            abandona(j);
        }
        surtDeLaTaula(j);
        j.partida = null;
        j.variant = 0;
        j.ultimSeqRebut = 0;
        j.envia(r, false);
        int connectats = 0;
        for (Jugador altre : jugadors.values()) {
            connectats += altre.connexio != null ? 1 : 0;
        }
        j.envia(xat(0, "ButiWelc", "Sala", "Benvingut/da, " + j.usuariNom + ". Jugadors connectats: " + connectats), false);
        enviaLlistes();
    }

    private synchronized void desconnectat(Connection c) {
        Jugador j = perConnexio.remove(c);
        if (j == null || j.connexio != c) {
            return;
        }
        j.desconnecta();
        // a player in a match may log in again ('P'); PartidaServidor waits for it
        if (!j.jugant()) {
            surtDeLaTaula(j);
            j.variant = 0;
        }
        enviaLlistes();
    }

    private static Protocol.msgChat xat(int qui, String usuari, String usuariNom, String missatge) {
        Protocol.msgChat m = new Protocol.msgChat();
        m.qui = qui;
        m.usuari = usuari;
        m.usuariNom = usuariNom;
        m.missatge = missatge;
        return m;
    }

    private void xatPartida(Jugador j, Protocol.msgChat xat) {
        for (Jugador altre : j.partida.jugadors) {
            if (altre != null && altre != j) {
                altre.envia(xat(xat.qui, xat.usuari, xat.usuariNom, xat.missatge), false);
            }
        }
    }

    private Protocol.msgRespostaLlistaUsuaris llista() {
        Protocol.msgRespostaLlistaUsuaris r = new Protocol.msgRespostaLlistaUsuaris();
        r.usuaris = new ArrayList<>();
        for (Jugador j : jugadors.values()) {
            if (j.connexio != null) {
                UsuarisSala u = new UsuarisSala();
                u.usuari = j.usuari;
                u.usuariNom = j.usuariNom;
                u.variant = j.jugant() ? -1 : j.variant;
                r.usuaris.add(u);
            }
        }
        return r;
    }

    /** The room changed: everyone in it gets the list again. */
    private void enviaLlistes() {
        for (Jugador j : jugadors.values()) {
            if (j.connexio != null && j.partida == null) {
                j.envia(llista(), false);
            }
        }
    }

    private void preparat(Jugador j, int variant, int nivellStar, int nivellExit) {
        if (j.privada != null) {
            if (variant == 0) {
                surtDeLaTaula(j);
            } else if (j.privada.get(0) == j) {
                comenca(j.privada.toArray(new Jugador[0]), variant);
            }
            return;
        }
        j.variant = variant;
        j.nivellStar = nivellStar;
        j.nivellExit = nivellExit;
        j.esperaDes = System.currentTimeMillis();
        enviaLlistes();
        aparella();
    }

    /** Each accepts the other's win and abandon levels, and neither blocked the other. */
    private static boolean compatibles(Jugador a, Jugador b) {
        return !a.bloquejats.contains(b.usuari) && !b.bloquejats.contains(a.usuari)
                && b.nivellGuanyades() <= a.nivellStar && a.nivellGuanyades() <= b.nivellStar
                && b.nivellAbandonades() <= a.nivellExit && a.nivellAbandonades() <= b.nivellExit;
    }

    /**
     * For each variant, the player waiting longest and those who suit everyone with it make a
     * table: at once when four, after ESPERA_BOTS with bots in the empty seats.
     */
    private synchronized void aparella() {
        for (int variant = 1; variant <= 2; variant++) {
            ArrayList<Jugador> espera = new ArrayList<>();
            for (Jugador j : jugadors.values()) {
                if (j.connexio != null && j.partida == null && j.privada == null && j.variant == variant) {
                    espera.add(j);
                }
            }
            espera.sort(Comparator.comparingLong(j -> j.esperaDes));
            ArrayList<Jugador> taula = new ArrayList<>();
            for (Jugador j : espera) {
                if (taula.size() < 4 && taula.stream().allMatch(t -> compatibles(t, j))) {
                    taula.add(j);
                }
            }
            if (!taula.isEmpty() && (taula.size() == 4 || System.currentTimeMillis() - taula.get(0).esperaDes >= ESPERA_BOTS)) {
                comenca(taula.toArray(new Jugador[0]), variant);
            }
        }
    }

    /** Seats the players from seat 1 in order, bots after them, and starts the match. */
    private void comenca(Jugador[] taula, int variant) {
        Jugador[] perSeient = new Jugador[5];
        for (int i = 0; i < taula.length; i++) {
            perSeient[i + 1] = taula[i];
        }
        PartidaServidor p = new PartidaServidor(this, ++partides, variant, perSeient);
        for (int s = 1; s <= 4; s++) {
            Jugador j = perSeient[s];
            if (j == null) {
                continue;
            }
            j.comencaPartida(p, s);
            Protocol.msgIniciPartida inici = new Protocol.msgIniciPartida();
            inici.id = p.id;
            inici.variant = variant;
            inici.seient = s;
            inici.usuariNomSeient = p.noms;
            j.envia(inici, true);
        }
        // each player sees the others' avatars, never its own seat's
        for (int s = 1; s <= 4; s++) {
            for (int a = 1; a <= 4; a++) {
                if (perSeient[s] != null && a != s && perSeient[a] != null && perSeient[a].avatar != null) {
                    Protocol.msgEnviaAvatarClient m = new Protocol.msgEnviaAvatarClient();
                    m.seient = a;
                    m.dades = perSeient[a].avatar;
                    perSeient[s].envia(m, false);
                }
            }
        }
        enviaLlistes();
        p.start();
    }

    /** The match's end: it counts for everyone at it, a win for the winning team (1 = seats 1 and 3). */
    synchronized void acaba(PartidaServidor p, int equipGuanyador) {
        p.acabada = true;
        for (int s = 1; s <= 4; s++) {
            if (p.jugadors[s] != null) {
                p.jugadors[s].acabaPartida((s % 2 == 1) == (equipGuanyador == 1), false);
            }
        }
        enviaLlistes();
    }

    /** Leaving a match ends it: an abandon for the one who left, the others are told. */
    synchronized void abandona(Jugador j) {
        PartidaServidor p = j.partida;
        if (p == null || p.acabada) {
            return;
        }
        p.acabada = true;
        j.acabaPartida(false, true);
        for (Jugador altre : p.jugadors) {
            if (altre != null && altre != j) {
                Protocol.msgJugadorHaAbandonat m = new Protocol.msgJugadorHaAbandonat();
                m.quiNom = j.usuariNom;
                altre.envia(m, true);
            }
        }
        j.partida = null;
        p.interrupt();
        enviaLlistes();
    }

    private void info(Jugador j, String usuariInfo) {
        Jugador u = jugadors.getOrDefault(usuariInfo, new Jugador(usuariInfo));
        Protocol.msgRespostaInfoUsuari r = new Protocol.msgRespostaInfoUsuari();
        r.usuariInfo = usuariInfo;
        r.valJugades = u.jugades;
        r.valGuanyades = u.guanyades;
        r.valAbandonades = u.abandonades;
        r.percNivellGu = u.nivellGuanyades();
        r.percNivellAb = u.nivellAbandonades();
        r.bloquejat = j.bloquejats.contains(usuariInfo);
        r.avatarDades = u.avatar;
        j.envia(r, false);
    }

    private void ranking(Jugador j, int linies) {
        LocalDate avui = LocalDate.now();
        Protocol.msgRespostaRanking r = new Protocol.msgRespostaRanking();
        int[] posicio = new int[1];
        r.rankingHistoric = ranking(j, linies, d -> true, posicio);
        r.posicioRankingHistoric = posicio[0];
        r.rankingAnual = ranking(j, linies, d -> d.getYear() == avui.getYear(), posicio);
        r.posicioRankingAnual = posicio[0];
        r.rankingMensual = ranking(j, linies, d -> d.getYear() == avui.getYear() && d.getMonth() == avui.getMonth(), posicio);
        r.posicioRankingMensual = posicio[0];
        j.envia(r, false);
    }

    /** Everyone who has played, by wins within the period; posicio[0] gets j's row (0 if not listed). */
    private ArrayList<Protocol.objRanking> ranking(Jugador j, int linies, Predicate<LocalDate> periode, int[] posicio) {
        ArrayList<Jugador> jugat = new ArrayList<>();
        for (Jugador u : jugadors.values()) {
            if (u.jugades > 0) {
                jugat.add(u);
            }
        }
        jugat.sort(Comparator.comparingLong((Jugador u) -> -u.victories.stream().filter(periode).count()).thenComparing(u -> u.usuariNom));
        ArrayList<Protocol.objRanking> llista = new ArrayList<>();
        posicio[0] = 0;
        for (int i = 0; i < jugat.size() && i < linies; i++) {
            Protocol.objRanking o = new Protocol.objRanking();
            o.posicio = i + 1;
            o.usuariNom = jugat.get(i).usuariNom;
            o.partidesGuanyades = (int) jugat.get(i).victories.stream().filter(periode).count();
            llista.add(o);
            if (jugat.get(i) == j) {
                posicio[0] = i + 1;
            }
        }
        return llista;
    }

    /** Private tables: see Protocol.TipusMissatgePrivada. */
    private void privada(Jugador j, Protocol.msgPrivada m) {
        Jugador master = jugadors.get(m.master);
        switch (m.TipusMissatge) {
            case MASTER_CREAR_PARTIDA:
                surtDeLaTaula(j);
                j.variant = 0;
                j.privada = new ArrayList<>();
                j.privada.add(j);
                enviaLlistes();
                break;
            case PETICIO_ENTRAR:
                Jugador convidat = jugadors.get(m.convidat);
                Protocol.msgPrivada envia = new Protocol.msgPrivada();
                envia.master = j.usuari;
                envia.convidat = m.convidat;
                if (j.privada != null && j.privada.get(0) == j && convidat != null && convidat.connexio != null
                        && convidat.partida == null && convidat.privada == null && !convidat.bloquejats.contains(j.usuari)) {
                    envia.TipusMissatge = Protocol.TipusMissatgePrivada.PETICIO_ENTRAR;
                    envia.textAuxiliar = j.usuariNom + "-et convida a la seva taula";
                    envia.TimeTimeoutMissatge = TEMPS_INVITACIO;
                    convidat.envia(envia, false);
                } else {
                    envia.TipusMissatge = Protocol.TipusMissatgePrivada.CLIENT_NO_ACCEPTA_ENTRAR;
                    j.envia(envia, false);
                }
                break;
            default:
                boolean accepta = m.TipusMissatge == Protocol.TipusMissatgePrivada.CLIENT_ACCEPTA_ENTRAR;
                if (master == null || master.privada == null || master.privada.get(0) != master) {
                    // the table closed before the answer: one who accepted hears so
                    if (accepta) {
                        j.envia(surt(m.master), false);
                    }
                    break;
                }
                if (accepta && master.privada.size() < 4) {
                    surtDeLaTaula(j);
                    j.variant = 0;
                    // the newcomer gets the room's names, hears of the guests seated before it, then
                    // everyone at the table hears of it
                    j.envia(llista(), false);
                    for (Jugador membre : master.privada.subList(1, master.privada.size())) {
                        j.envia(privada(m.master, membre.usuari, m.TipusMissatge), false);
                    }
                    j.privada = master.privada;
                    j.privada.add(j);
                    for (Jugador membre : j.privada) {
                        membre.envia(privada(m.master, j.usuari, m.TipusMissatge), false);
                    }
                } else {
                    // a full table: the one who accepted hears it closed, the master that it can't come
                    if (accepta) {
                        j.envia(surt(m.master), false);
                    }
                    master.envia(privada(m.master, j.usuari, accepta ? Protocol.TipusMissatgePrivada.CLIENT_NO_ACCEPTA_ENTRAR : m.TipusMissatge), false);
                }
                enviaLlistes();
                break;
        }
    }

    private static Protocol.msgPrivada privada(String master, String convidat, Protocol.TipusMissatgePrivada tipus) {
        Protocol.msgPrivada m = new Protocol.msgPrivada();
        m.master = master;
        m.convidat = convidat;
        m.TipusMissatge = tipus;
        return m;
    }

    /** Tells a player at a private table that usuari left it (the master leaving closed it). */
    private static Protocol.msgReadyPartida surt(String usuari) {
        Protocol.msgReadyPartida m = new Protocol.msgReadyPartida();
        m.usuari = usuari;
        m.variant = 0;
        return m;
    }

    /** Leaves the private table, and the others there hear it; the master leaving closes it. */
    private void surtDeLaTaula(Jugador j) {
        List<Jugador> taula = j.privada;
        if (taula == null) {
            return;
        }
        if (taula.get(0) == j) {
            for (Jugador membre : taula) {
                membre.privada = null;
            }
        } else {
            taula.remove(j);
            j.privada = null;
        }
        for (Jugador membre : taula) {
            if (membre != j) {
                membre.envia(surt(j.usuari), false);
            }
        }
    }
}
