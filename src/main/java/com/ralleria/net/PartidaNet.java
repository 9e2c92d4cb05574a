/*
 * Tracks the local player's view of a networked card game: a list of hands, the running point
 * totals, the score table text, and the trump and contract state. nmans counts finished hands and
 * also indexes the current one in Mans. So novaMa must run before any method that reads
 * Mans.get(nmans), and finalMa closes that hand. Cards arrive as short strings that creaCarta
 * turns into Carta objects, and play validity is checked through Arbitre.
 */
package com.ralleria.net;

import com.ralleria.buticore.Arbitre;
import com.ralleria.buticore.Basa;
import com.ralleria.buticore.Carta;
import com.ralleria.buticore.Huma;
import com.ralleria.buticore.Ma;
import com.badlogic.gdx.Gdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import player.PlayerAgent;

public class PartidaNet implements Serializable {

    private static final long serialVersionUID = -5068260029514668984L;
    private int llocHumaReal;
    private int variant;
    public ArrayList<Ma> Mans = new ArrayList<>();      //arraylist de mans disputades
    /**
     * Example: with nmans 0, novaMa appends index 0 as hand number 1; finalMa makes nmans 1, and
     * the next novaMa appends index 1, so Mans.get(nmans) stays on the hand in play.
     */
    public int nmans;                           //nº de mans que en portem jugades
    /**
     * Set by novaMa and cleared by finalMa; only getTrumfo consults it.
     */
    private boolean maEnCurs = false;
    public String taulaPunts;
    public int punts_1_3 = 0;
    public int punts_2_4 = 0;
    public boolean finalPartida = false;
    public PlayerAgent jugadorHuma;                               //jugador humá

    /**
     * Reset to 0 at every new trick and every new hand.
     */
    public int quiHaContrat, quiHaReContrat, quiHaFetSantVicenç, quiReparteix, quiFaTrumfo;
    public Carta cartaJugada;

    /**
     * Leaves jugadorHuma null and llocHumaReal and variant at 0, so the methods that use them need
     * the two-argument constructor.
     */
    public PartidaNet() {}

    //******************* constructor ****************************
    //pre: paràmetres: lloc que ha de jugar l'HUMÀ real, la variant de joc
    //post: retorna l'objecte PartidaNet
    //**************************************************************************
    public PartidaNet(int llocHuma, int variant){
        this.llocHumaReal = llocHuma;
        this.variant = variant;
        Gdx.app.log("PartidaNet", "variant "+ variant);
        nmans = 0;
        jugadorHuma = new Huma(llocHuma, 100, variant);
        punts_1_3 = 0;
        punts_2_4 = 0;
    }

    //******************* creaCarta ****************************
    //pre: string representant una carta: "7c"
    //post: retorna un objecte de tipus carta equivalent al paràmetre
    //**********************************************************************************
    public Carta creaCarta(String text_carta){
        // The suit comes from the letter, with later checks overriding earlier ones, and is 0 if
        // none of o, c, e, b appears. The number is every character but the last, and parseInt
        // throws NumberFormatException if that part is not numeric. Example: "7c" gives suit 2,
        // number 7, and "12o" gives suit 1, number 12.
        int pal_int=0, num_int=0;
        if (text_carta.contains("o")){pal_int=1;}
        if (text_carta.contains("c")){pal_int=2;}
        if (text_carta.contains("e")){pal_int=3;}
        if (text_carta.contains("b")){pal_int=4;}
        num_int = Integer.parseInt(text_carta.substring(0, text_carta.length()-1));
        return new Carta(pal_int, num_int);
    }

    //******************* finalMa ****************************
    //pre: sense
    //post: informa que la ma ha acabat i incrementa el nº de mans disputades
    //*********************************************************
    public void finalMa(){
        nmans++;  //per tant, tenim una ma més
        maEnCurs = false;
    }

    //******************* getBaralla ****************************
    //pre: sense
    //post: obtenim l'arraylist de la baralla de la mà en curs
    //****************************************************************
    public ArrayList<Carta> getBaralla(){
        // Valid only while a hand is in play; after finalMa and before novaMa, nmans points one
        // past the last hand and the lookup goes out of range.
        return Mans.get(nmans).getDeck();
    }

    //******************* getMidaTaulaPunts ****************************
    //pre: sense
    //post: retorna el nº de salts de línia de la taula de punts
    //******************************************************************
    public int getMidaTaulaPunts(){
        String strText = getTaulaPunts();
        // Each \n and each \r found counts as one; for example "a\nb\n" gives 2.
        Pattern p = Pattern.compile("(\n)|(\r)|(\r\n)");
        Matcher m = p.matcher(strText);
        int cont = 0;
        while(m.find()){
            cont++;
        }
        return cont;
    }

    //******************* getPuntsUltimaBasa ****************************
    //pre: sense
    //post: obtenim els punts de l'última basa en format string
    //******************************************************************
    public String getPuntsUltimaBasa(){
        return String.format("%d", Mans.get(nmans).getLastTrickPoints());
    }

    //******************* obtenirTaulaPunts ****************************
    //pre: sense
    //post: obtenim la taula de punts al xat en format string
    //******************************************************************
    public String getTaulaPunts(){
        return taulaPunts;
    }

