/*
 * The messages the game client and the game server exchange over KryoNet. Every message extends
 * msgGeneric and keeps Object's toString, which holds "com.ralleria.net.Protocol": ButiClient
 * queues only objects whose toString contains that. seq 0 marks an untracked message; tracked
 * ones count up from 1 on each side (ConnexioGlobal.enviarMsg, histMsgRebutsSC). sessio is the
 * session of the client's latest msgPeticioLogin; the client drops game messages of any other.
 * register must run on both ends before connecting: Kryo needs every class in the same order.
 */
package com.ralleria.net;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.ralleria.buticard.login.DadesLogin;
import com.ralleria.buticore.Carta;

import java.util.ArrayList;

public class Protocol {

    /** Where the client stands; kept locally by ButiClient, never sent. */
    public enum EstatClient { DESCONNEXIO, CONNECTAT, LOGIN_EN_CURS, A_SALA, A_RANKING, A_ESTADISTIQUES, PARTIDA_EN_CURS }

    /**
     * Private tables: the master sends MASTER_CREAR_PARTIDA (master and convidat both itself),
     * then PETICIO_ENTRAR naming a convidat; the server hands that invitation to the convidat, whose
     * answer (CLIENT_ACCEPTA_ENTRAR, CLIENT_NO_ACCEPTA_ENTRAR, CLIENT_TIMEOUT or CLIENT_A_RANKING)
     * goes back to the master. The master starts the match with msgReadyPartidaV2 (variant 1 or 2);
     * msgReadyPartida with variant 0 leaves the table, and closes it when the master sends it.
     */
    public enum TipusMissatgePrivada { MASTER_CREAR_PARTIDA, PETICIO_ENTRAR, CLIENT_ACCEPTA_ENTRAR, CLIENT_NO_ACCEPTA_ENTRAR, CLIENT_TIMEOUT, CLIENT_A_RANKING }

    public static class msgGeneric { public int seq; public String sessio; }

    // Session. origen: 'S' room, 'E' statistics, 'P' back into a match after a dropped link
    // (ultimSeq = last tracked server message received). The answer's ultimSeq is the last
    // tracked client message the server has handled.
    public static class msgPeticioLogin extends msgGeneric { public DadesLogin dadesLogin; public String idioma; public char tipus; public String idUsuariHash; public String usuari; public String usuariNom; public char origen; public int ultimSeq; }
    /** status 0 accepted; 2 a notice shown as it is; any other an error. */
    public static class msgResposta extends msgGeneric { public int status; public String missatge; public int ultimSeq; }
    public static class msgSincro extends msgGeneric { public int ultimSeq; }
    public static class msgRespostaSincro extends msgGeneric { public int ultimSeq; }
    public static class msgUsuariBanejat extends msgGeneric { public String missatge; }

    // Room
    public static class msgPeticioLlistaUsuaris extends msgGeneric { public String usuari; }
    public static class msgRespostaLlistaUsuaris extends msgGeneric { public ArrayList<UsuarisSala> usuaris; }
    /** qui: 0 the server, -1 a player in the room, the sender's seat in a match. */
    public static class msgChat extends msgGeneric { public int qui; public String usuari; public String usuariNom; public String missatge; }
    public static class msgReadyPartida extends msgGeneric { public String usuari; public int variant; }
    /** nivellStar / nivellExit: the worst win and abandon levels (1..5) accepted at the table. */
    public static class msgReadyPartidaV2 extends msgGeneric { public String usuari; public int variant; public int nivellStar; public int nivellExit; }
    public static class msgPeticioInfoUsuari extends msgGeneric { public String usuari; public String usuariInfo; }
    /** percNivellGu 1 (wins most) .. 5; percNivellAb 1 (abandons least) .. 5. */
    public static class msgRespostaInfoUsuari extends msgGeneric { public String usuariInfo; public int valJugades; public int valGuanyades; public int valAbandonades; public int percNivellGu; public int percNivellAb; public boolean bloquejat; public byte[] avatarDades; }
    public static class msgBloquejar extends msgGeneric { public String usuari; public String usuariBloquejar; }
    public static class msgDesbloquejar extends msgGeneric { public String usuari; public String usuariDesbloquejar; }
    public static class msgCheckAvatar extends msgGeneric { public String usuari; public String UUIDAvatar; }
    public static class msgReclamaAvatar extends msgGeneric { }
    public static class msgEnviaAvatarServer extends msgGeneric { public String usuari; public String UUIDAvatar; public byte[] dades; }
    public static class msgPrivada extends msgGeneric { public String master; public String convidat; public TipusMissatgePrivada TipusMissatge; public String textAuxiliar; public long TimeTimeoutMissatge; }
    /** usuariNomSeient[seat - 1] is the name shown at that seat. */
    public static class msgIniciPartida extends msgGeneric { public int id; public int variant; public int seient; public String[] usuariNomSeient; }

    // Ranking and statistics
    public static class msgPeticioRanking extends msgGeneric { public String UsuariId; public int NUM_LINIES_RANKING; }
    public static class objRanking { public int posicio; public String usuariNom; public int partidesGuanyades; }
    /** posicioRanking...: the asking user's row, from 1; 0 when not listed. */
    public static class msgRespostaRanking extends msgGeneric { public ArrayList<objRanking> rankingHistoric, rankingAnual, rankingMensual; public int posicioRankingHistoric, posicioRankingAnual, posicioRankingMensual; }
    public static class msgRespostaEstadistiques extends msgGeneric { public int partidesJugades; public int partidesGuanyades; public int partidesAbandonades; public String dataUltimaPartida; }

