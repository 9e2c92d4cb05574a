/*
 * Keeps what one seat, `seient`, has learned about the cards played in a hand and answers
 * questions that use that knowledge. Each call to `registrarBaza` reads only the newest card of a
 * `Basa`, so it must be called once after every card is added. Each call updates the played lists,
 * the per-pal counts, the `sensePal` and `marques` grids, `palGuanyat`, `palTriat` and
 * `reiSotaJugat`. The query methods (`esSegura`, `esGuanyable`, `esDescartable` and others)
 * combine that record with the seat's own hand, `jugador`, through `comptaPal` and `conte`. Seats
 * 1–4 are stored at index seat-1; `sensePal`/`marques` use pal-1, while `comptePal`,
 * `comptePalInici` and `reiSotaJugat` are indexed by pal directly.
 */
package com.ralleria.buticore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Memoria implements Serializable {

	private static final long serialVersionUID = 3992478160600812746L;
	
	/**
	 * Every card registered, in play order; scanned linearly by `jaJugada`.
	 */
	private ArrayList<Carta> cartesJugades;
    /**
     * Four lists, one per seat at index seat-1, each holding that seat's cards in the order they
     * were played.
     */
    private ArrayList<ArrayList<Carta>> cartesPerJugador;
    private int[] comptePal;
    private int[] comptePalInici;
    /**
     * [seat-1][pal-1] is true once the code has inferred that the seat holds no card of that pal.
     */
    private boolean[][] sensePal;
    /**
     * [seat-1][pal-1] marks set by the card-walk at the end of `registrarBaza`;
     * `marcarSensePalCompanys` copies them into `sensePal`.
     */
    private boolean[][] marques;
    private ArrayList bazes;
    private int palTriat;
    private int palGuanyat;
    private boolean[] reiSotaJugat;
    public  Map valors;
    private int seient;
    private Ma_jugador jugador;
    
    public Memoria(int seient, Ma_jugador jugador) {
        this.cartesJugades = new ArrayList();
        this.cartesPerJugador = new ArrayList();
        this.comptePal = new int[6];
        this.comptePalInici = new int[6];
        this.sensePal = new boolean[4][5];
        this.marques = new boolean[4][5];
        this.bazes = new ArrayList();
        this.palTriat = 0;
        this.palGuanyat = 0;
        this.reiSotaJugat = new boolean[5];
        this.valors = new HashMap();
        this.seient = seient;
        this.jugador = jugador;
        this.cartesPerJugador.add(new ArrayList());
        this.cartesPerJugador.add(new ArrayList());
        this.cartesPerJugador.add(new ArrayList());
        this.cartesPerJugador.add(new ArrayList());
    }
    
    public ArrayList getBazes() {
        return this.bazes;
    }
    
    public int comptaPalInici(final int pal) {
        return this.comptePalInici[pal];
    }
    
    public int comptePal(final int pal) {
        return this.comptePal[pal];
    }
    
    public int getPalGuanyat() {
        return this.palGuanyat;
    }
    
    public int getPalTriat() {
        return this.palTriat;
    }
    
    public void treureValor(final String clau) {
        this.valors.remove(clau);
    }
    
    public void posarValor(final String clau, final int valor) {
        this.valors.put(clau, valor);
    }
    
    /**
     * Only the last card of `basa` is processed, so calling this twice for the same card counts it
     * twice. When the `basa` reaches size 4, the whole `basa` is stored in `bazes`.
     */
    public void registrarBaza(final Basa basa) {
        if (this.marques == null) {
            this.marques = new boolean[4][5];
        }
        if (basa.size() == 4) {
            this.bazes.add(basa);
        }
        // When a card leads a `basa`, a remembered `palGuanyat`/`palTriat` of that pal is cleared,
        // as is its `reiSotaJugat` flag.
        if (basa.size() == 1) {
            if (this.palGuanyat != 0 && basa.getCarta(0).getPal() == this.palGuanyat) {
                this.palGuanyat = 0;
            }
            if (this.palTriat != 0 && basa.getCarta(0).getPal() == this.palTriat) {
                this.palTriat = 0;
            }
            if (this.reiSotaJugat[basa.getCarta(0).getPal()]) {
                this.reiSotaJugat[basa.getCarta(0).getPal()] = false;
            }
        }
        this.cartesJugades.add(basa.getCarta(basa.size() - 1));
        this.cartesPerJugador.get(basa.id_jugador[basa.size() - 1] - 1).add(basa.getCarta(basa.size() - 1));
        // Sets `palGuanyat` when the card's player maps to this seat through
        // `Arbitre.getCompany2`, this seat holds the winning card, and the card is neither the led
        // pal nor `trumfo`. The card must also have a value under 10 or number 9.
        if (basa.size() > 1 &&
            Arbitre.getCompany2(basa.id_jugador[basa.size() - 1])==this.seient &&
        	basa.id_jugador[basa.index_carta_guanyadora]==this.seient &&
        	basa.getCarta(basa.size() - 1).getPal() != basa.getCarta(0).getPal() &&
        	basa.getCarta(basa.size() - 1).getPal() != basa.trumfo && 
        	(basa.getCarta(basa.size() - 1).getValor()<10 || 
        	 basa.getCarta(basa.size() - 1).getNum()==9) ) {
			// For a value under 10 the pal is recorded only while the cards numbered 9, 1 and 12
			// of that pal are all still unplayed.
			if (basa.getCarta(basa.size() - 1).getValor()<10) {
	            final Carta reia = new Carta(basa.getCarta(basa.size() - 1).getPal(), 9);
	            final Carta as = new Carta(basa.getCarta(basa.size() - 1).getPal(), 1);
	            final Carta sota = new Carta(basa.getCarta(basa.size() - 1).getPal(), 12);
	            if (!this.jaJugada(reia) && !this.jaJugada(as) && !this.jaJugada(sota)) {
	                this.palGuanyat = basa.getCarta(basa.size() - 1).getPal();
	            }
        	} else {
	            this.palGuanyat = basa.getCarta(basa.size() - 1).getPal();
        	}
        }
        
        // A lead numbered 10 or 11 from the player that `getCompany2` maps to this seat sets the
        // flag. This runs after the clearing at the lead check above, so the new lead's flag
        // survives.
        if (basa.size() == 1 &&
        	Arbitre.getCompany2(basa.id_jugador[basa.size() - 1])==this.seient ) {
        	
        	if (basa.getCarta(basa.size() - 1).getNum()==10 ||
        		basa.getCarta(basa.size() - 1).getNum()==11) {	
        		this.reiSotaJugat[basa.getCarta(basa.size() - 1).getPal()] = true;
        	}
        }
        ++this.comptePal[basa.getCarta(basa.size() - 1).getPal()];
        if (basa.size() == 1) {
            ++this.comptePalInici[basa.getCarta(basa.size() - 1).getPal()];
        }
        // A seat that plays a pal it was marked as lacking loses both the inference and the mark
        // for that pal.
        if (this.sensePal[basa.id_jugador[basa.size() - 1] - 1][basa.getCarta(basa.size() - 1).getPal() - 1]) {
            this.sensePal[basa.id_jugador[basa.size() - 1] - 1][basa.getCarta(basa.size() - 1).getPal() - 1] = false;
            this.marques[basa.id_jugador[basa.size() - 1] - 1][basa.getCarta(basa.size() - 1).getPal() - 1] = false;
        }
        // Every follower whose card differs from `pal_sortida` is marked as lacking it. Rerunning
        // this on each call only rewrites true values.
        for (int i = 1; i < basa.size(); ++i) {
            if (basa.getCarta(i).getPal() != basa.pal_sortida) {
                this.sensePal[basa.id_jugador[i] - 1][basa.pal_sortida - 1] = true;
            }
        }
        // A second player who neither follows nor plays `trumfo` is also taken to lack `trumfo`.
        if (basa.size() == 2 && basa.getCarta(1).getPal() != basa.pal_sortida && basa.getCarta(1).getPal() != basa.trumfo) {
            this.sensePal[basa.id_jugador[1] - 1][basa.trumfo - 1] = true;
        }
        if (basa.getCarta(0).getPal() == basa.trumfo && basa.size() >= 2 && basa.getCarta(basa.size() - 1).getPal() != basa.trumfo) {
            this.sensePal[basa.id_jugador[basa.size() - 1] - 1][basa.trumfo - 1] = true;
        }
        final int pal = basa.getCarta(basa.size() - 1).getPal();
        // When 12 cards of the pal have been played, all four seats are marked as lacking it.
        // Otherwise, if played plus own cards reach 12, the other three seats are marked. Example:
        // 9 played and 3 in hand give 12.
        if (this.comptePal[pal] == 12) {
            this.sensePal[0][pal - 1] = true;
            this.sensePal[1][pal - 1] = true;
            this.sensePal[2][pal - 1] = true;
            this.sensePal[3][pal - 1] = true;
        }
        else {
            final int comptaPal = this.jugador.comptaPal(pal);
            if (this.comptePal[pal] + comptaPal == 12) {
                for (int i = 1; i <= 4; ++i) {
                    if (i != this.seient) {
                        this.sensePal[i - 1][pal - 1] = true;
                    }
                }
            }
        }
        // Sets a mark only for another seat that followed the led pal with a value of at least 10
        // without winning, and whose seat differs from the one `getCompany2` returns for the
        // winner.
        if (basa.size() > 1 && 
        	this.seient != basa.id_jugador[basa.size() - 1] &&
            basa.getCarta(basa.size() - 1).getPal() == basa.pal_sortida &&
            basa.getCarta(basa.size() - 1).getValor() >= 10 &&
            basa.id_jugador[basa.size() - 1] != Arbitre.getCompany2(basa.id_jugador[basa.index_carta_guanyadora]) &&
            basa.size() - 1 != basa.index_carta_guanyadora) {
            Carta carta = basa.getCarta(basa.size() - 1);
            final int valorMax = this.valorMaximBaza(basa);
            boolean totsBons = true;
            // Walks upward through `Carta.cartaSuperior` while below the winning value. If every
            // card on the way is played or in this hand, the mark is set. With a `trumfo` winner,
            // `valorMax` is 99, so the walk runs until `cartaSuperior` returns null.
            while (carta != null && totsBons && carta.getValor()<valorMax) {
                if (!this.jaJugada(carta) && !this.jugador.conte(carta)) {
                    totsBons = false;
                }
                carta = Carta.cartaSuperior(carta);
            }
            if (totsBons) {
                this.marques[basa.id_jugador[basa.size() - 1] - 1][basa.pal_sortida - 1] = true;
            }
        }
    }
    
    /**
     * Covers pals 1–4 only; marks for pal 5 are never copied.
     */
    public void marcarSensePalCompanys() {
        for (int i = 1; i <= 4; ++i) {
            for (int j = 1; j <= 4; ++j) {
                if (this.esMarcat(i, j)) {
                    this.sensePal[i - 1][j - 1] = true;
                }
            }
        }
    }
    
    public void setPalTriat(final int palTriat) {
        this.palTriat = palTriat;
    }
    
    /**
     * True when every higher card of the same pal is played or held here, or when both neighbour
     * seats lack that pal. When `carta` is not of `pal` and the count test is not 12, both
     * neighbours must also lack `pal`.
     */
    public boolean esGuanyable(final Carta carta, final int pal) {
        Carta c = carta;
        boolean segur = true;
        while (c != null) {
            if (!this.jaJugada(c) && !this.jugador.conte(c)) {
                segur = false;
            }
            c = Carta.cartaSuperior(c);
        }
        segur = (segur || 
        		(this.sensePal[Arbitre.getJugadorDreta2(this.seient) - 1][carta.getPal() - 1] && 
        		 this.sensePal[Arbitre.getJugadorEsquerra2(this.seient) - 1][carta.getPal() - 1]));
        if (carta.getPal() != pal && 
        		this.comptePal[pal] + this.jugador.comptaPal(pal) != 12) {
            segur = (segur && 
            		this.sensePal[Arbitre.getJugadorDreta2(this.seient) - 1][pal - 1] && 
            		this.sensePal[Arbitre.getJugadorEsquerra2(this.seient) - 1][pal - 1]);
        }
        return segur;
    }
    
    public boolean jaJugada(final Carta carta) {
        for (int i = 0; i < this.cartesJugades.size(); ++i) {
            if (carta.getPal() == this.cartesJugades.get(i).getPal() && carta.getNum() == this.cartesJugades.get(i).getNum()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * With `darrera` false, it searches the whole played list of seat `jug`. With `darrera` true,
     * it compares only that seat's most recent card, and an empty list gives false.
     */
    public boolean jugadorTe(final int jug, final Carta carta, final boolean darrera) {
        if (!darrera) {
            for (int i = 0; i < this.cartesPerJugador.get(jug - 1).size(); ++i) {
                if (carta.getPal() == this.cartesPerJugador.get(jug - 1).get(i).getPal() && carta.getNum() == this.cartesPerJugador.get(jug - 1).get(i).getNum()) {
                    return true;
                }
            }
            return false;
        }
        if (this.cartesPerJugador.get(jug - 1).size() == 0) {
            return false;
        }
        return carta.getPal() == this.cartesPerJugador.get(jug - 1).get(this.cartesPerJugador.get(jug - 1).size() - 1).getPal() && carta.getNum() == this.cartesPerJugador.get(jug - 1).get(this.cartesPerJugador.get(jug - 1).size() - 1).getNum();
    }
    
    /**
     * Always false for a card of `pal` itself. When a neighbour may still hold `pal` and one of
     * them lacks the card's pal, it returns false early. Otherwise it applies the same
     * higher-cards-or-both-void test as `esGuanyable`.
     */
    public boolean esSegura(final Carta carta, final int pal) {
        boolean segur = false;
        if (carta.getPal() == pal) {
            return false;
        }
        if (this.comptePal[pal] + this.jugador.comptaPal(pal) != 12) {
            if ((!this.sensePal[Arbitre.getJugadorDreta2(this.seient) - 1][pal - 1] || 
            		!this.sensePal[Arbitre.getJugadorEsquerra2(this.seient) - 1][pal - 1]) && 
            		(this.sensePal[Arbitre.getJugadorDreta2(this.seient) - 1][carta.getPal() - 1] || 
            		this.sensePal[Arbitre.getJugadorEsquerra2(this.seient) - 1][carta.getPal() - 1])) {
                return false;
            }
        }
        segur = true;
        Carta c = carta;
        while (c != null) {
            if (!this.jaJugada(c) && !this.jugador.conte(c)) {
                segur = false;
            }
            c = Carta.cartaSuperior(c);
        }
        segur = (segur || 
        		(this.sensePal[Arbitre.getJugadorDreta2(this.seient) - 1][carta.getPal() - 1] && 
        		 this.sensePal[Arbitre.getJugadorEsquerra2(this.seient) - 1][carta.getPal() - 1]));
        return segur;
    }

    /**
     * Pal 5 is never discardable. It is also false when both neighbours of `seientJug` lack `pal`.
     * Otherwise it is true if either neighbour lacks `palAltre`.
     */
    public boolean esDescartable(final int seientJug, final int pal,
    		final int palAltre) {
        if (pal == 5)
            return false;
        if (this.esSensePal(Arbitre.getJugadorDreta2(seientJug), pal)
            	&& this.esSensePal(Arbitre.getJugadorEsquerra2(seientJug), pal))
        	return false;
        return (this.esSensePal(Arbitre.getJugadorDreta2(seientJug), palAltre) ||
        		this.esSensePal(Arbitre.getJugadorEsquerra2(seientJug), palAltre));
    }
    
    /**
     * A `valor` of 0 matches any stored value; otherwise the stored `Integer` must equal it.
     */
    public boolean teValor(final String clau, final int valor) {
        if (this.valors.containsKey(clau)) {
            if (valor != 0) {
                return (int) this.valors.get(clau) == valor;
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean esSensePal(final int seientJug, final int pal) {
        return this.sensePal[seientJug - 1][pal - 1];
    }
    
    public boolean esMarcat(final int seientJug, final int pal) {
        // Recreated empty when null, so reads never hit a null grid.
        if (this.marques == null) {
            this.marques = new boolean[4][5];
        }
        return this.marques[seientJug - 1][pal - 1];
    }
    
    public boolean hiHaReiSota(final int pal) {
        return this.reiSotaJugat[pal];
    }
    
    /**
     * A winning `trumfo` card returns 99, above any plain value, which lets the walk in
     * `registrarBaza` pass every higher card of the pal.
     */
    public int valorMaximBaza(final Basa basa) {
        if (basa.getCarta(basa.index_carta_guanyadora).getPal() == basa.trumfo) {
            return 99;
        }
        return basa.getCarta(basa.index_carta_guanyadora).getValor();
    }
}