    //******************* getTrumfo ****************************
    //pre: sense
    //post: retorna int número del trumfo carta, 0 si no hi ha mà en curs
    //**********************************************************
    public int getTrumfo(){
        // Returns 0 instead of reading Mans when no hand is in play, so it can be called between
        // hands.
        if (maEnCurs){
            return Mans.get(nmans).getTrumpCard();
        }else{
            return 0;
        }
    }
    //******************* getTrumfoDelegat ****************************
    //pre: sense
    //post: retorna boolean si el trumfo de la mà en curs s'ha delegat
    //**********************************************************
    public boolean getTrumfoDelegat(){
        return Mans.get(nmans).isTrumpSung();
    }

    //******************* obtenirMaJugador ****************************
    //pre: sense
    //post: obtenim l'arraylist de la mà d'un jugador o robot
    //*****************************************************************
    public ArrayList<Carta> obtenirMaJugador(){
        return jugadorHuma.getCartes();
    }

    //******************* jugarCarta ****************************
    //pre: una carta del jugador
    //post: es juga la carta
    //***********************************************************
    public void jugarCarta(Carta cj){
        int pos = -1;
        // All cards are scanned and the last one matching both suit and number is kept; a card
        // with no match is logged and Gdx.app.exit is requested.
        for (int i=0; i<jugadorHuma.getMa().mida(); i++){
            if (cj.getPal() == jugadorHuma.getMa().getCarta(i).getPal() && cj.getNum() == jugadorHuma.getMa().getCarta(i).getNum()){
                Gdx.app.debug("jugarCarta", "trobada a ma_jugador : " + jugadorHuma.getMa().getCarta(i).pintarStrCarta());
                pos = i;
            }
        }
        if (pos == -1){
            Gdx.app.error("jugarCarta", "no trobada a ma_jugador : " + cj.pintarStrCarta());
            Gdx.app.exit();
            return;
        }
        jugadorHuma.getMa().eliminaCarta(pos);  //ponemos la carta en juego
    }

    //******************* novaBasa ****************************
    //pre: sense
    //post: inicia una nova basa i reinicia els contractes
    //**********************************************************
    public void novaBasa(){
        // Starts a trick in the current hand and clears the three contract trackers, as novaMa
        // also does.
        Mans.get(nmans).startTrick(true);
        quiHaContrat = 0;
        quiHaReContrat = 0;
        quiHaFetSantVicenç = 0;
    }

    //******************* novaMa ****************************
    //pre: sense paràmetres
    //post: inicialitza una NOVA MA VACIANT
    //************************************************************
    public void novaMa(){
        // Hand numbers start at 1 while list indices start at 0, so the new Ma at index nmans
        // carries number nmans+1.
        this.Mans.add(new Ma(nmans+1, jugadorHuma));
        quiHaContrat = 0;
        quiHaReContrat = 0;
        quiHaFetSantVicenç = 0;
        maEnCurs = true;
    }

    //******************* quiHaGuanyatBasa ****************************
    //pre: sense
    //post: retorna si l'humá ó el seu company ha guanyat la basa
    //*****************************************************************
    public int quiHaGuanyatBasa(){
        // The last finished trick sits at index numTricks-1; its winner is the player id stored at
        // the winning card's position.
        Basa basa = (Basa) Mans.get(nmans).tricks.get(Mans.get(nmans).numTricks-1);
        int id_jugador=-1;
        id_jugador = basa.id_jugador[basa.index_carta_guanyadora];  
        // Returns 1 when that id is the human's seat or the seat Arbitre.getCompany2 gives for it,
        // otherwise 0.
        if (id_jugador == llocHumaReal || id_jugador == Arbitre.getCompany2(llocHumaReal)){
            return 1;
        }else{
            return 0;
        }
    }

    //******************* siCartaHumaValida ****************************
    //pre: string amb una carta del jugador humá
    //post: retorna si la carta és VÀLIDA o NO
    //**************************************************************************
    public boolean siCartaHumaValida(String strCarta){
        Carta carta = creaCarta(strCarta);
        // Uses the trick at index numTricks, the one being played, unlike quiHaGuanyatBasa, which
        // reads the finished one before it. It passes that trick's own trumfo and the game
        // variant.
        return Arbitre.esJugadaValida((Basa) Mans.get(nmans).tricks.get(Mans.get(nmans).numTricks), jugadorHuma.getMa(), carta, jugadorHuma.getId(),
                ((Basa) Mans.get(nmans).tricks.get(Mans.get(nmans).numTricks)).trumfo, variant);
    }

    //******************* siFinalPartida ****************************
    //pre: sense
    //post: retorna si s'ha finalitzat la partida
    //**************************************************************************
    public boolean siFinalPartida(){
        return finalPartida;
    }

    //******************* siPrimeraMa ****************************
    //pre: sense paràmetres
    //post: retorna si és la primera mà de la partida
    //*********************************************************
    public boolean siPrimeraMa(){
        boolean primeraMa = false;
        // True only before the first finalMa, since nmans stays 0 until then.
        if (nmans == 0){
            primeraMa = true;
        }
        return primeraMa;
    }

}
