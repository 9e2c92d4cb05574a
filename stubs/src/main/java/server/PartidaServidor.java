/*
 * Part of the stand-in for the game server (see ButiServer): one match on its own thread. The
 * game core plays it: each hand is a Ma with four agents, BotV2 for the empty seats and Remot for
 * the players, whose decisions are asked over the network. Around the core's calls it sends each
 * player the messages of a hand in the order PartidaScreenNet handles them: new hand, deck,
 * dealer, own cards, trump maker; trump (delegation); the doubling rounds; twelve tricks; scores.
 */
package server;

import app.dialog.GameConfig;

import com.ralleria.buticore.Arbitre;
import com.ralleria.buticore.Basa;
import com.ralleria.buticore.Bot;
import com.ralleria.buticore.BotV2;
import com.ralleria.buticore.Carta;
import com.ralleria.buticore.Ma;
import com.ralleria.buticore.Partida;
import com.ralleria.net.Protocol;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.IntFunction;

import player.PlayerAgent;

class PartidaServidor extends Thread {
    /** How long a player whose link dropped may take to log in again ('P') before it counts as leaving. */
    static final long TEMPS_RECONNEXIO = 60000;

    private final ButiServer servidor;
    final int id;
    final int variant;
    /** By seat 1..4; null for a bot. */
    final Jugador[] jugadors = new Jugador[5];
    private final PlayerAgent[] agents = new PlayerAgent[5];
    final String[] noms = new String[4];
    volatile boolean acabada;
    private Ma maActual;
    private int punts13, punts24;
    private final ArrayList<String[]> linies = new ArrayList<>();

    /** Thrown out of a wait when the match ends under it (someone left). */
    private static class Acabada extends RuntimeException {
    }

    PartidaServidor(ButiServer servidor, int id, int variant, Jugador[] perSeient) {
        super("Partida " + id);
        this.servidor = servidor;
        this.id = id;
        this.variant = variant;
        for (int s = 1; s <= 4; s++) {
            jugadors[s] = perSeient[s];
            if (perSeient[s] != null) {
                agents[s] = new Remot(s);
                noms[s - 1] = perSeient[s].usuariNom;
            } else {
                agents[s] = new BotSeient(s);
                noms[s - 1] = "Bot " + s;
            }
        }
    }

    /** A tracked message of the match; once the match has ended under it, its thread stops here. */
    private void envia(Jugador j, Protocol.msgGeneric m) {
        if (acabada) {
            throw new Acabada();
        }
        j.envia(m, true);
    }

    /** Sends a message made for each player in the match, but the one at seat excepte. */
    private void enviaTots(IntFunction<Protocol.msgGeneric> missatge, int excepte) {
        for (int s = 1; s <= 4; s++) {
            if (jugadors[s] != null && s != excepte) {
                envia(jugadors[s], missatge.apply(s));
            }
        }
    }

    @Override
    public void run() {
        try {
            int quiFaTrumfo = 0;
            for (int n = 1; !acabada; n++) {
                juga(n, quiFaTrumfo = reparteix(n, quiFaTrumfo));
            }
        } catch (Acabada e) {
            // someone left: ButiServer.abandona has told the others
        }
    }

    /** Deals hand n and says who makes trump: first the holder of the 5 of espases, then in turn. */
    private int reparteix(int n, int quiFeiaTrumfo) {
        // BotV2 weighs its doubling on the scores, as in a single-player match
        Partida.puntsEquipA = punts13;
        Partida.puntsEquipB = punts24;
        maActual = new Ma(n, agents[1], agents[2], agents[3], agents[4], true);
        for (int s = 1; s <= 4; s++) {
            agents[s].reinicia();
        }
        // the dealer makes trump after the first hand, as in Partida.calculaQuiReparteix
        int quiReparteix = n == 1 ? new Random().nextInt(4) + 1 : Arbitre.getJugadorDreta2(quiFeiaTrumfo);
        ArrayList<Carta> baralla = new ArrayList<Carta>(maActual.getDeck());
        maActual.dealCards(quiReparteix);
        int quiFaTrumfo = quiReparteix;
        if (n == 1) {
            for (quiFaTrumfo = 1; quiFaTrumfo < 4 && !agents[quiFaTrumfo].faPrimerTrumfo(); quiFaTrumfo++) {
            }
        }
        for (int s = 1; s <= 4; s++) {
            Jugador j = jugadors[s];
            if (j == null) {
                continue;
            }
            Protocol.msgNovaMa novaMa = new Protocol.msgNovaMa();
            novaMa.id = n;
            envia(j, novaMa);
            if (n == 1) {
                // the client's notebook opens at any time, so it has an empty table before the first hand's
                Protocol.msgTaulaPunts taula = new Protocol.msgTaulaPunts();
                taula.taulaPunts = "";
                envia(j, taula);
            }
            Protocol.msgComunicarBaralla msgBaralla = new Protocol.msgComunicarBaralla();
            msgBaralla.baralla = baralla;
            envia(j, msgBaralla);
            Protocol.msgQuiReparteix reparteix = new Protocol.msgQuiReparteix();
            reparteix.quiReparteix = quiReparteix;
            envia(j, reparteix);
            for (Object carta : agents[s].getCartes()) {
                Protocol.msgAssignaCartaRepartida assigna = new Protocol.msgAssignaCartaRepartida();
                assigna.carta = (Carta) carta;
                envia(j, assigna);
            }
            Protocol.msgQuiFaTrumfo qui = new Protocol.msgQuiFaTrumfo();
            qui.quiFaTrumfo = quiFaTrumfo;
            envia(j, qui);
        }
        return quiFaTrumfo;
    }

