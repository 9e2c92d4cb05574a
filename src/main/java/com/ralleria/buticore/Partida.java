/*
 * Runs a game between four `PlayerAgent`s: three `BotV2` and one `Huma` at seat 3. Each hand is a
 * `Ma` stored in `rondes`, and `rondaActual` is its index. A hand is built by `novaMa`. Trumfo and
 * dealer are then chosen, and `calculaPuntsRonda` deals. Bids and plays arrive through the
 * `diuCant*`/`diuCarta` methods, and `passaRonda` scores the hand and moves on. Team totals are
 * never kept incrementally: `resumPartida` recomputes them from every finished `Ma` into the
 * static `puntsEquipA`/`puntsEquipB`. The `darrera*` methods read `rondes.get(rondaActual-1)`, so
 * they need at least one finished hand.
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import player.PlayerAgent;

public class Partida implements Serializable {

	
	private static final long serialVersionUID = 8330058215140478653L;

	private int variant;
	
	public PlayerAgent jugador1;
	public PlayerAgent jugador2;
	public PlayerAgent jugador3; // jugador humà
	public PlayerAgent jugador4;
	public int quiReparteix;
	public int quiFaTrumfo;
	public int cantA, cantB, cantC;
	/**
	 * Static, so every `Partida` shares these totals. They are only current right after
	 * `resumPartida` runs.
	 */
	public static int puntsEquipA, puntsEquipB;
	/**
	 * Scratch state written by `escriuEstatRonda` and read immediately afterwards by
	 * `resumPartida`.
	 */
	private int multiplicador;
	private StringBuilder linia = new StringBuilder();

	protected static String ultimCant;

	private int cartesTirades;
	
	/**
	 * True from `novaMa` until `passaRonda`. While true, `resumPartida` adds a line for the
	 * unfinished hand and `getCantActual` reports its bid.
	 */
	private boolean teCartaPendent=false;
	private ArrayList rondes = new ArrayList(); // guarda les diferents rondes
	private int rondaActual;

	public Partida(int variant) {
		this.variant=variant;
		Gdx.app.log("Partida", "variant "+variant);
		jugador1 = new BotV2(1, 100, variant);
		jugador2 = new BotV2(2, 100, variant);
		jugador3 = new Huma(3, 100, variant); // jugador humà
		jugador4 = new BotV2(4, 100, variant);
		rondaActual=0;
		puntsEquipA=0;
		puntsEquipB=0;
	}
	
	/**
	 * Sets `multiplicador` and the two flag characters in `linia` for hand `nRonda`. A bid of 5
	 * doubles the multiplier. Only the strongest of `santvicen`, `reContra` and `contra` applies,
	 * at ×8, ×4 and ×2. Example: bid 5 with `contra` gives 2×2 = 4 and "BC".
	 */
	private void escriuEstatRonda(int nRonda) {
		
		linia.delete(0, linia.length());
		if (((Ma) rondes.get(nRonda)).getCant() == 5) {
			multiplicador=2;
			linia.append("B");
		} else {
			multiplicador=1;
			linia.append(" ");
		}
		if (((Ma) rondes.get(nRonda)).teSantvicen()) {
			multiplicador=multiplicador*8;
			linia.append("S");
		} else if (((Ma) rondes.get(nRonda)).teReContra()) {
			multiplicador=multiplicador*4;
			linia.append("R");
		} else if (((Ma) rondes.get(nRonda)).teContra()) {
			multiplicador=multiplicador*2;
			linia.append("C");
		} else {
			linia.append(" ");
		}
	}
	
	/**
	 * `nom` is a number followed by one character. All but the last character are parsed with
	 * `Integer.parseInt`, and non-digits throw. The pal comes from letter checks, where later ones
	 * override earlier ones and no match leaves 0. Example: "12c" gives pal 2, number 12. Validity
	 * is judged against the current trick, `tricks.get(numTricks)`, and the human's cards.
	 */
	public boolean esCartaHumanaValida(String nom) {
		int pal=0;
		int valor;
		
		Gdx.app.log("siCartaHumaValida", "rebuda : "+nom);
		if (nom.contains("o")) pal=1;
		if (nom.contains("c")) pal=2;
		if (nom.contains("e")) pal=3;
		if (nom.contains("b")) pal=4;		
		valor=Integer.parseInt(nom.substring(0, nom.length()-1));
		Carta ma= new Carta(pal,valor);
		
		return Arbitre.esJugadaValida(((Basa)((Ma)rondes.get(rondaActual)).tricks.get(
				((Ma)rondes.get(rondaActual)).numTricks)),
				jugador3.getMa(),ma,
			jugador3.getId(), ((Basa)((Ma)rondes.get(rondaActual)).tricks.get(
					((Ma)rondes.get(rondaActual)).numTricks)).trumfo, variant);
	}
	
	/**
	 * `reiniciaMa` sets the counter to 1, so this becomes true after four further cards.
	 */
	public boolean haJugatMesDeQuatre() {
		return cartesTirades>4;
	}
	
	/**
	 * Calls `resumPartida` first to refresh the static totals. A team must exceed 100, so exactly
	 * 100 does not end the game.
	 */
	public boolean esPartidaAcabada() {
		resumPartida();
		return puntsEquipA>100 
				|| puntsEquipB>100;
	}
	
	public boolean esPrimeraRonda() {
		return rondaActual==0;
	}
	
	public boolean darreraEsBarrat() {
		return ((Ma) rondes.get(rondaActual-1)).getCant() == 5;
	}

	public boolean darreraTeCantSi() {
		return ((Ma) rondes.get(rondaActual-1)).decided;
	}
	
	/**
	 * A hand counts as won only above 36 points.
	 */
	public boolean darreraGuanyada() {
		return ((Ma) rondes.get(rondaActual-1)).getPunts()>36? true: false;
	}
	
	public boolean darreraSenseCanto() {
		return ((Ma) rondes.get(rondaActual-1)).getCant() != 5
			&& !((Ma) rondes.get(rondaActual-1)).decided
			&& !((Ma) rondes.get(rondaActual-1)).reContra
			&& !((Ma) rondes.get(rondaActual-1)).santvicen;
	}
	
	public boolean darreraTeReContra() {
		return ((Ma) rondes.get(rondaActual-1)).reContra;
	}
	
	public boolean darreraTeSantvicen() {
		return ((Ma) rondes.get(rondaActual-1)).santvicen;
	}
	
	public void calculaTrumfo() {
		cantA = ((Ma) rondes.get(rondaActual)).decideContra(quiFaTrumfo);
	}

	public boolean potCantar() {
		return ((Ma) rondes.get(rondaActual)).decideTrump(quiFaTrumfo);
	}
	
	public void calculaCantB() {
		cantB = ((Ma) rondes.get(rondaActual)).decideReContra(quiFaTrumfo);

	}
	
	public void calculaCantC() {
		cantC = ((Ma) rondes.get(rondaActual)).
				decideSantvicen(quiFaTrumfo, cantA);
	}

	/**
	 * In the first hand the agents are asked in seat order, and the first that answers
	 * `faPrimerTrumfo` true is chosen. If none does, the app logs and exits. Later hands rotate
	 * the choice, with 4 wrapping to 1.
	 */
	public void calculaQuiFaTrumfo() {
		if (rondaActual == 0) {
			if (jugador1.faPrimerTrumfo())
				quiFaTrumfo=jugador1.getId();
			else if (jugador2.faPrimerTrumfo())
				quiFaTrumfo=jugador2.getId();
			else if (jugador3.faPrimerTrumfo())
				quiFaTrumfo=jugador3.getId();
			else if (jugador4.faPrimerTrumfo())
				quiFaTrumfo=jugador4.getId();
			else {
				Gdx.app.error("calculaQuiFaTrumfo", "ningú fa trumfo!");
				Gdx.app.exit();
			}
		} else {
			if (quiFaTrumfo == 4)
				quiFaTrumfo=1;
			else
				quiFaTrumfo++;
		}
	}

	/**
	 * The first dealer is random: `MathUtils.random(3)` gives 0–3, so the dealer is 1–4. Later the
	 * dealer is the seat after `quiFaTrumfo`, with 4 wrapping to 1. Any other value exits the app.
	 */
	public void calculaQuiReparteix() {
		if (rondaActual == 0) {
			quiReparteix=MathUtils.random(3)+1;
		} else {
			switch (quiFaTrumfo) {
			case 1:
				quiReparteix=2;
				break;
			case 2:
				quiReparteix=3;
				break;
			case 3:
				quiReparteix=4;
				break;
			case 4:
				quiReparteix=1;
				break;
			default:
				Gdx.app.error("calculaQuiReparteix", "quiFaTrumfo invàlid : "+
						quiFaTrumfo);
				Gdx.app.exit();
			}
		}
	}
	
	/**
	 * The points are counted before the index advances, so the finished `Ma` is the one scored.
	 */
	public void passaRonda() {
		((Ma) rondes.get(rondaActual)).countPoints();
		rondaActual++;
		teCartaPendent=false;
	}
	
	public ArrayList getCartesRonda () {
		return ((Ma) rondes.get(rondaActual)).getDeck();
	}
	
	/**
	 * Counts line-break matches in the summary; as a side effect the static totals are refreshed.
	 */
	public int nombreLinies() {
		String resum = resumPartida();
        Pattern pattern = Pattern.compile("(\n)|(\r)|(\r\n)");
        Matcher matcher = pattern.matcher(resum);
        int nlines = 0;
        while(matcher.find()) {
            nlines++;
        }
        return nlines;
	}
	
	public String getNumeroCartes() {
		return String.format("%d",
			((Ma) rondes.get(rondaActual)).getLastTrickPoints());
	}
	
	public int getIndexMa() {
		return ((Ma) rondes.get(rondaActual)).getLeadPlayer();
	}
	
	
	/**
	 * For each finished hand, points above 36 go to the player team, times the multiplier;
	 * otherwise the shortfall below 36 goes to the machine team. Example: 40 points at ×2 adds 8
	 * to the player; 30 points at ×1 adds 6 to the machine. A pending hand adds a line with only
	 * its flags.
	 */
	public String resumPartida() {
		String resum="";
		Integer puntsEquipJugador=0;
		Integer puntsEquipMaquina=0;
		
		for (int j=0; j<rondaActual; j++) {
			escriuEstatRonda(j);
			if (((Ma) rondes.get(j)).getPunts() > 36) {
				puntsEquipJugador+= ((((Ma) rondes.get(j)).getPunts()-36)*
					multiplicador);
				resum += String.format("%2d %s   %3d - %3d      %3d - %3d\n",
						j+1, linia, (((Ma) rondes.get(j)).getPunts()-36)*
						multiplicador, puntsEquipJugador,
						0,
						puntsEquipMaquina);
			} else {
				puntsEquipMaquina+= (36 - ((Ma) rondes.get(j)).getPunts())*
					multiplicador;					
				resum += String.format("%2d %s   %3d - %3d      %3d - %3d\n",
						j+1, linia, 0,
						puntsEquipJugador, (36 - ((Ma) rondes.get(j)).getPunts())*
						multiplicador, puntsEquipMaquina);
			}
		}
		if (teCartaPendent) {
			escriuEstatRonda(rondaActual);
			resum += String.format("%2d %s                            \n",
					rondaActual+1, linia);
		}
		puntsEquipA=puntsEquipJugador;
		puntsEquipB= puntsEquipMaquina;
		return resum;
	}
	
	/**
	 * Reports 0 when no hand is pending.
	 */
	public int getCantActual() {
		if (teCartaPendent)
			return ((Ma) rondes.get(rondaActual)).getCant();
		else
			return 0;
	}
	
	public boolean teCantPendent() {
		return ((Ma) rondes.get(rondaActual)).teCantPendent();
	}
	
	/**
	 * The result of `loadDecided` is not used; only the answer "Si" sets `cantA` to 3.
	 */
	public void diuCantA(String cant) {
		ultimCant = cant;
		((Ma) rondes.get(rondaActual)).loadDecided();
		if (cant.equals("Si")) {
			cantA = 3;
		}
		
	}
	
	public void diuCantB(String cant, boolean debug) {
		ultimCant = cant;
		// The debug path forces trumfo. Otherwise `decideTrump` is called and its result is
		// dropped.
		if (debug) {
			((Ma) rondes.get(rondaActual)).forceTrump();
		} else {
			((Ma) rondes.get(rondaActual)).decideTrump(quiFaTrumfo);
		}
		
	}
	
	public void diuCarta(String cant) {
		ultimCant = cant;
		((Ma) rondes.get(rondaActual)).playCard(cartesTirades);
  		cartesTirades++;
	}
	
	public void diuCantD(String cant) {
		ultimCant = cant;
		((Ma) rondes.get(rondaActual)).loadReContra();
		if (cant.equals("Si")) {
			cantB = 3;
		}

	}
	
	public void diuCantE(String cant) {
		ultimCant = cant;
		((Ma) rondes.get(rondaActual)).loadSantvicen();
		if (cant.equals("Si")) {
			cantC = 3;
		}

	}
	
	/**
	 * Shares `cartesTirades` with `diuCarta`, so each call from either method advances the same
	 * position.
	 */
	public Carta repartirCarta() {
		Carta carta = ((Ma) rondes.get(rondaActual)).playCard(cartesTirades);
		cartesTirades++;
		return carta;

	}
	
	/**
	 * Starts a new trick and resets the counter to 1. Only the three bot agents are reset;
	 * `jugador3` is not.
	 */
	public void reiniciaMa() {
		((Ma) rondes.get(rondaActual)).startTrick(false);
		cartesTirades=1;
		jugador1.reinicia();
		jugador2.reinicia();
		jugador4.reinicia();
		cantA=0;
		cantB=0;
		cantC=0;
	}

	/**
	 * The new `Ma` is numbered one above `rondaActual`, and marking it pending makes
	 * `resumPartida` list it before it is scored.
	 */
	public void novaMa() {
	    rondes.add(new Ma(rondaActual+1, jugador1, jugador2, jugador3, jugador4, false));
		jugador1.reinicia();
		jugador2.reinicia();
		jugador4.reinicia();
		cantA=0;
  		cantB=0;
  		cantC=0;
  		teCartaPendent=true;
	}
	
	/**
	 * Any seat outside 1–4 logs an error, exits and returns null.
	 */
	public ArrayList obtenirMaJugador(int j) {
		switch (j) {
		case 1:
			return jugador1.getCartes();
		case 2:
			return jugador2.getCartes();
		case 3:
			return jugador3.getCartes();
		case 4:
			return jugador4.getCartes();
		default:
			Gdx.app.error("obtenirMaJugador", "j invàlid : "+j);
			Gdx.app.exit();
			return null;
		}
	}
	
	/**
	 * Looks at the last completed trick, `numTricks-1`, and returns 1 when its winning card came
	 * from seat 1 or 3, else 0.
	 */
	public int teGuanyatEquipA() {
		int nmabasa = ((Basa) ((Ma) rondes.get(rondaActual)).tricks.get(
				((Ma)rondes.get(rondaActual)).numTricks-1)).
				id_jugador[((Basa) ((Ma)rondes.get(rondaActual)).tricks.get(
						((Ma)rondes.get(rondaActual)).numTricks-1)).index_carta_guanyadora];
		if (nmabasa==1 || nmabasa==3) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Picks the dealer before dealing, because `dealCards` takes `quiReparteix`.
	 */
	public int calculaPuntsRonda() {
		calculaQuiReparteix();
		return ((Ma) rondes.get(rondaActual)).dealCards(quiReparteix);
	}
}