    // Match, server to client, in the order of a hand (seats 1..4; trumfo 1..4 a suit, 5 butifarra)
    public static class msgNovaMa extends msgGeneric { public int id; }
    /** The 48 cards before dealing; Ma.dealCards deals them from the end. */
    public static class msgComunicarBaralla extends msgGeneric { public ArrayList<Carta> baralla; }
    public static class msgQuiReparteix extends msgGeneric { public int quiReparteix; }
    public static class msgAssignaCartaRepartida extends msgGeneric { public Carta carta; }
    public static class msgQuiFaTrumfo extends msgGeneric { public int quiFaTrumfo; }
    public static class msgFerTrumfo extends msgGeneric { public boolean obligat; }
    public static class msgComunicarHaDelegat extends msgGeneric { public int quiHaDelegat; public int quiHaDelegatCompany; }
    public static class msgComunicarTrumfo extends msgGeneric { public int trumfo; public int quiHaFetTrumfo; public boolean delegat; }
    public static class msgQuiContraRecontraSantvicenue7 extends msgGeneric { public int quiCRS; }
    public static class msgContrar extends msgGeneric { }
    public static class msgComunicarContrada extends msgGeneric { public boolean contrada; public int quiHaContrat; }
    public static class msgReContrar extends msgGeneric { }
    public static class msgComunicarReContrada extends msgGeneric { public boolean recontrada; public int quiHaReContrat; }
    public static class msgSantVicenue7 extends msgGeneric { }
    public static class msgComunicarSantVicenue7 extends msgGeneric { public boolean santvicenç; public int quiHaFetSantVicenç; }
    public static class msgNovaBasa extends msgGeneric { public int idBasa; }
    public static class msgQuiJuga extends msgGeneric { public int quiJuga; }
    public static class msgJugarCarta extends msgGeneric { }
    public static class msgComunicarCartaJugada extends msgGeneric { public Carta carta; }
    public static class msgFinalBasa extends msgGeneric { }
    /** taulaPunts: one line a hand, the receiver's team first. */
    public static class msgTaulaPunts extends msgGeneric { public String taulaPunts; public int punts_1_3; public int punts_2_4; }
    public static class msgFinalMa extends msgGeneric { public boolean finalPartida; }
    public static class msgFinalPartida extends msgGeneric { }
    public static class msgJugadorHaAbandonat extends msgGeneric { public String quiNom; }
    public static class msgEnviaAvatarClient extends msgGeneric { public int seient; public byte[] dades; }

    // Match, client to server (all tracked)
    /** trumfo 0 hands the choice to the partner. */
    public static class msgRespostaFerTrumfo extends msgGeneric { public String usuari; public int trumfo; }
    public static class msgRespostaContrar extends msgGeneric { public String usuari; public boolean contro; }
    public static class msgRespostaReContrar extends msgGeneric { public String usuari; public boolean recontro; }
    public static class msgRespostaSantVicenue7 extends msgGeneric { public String usuari; public boolean santvicenç; }
    public static class msgRespostaCartaJugada extends msgGeneric { public String usuari; public Carta carta; }
    public static class msgJugadorAbandona extends msgGeneric { public int qui; public String usuari; }
    public static class msgJugadorSurtFinalPartida extends msgGeneric { public int qui; public String usuari; }

    public static void register(EndPoint endPoint) {
        Kryo kryo = endPoint.getKryo();
        Class<?>[] classes = {
            ArrayList.class, String[].class, byte[].class, Carta.class, DadesLogin.class,
            DadesLogin.LoginStatus.class, DadesLogin.LoginErrorType.class, DadesLogin.LoginType.class,
            UsuarisSala.class, TipusMissatgePrivada.class, objRanking.class,
            msgGeneric.class, msgPeticioLogin.class, msgResposta.class, msgSincro.class, msgRespostaSincro.class,
            msgUsuariBanejat.class, msgPeticioLlistaUsuaris.class, msgRespostaLlistaUsuaris.class, msgChat.class,
            msgReadyPartida.class, msgReadyPartidaV2.class, msgPeticioInfoUsuari.class, msgRespostaInfoUsuari.class,
            msgBloquejar.class, msgDesbloquejar.class, msgCheckAvatar.class, msgReclamaAvatar.class,
            msgEnviaAvatarServer.class, msgPrivada.class, msgIniciPartida.class, msgPeticioRanking.class,
            msgRespostaRanking.class, msgRespostaEstadistiques.class, msgNovaMa.class, msgComunicarBaralla.class,
            msgQuiReparteix.class, msgAssignaCartaRepartida.class, msgQuiFaTrumfo.class, msgFerTrumfo.class,
            msgComunicarHaDelegat.class, msgComunicarTrumfo.class, msgQuiContraRecontraSantvicenue7.class,
            msgContrar.class, msgComunicarContrada.class, msgReContrar.class, msgComunicarReContrada.class,
            msgSantVicenue7.class, msgComunicarSantVicenue7.class, msgNovaBasa.class, msgQuiJuga.class,
            msgJugarCarta.class, msgComunicarCartaJugada.class, msgFinalBasa.class, msgTaulaPunts.class,
            msgFinalMa.class, msgFinalPartida.class, msgJugadorHaAbandonat.class, msgEnviaAvatarClient.class,
            msgRespostaFerTrumfo.class, msgRespostaContrar.class, msgRespostaReContrar.class,
            msgRespostaSantVicenue7.class, msgRespostaCartaJugada.class, msgJugadorAbandona.class,
            msgJugadorSurtFinalPartida.class,
        };
        for (Class<?> c : classes) {
            kryo.register(c);
        }
    }
}