    private void juga(int n, int quiFaTrumfo) {
        maActual.decideTrump(quiFaTrumfo);
        final int trumfo = maActual.getTrumpCard(), quiHaFet = maActual.getTrumpPlayer();
        final boolean delegat = maActual.isTrumpSung();
        enviaTots(s -> {
            Protocol.msgComunicarTrumfo m = new Protocol.msgComunicarTrumfo();
            m.trumfo = trumfo;
            m.quiHaFetTrumfo = quiHaFet;
            m.delegat = delegat;
            return m;
        }, quiHaFet);

        final int contra = maActual.decideContra(quiFaTrumfo);
        enviaTots(s -> {
            Protocol.msgComunicarContrada m = new Protocol.msgComunicarContrada();
            m.contrada = contra != 0;
            m.quiHaContrat = contra;
            return m;
        }, contra);
        if (contra != 0) {
            final int recontra = maActual.decideReContra(quiFaTrumfo);
            enviaTots(s -> {
                Protocol.msgComunicarReContrada m = new Protocol.msgComunicarReContrada();
                m.recontrada = recontra != 0;
                m.quiHaReContrat = recontra;
                return m;
            }, recontra);
            if (recontra != 0) {
                final int santvicenc = maActual.decideSantvicen(quiFaTrumfo, contra);
                enviaTots(s -> {
                    Protocol.msgComunicarSantVicenue7 m = new Protocol.msgComunicarSantVicenue7();
                    m.santvicenç = santvicenc != 0;
                    m.quiHaFetSantVicenç = santvicenc;
                    return m;
                }, santvicenc);
            }
        }

        for (int b = 0; b < 12; b++) {
            maActual.startTrick(false);
            for (int s = 1; s <= 4; s++) {
                agents[s].reinicia();
            }
            final int idBasa = b;
            enviaTots(s -> {
                Protocol.msgNovaBasa m = new Protocol.msgNovaBasa();
                m.idBasa = idBasa;
                return m;
            }, 0);
            for (int pos = 1; pos <= 4; pos++) {
                final int seient = (maActual.getLeadPlayer() + pos - 2) % 4 + 1;
                enviaTots(s -> {
                    Protocol.msgQuiJuga m = new Protocol.msgQuiJuga();
                    m.quiJuga = seient;
                    return m;
                }, 0);
                final Carta carta = maActual.playCard(pos);
                enviaTots(s -> {
                    Protocol.msgComunicarCartaJugada m = new Protocol.msgComunicarCartaJugada();
                    m.carta = carta;
                    return m;
                }, seient);
            }
            enviaTots(s -> new Protocol.msgFinalBasa(), 0);
        }
        puntua(n, trumfo);
    }

    /**
     * Scores the hand as Partida.resumPartida does: the points of seats 1 and 3 above 36 go to
     * them, those below to seats 2 and 4, times 2 for butifarra and times 2, 4 or 8 for the
     * strongest doubling; a team over GameConfig.puntsPartida (100), the score the client's
     * notebook names the winner by, wins the match.
     */
    private void puntua(int n, int trumfo) {
        maActual.countPoints();
        int punts = maActual.getPunts();
        int multiplicador = trumfo == 5 ? 2 : 1;
        String marca = trumfo == 5 ? "B" : " ";
        if (maActual.teSantvicen()) {
            multiplicador *= 8;
            marca += "S";
        } else if (maActual.teReContra()) {
            multiplicador *= 4;
            marca += "R";
        } else if (maActual.teContra()) {
            multiplicador *= 2;
            marca += "C";
        } else {
            marca += " ";
        }
        int a = Math.max(0, punts - 36) * multiplicador, b = Math.max(0, 36 - punts) * multiplicador;
        punts13 += a;
        punts24 += b;
        linies.add(new String[] {String.format("%2d %s   ", n, marca), String.format("%3d - %3d", a, punts13), String.format("%3d - %3d", b, punts24)});
        final boolean fi = punts13 > GameConfig.puntsPartida || punts24 > GameConfig.puntsPartida;
        for (int s = 1; s <= 4; s++) {
            if (jugadors[s] == null) {
                continue;
            }
            StringBuilder taula = new StringBuilder();
            for (String[] linia : linies) {
                taula.append(linia[0]).append(linia[s % 2 == 1 ? 1 : 2]).append("      ").append(linia[s % 2 == 1 ? 2 : 1]).append('\n');
            }
            Protocol.msgTaulaPunts m = new Protocol.msgTaulaPunts();
            m.taulaPunts = taula.toString();
            m.punts_1_3 = punts13;
            m.punts_2_4 = punts24;
            envia(jugadors[s], m);
            Protocol.msgFinalMa finalMa = new Protocol.msgFinalMa();
            finalMa.finalPartida = fi;
            envia(jugadors[s], finalMa);
        }
        if (fi) {
            enviaTots(s -> new Protocol.msgFinalPartida(), 0);
            servidor.acaba(this, punts13 > GameConfig.puntsPartida ? 1 : 2);
        }
    }

    /** Waits for a player's answer of the given type; ends the wait when the match ends or the player stays away. */
    private <T> T espera(Jugador j, Class<T> tipus) {
        try {
            while (true) {
                if (acabada) {
                    throw new Acabada();
                }
                Protocol.msgGeneric m = j.respostes.poll(1, java.util.concurrent.TimeUnit.SECONDS);
                if (tipus.isInstance(m)) {
                    return tipus.cast(m);
                }
                if (m == null && j.connexio == null && System.currentTimeMillis() - j.desconnectatDes > TEMPS_RECONNEXIO) {
                    servidor.abandona(j);
                }
            }
        } catch (InterruptedException e) {
            throw new Acabada();
        }
    }

    /** Everyone sees who is asked to double; a partner asked to make trump was handed it. */
    private void anuncia(int seient, boolean delegat) {
        if (delegat) {
            final int company = Arbitre.getCompany2(seient);
            for (int s = 1; s <= 4; s++) {
                if (jugadors[s] != null && s != seient && s != company) {
                    Protocol.msgComunicarHaDelegat m = new Protocol.msgComunicarHaDelegat();
                    m.quiHaDelegat = company;
                    m.quiHaDelegatCompany = seient;
                    envia(jugadors[s], m);
                }
            }
        } else {
            enviaTots(s -> {
                Protocol.msgQuiContraRecontraSantvicenue7 m = new Protocol.msgQuiContraRecontraSantvicenue7();
                m.quiCRS = seient;
                return m;
            }, 0);
        }
    }

    /** An empty seat: the single-player bot, announced like a player. */
    private class BotSeient extends BotV2 {
        private final int seient;

        BotSeient(int seient) {
            super(seient, 100, variant);
            this.seient = seient;
        }

        @Override
        public int chooseTrump(boolean obligat) {
            if (obligat) {
                anuncia(seient, true);
            }
            return super.chooseTrump(obligat);
        }

        @Override
        public boolean wantsContra(int trumfo) {
            anuncia(seient, false);
            return super.wantsContra(trumfo);
        }

        @Override
        public boolean wantsReContra(int trumfo) {
            anuncia(seient, false);
            return super.wantsReContra(trumfo);
        }

        @Override
        public boolean wantsSantvicen(int trumfo) {
            anuncia(seient, false);
            return super.wantsSantvicen(trumfo);
        }
    }

    /** A player's seat: the hand is kept here, each decision is asked of its client. */
    private class Remot extends Bot {
        private final Jugador jugador;

        Remot(int seient) {
            super(seient, Arbitre.getJugadorDreta2(seient), Arbitre.getJugadorEsquerra2(seient));
            jugador = jugadors[seient];
        }

        @Override
        public int chooseTrump(boolean obligat) {
            if (obligat) {
                anuncia(idJugador, true);
            }
            Protocol.msgFerTrumfo m = new Protocol.msgFerTrumfo();
            m.obligat = obligat;
            envia(jugador, m);
            return espera(jugador, Protocol.msgRespostaFerTrumfo.class).trumfo;
        }

        @Override
        public boolean wantsContra(int trumfo) {
            anuncia(idJugador, false);
            envia(jugador, new Protocol.msgContrar());
            return espera(jugador, Protocol.msgRespostaContrar.class).contro;
        }

        @Override
        public boolean wantsReContra(int trumfo) {
            anuncia(idJugador, false);
            envia(jugador, new Protocol.msgReContrar());
            return espera(jugador, Protocol.msgRespostaReContrar.class).recontro;
        }

        @Override
        public boolean wantsSantvicen(int trumfo) {
            anuncia(idJugador, false);
            envia(jugador, new Protocol.msgSantVicenue7());
            return espera(jugador, Protocol.msgRespostaSantVicenue7.class).santvicenç;
        }

        /** The card must be in the hand and follow Arbitre's rules; otherwise the player is asked again. */
        @Override
        public Carta chooseCard(Ma maMesa, Basa basa, Basa ultimaBasa, int posicio) {
            while (true) {
                envia(jugador, new Protocol.msgJugarCarta());
                Carta carta = espera(jugador, Protocol.msgRespostaCartaJugada.class).carta;
                for (int i = 0; carta != null && i < ma.mida(); i++) {
                    Carta c = ma.getCarta(i);
                    if (c.getPal() == carta.getPal() && c.getNum() == carta.getNum()
                            && Arbitre.esJugadaValida(basa, ma, c, idJugador, basa.trumfo, variant)) {
                        ma.eliminaCarta(i);
                        return c;
                    }
                }
            }
        }
    }
}
