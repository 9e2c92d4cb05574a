/*
 * Defines the steps a networked card-game screen can be in, and a serializable holder for the
 * screen's state: flags for clicked buttons, timers, card lists, the game object and the current
 * render step. PartidaScreenDades is filled either through its long constructor or field by field
 * through setters, then read back through getters. The Estat stored in renderEstat records which
 * step the screen was in. Three timer getters turn negative values into zero when read. Every
 * array and list is kept by reference, so the holder and whoever built it share the same objects.
 */
package com.ralleria.buticard.screens;
import base.BaseScreen;
import com.ralleria.buticore.Carta;
import com.ralleria.net.PartidaNet;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Screen that also receives input as an InputProcessor; here it carries only the nested step enum
 * and the state holder.
 */
public class PartidaScreenNet extends BaseScreen implements InputProcessor {

	/**
	 * Java serializes enum constants by name, so a stored renderEstat still loads after these
	 * constants are reordered, but not after one is renamed or removed.
	 */
	public static enum Estat {
		ESPERA,
		INICIALITZAR,
		NOVA_MA,
		REPARTIR, 
		COLOCAR_INICIAL,
		
		HUMA_FER_TRUMFO, 
		HUMA_MOSTRAR_TRUMFO_ESCOLLIT, 
		REMOT_FER_TRUMFO, 
		REMOT_FER_TRUMFO_DELEGA_A_REMOT,
		REMOT_MOSTRAR_TRUMFO_ESCOLLIT, 
		REMOT_FER_TRUMFO_DELEGA_A_HUMA, 
		PRECONTRAR, 
		CONTRAR_HUMA,
		CONTRADA_REMOT,
		RECONTRAR_HUMA,
		RECONTRADA_REMOT,
		SANTVICENÇ_HUMA,
		SANTVICENÇ_REMOT,
		
		NOVA_BASA,
		QUI_JUGA,
		SELECCIONAR, 
		ULTIMA_BASA_NOS,
		ULTIMA_BASA_ELLS,
		AMAGAR_AVATAR,
		CONFIRMAR_SELECCIO,
		TIRADA_CONTRARI, 
		RECOLLIR, 
		FINAL_MA,
		FINAL_PARTIDA,
		JUGADOR_HA_ABANDONAT
		
	}
	
	/**
	 * Static nested class, so serializing it writes no hidden reference to an enclosing
	 * PartidaScreenNet, only its own fields. No field is transient, so every referenced object,
	 * including partida and baralla and everything they point to, goes into the stream. Each of
	 * their classes must be serializable, or writing throws NotSerializableException.
	 */
	public static class PartidaScreenDades implements Serializable{

		
	
		/**
		 * A fixed stream version lets streams written before fields were added still load, with
		 * the new fields left at their defaults; changing this number makes older streams fail
		 * with InvalidClassException.
		 */
		private static final long serialVersionUID = -2614070168438726281L;
		

		private boolean esperaInputLliure;	
		private boolean botoContrarClickat;
		private boolean botoRecontrarClickat;
		private boolean botoSantVicençClickat;
		private boolean botoNoClickat;
		private boolean botoNovaPartidaClickat;
		private boolean mostraDelegar;
		private boolean botoLlibretaClickat;
		/**
		 * Timer value that may be stored negative; getPintaPuntsUltimaBasa reports any negative
		 * value as 0 and overwrites it.
		 */
		private float pintaPuntsUltimaBasa;
		private boolean pintaPunts;
		private int paginaLlibreta;
		private boolean invertirCartes;
		private Estat renderEstat;
		private boolean anima;
		private boolean renderEstatInitFet;
		/**
		 * Held by reference: the getter returns this same array, so writes through the returned
		 * array change the holder.
		 */
		private boolean [] miniPissarraVisible;
		private int [] miniPissarraCodiMissatge;
		/**
		 * Same clamping as pintaPuntsUltimaBasa, applied in getTemps_pausa.
		 */
		private float temps_pausa;
		
		/**
		 * Written with this holder, so the whole game object graph is saved and restored together
		 * with the screen state.
		 */
		private PartidaNet partida;  //sin transient!
		/**
		 * ArrayList and String are both serializable and String is final, so this field alone
		 * cannot make writing fail.
		 */
		private ArrayList<ArrayList<String>> cartesJugadors; //isSerializable, sin transient!
		/**
		 * Same clamping as pintaPuntsUltimaBasa, applied in getTemps_espera.
		 */
		private float temps_espera;
		private ArrayList<Carta> baralla;
		private int reparteix_j;
		private float[] reparteix_prof;
		private boolean unSoFinal;
		private String objecteSeleccio;
		private String cartaSeleccio;
		private boolean ultimaBasaNosVisible;
		private boolean ultimaBasaEllsVisible;
		private String ultimaBasaConfirmar;
		private boolean avatarVisible;
		private String avatarConfirmar;
		private int quiMarcDestacat;
		private int quiMarcFusta;
		
		private String cartaConfirmar;
		private float tiradesProf; 
		private int proximTornJugador;
		private int tornJugador;
		private ArrayList<String> cartesTirades;
		private ArrayList<String> cartesPilotElls;
		private ArrayList<String> cartesPilotNosaltres;
		private ArrayList<Integer> tiradesOrdre;
		private float[] guanyadesProf;
		
		private ArrayList<String> avatarList;
		
		/**
		 * Neither constructor sets this, so it holds the char zero value until
		 * setBotoTrumfoClickat is called.
		 */
		private char botoTrumfoClickat;
		/**
		 * Touchable is a libGDX enum, so the array serializes by constant names. Like
		 * estatBotonsVisibles and puntsUltimaBasa, it is set only through its setter and stays
		 * null otherwise.
		 */
		private Touchable[] estatBotonsTouchables;
		private boolean[] estatBotonsVisibles;
		
		private String puntsUltimaBasa;


		/**
		 * Stores every argument as given, with no copying. A list or array passed in is still
		 * shared with the caller, so later changes by the caller show up here. botoTrumfoClickat,
		 * estatBotonsTouchables, estatBotonsVisibles and puntsUltimaBasa are not parameters and
		 * need their setters.
		 */
		public PartidaScreenDades(
				boolean esperaInputLliure, boolean botoContrarClickat,
				boolean botoRecontrarClickat, boolean botoSantVicençClickat,
				boolean botoNoClickat, boolean botoNovaPartidaClickat, boolean mostraDelegar, boolean botoLlibretaClickat,
				float pintaPuntsUltimaBasa,  boolean pintaPunts,  int paginaLlibreta, 
				boolean invertirCartes, Estat renderEstat, boolean anima, boolean renderEstatInitFet, boolean [] miniPissarraVisible, int [] miniPissarraCodiMissatge,
				float temps_pausa, PartidaNet partida, ArrayList<ArrayList<String>> cartesJugadors, float temps_espera, ArrayList<Carta> baralla,
				int reparteix_j, float[] reparteix_prof, boolean unSoFinal, String objecteSeleccio, String cartaSeleccio,
				boolean ultimaBasaNosVisible, boolean ultimaBasaEllsVisible, String ultimaBasaConfirmar, boolean avatarVisible,
				String avatarConfirmar , int quiMarcDestacat , int quiMarcFusta,
				String cartaConfirmar, float tiradesProf, int proximTornJugador, 
				int tornJugador, ArrayList<String> cartesTirades, ArrayList<String> cartesPilotElls, ArrayList<String> cartesPilotNosaltres,
				ArrayList<Integer> tiradesOrdre, float[] guanyadesProf,
				ArrayList<String> avatarList) {
			super();
			this.esperaInputLliure = esperaInputLliure;
			this.botoContrarClickat = botoContrarClickat;
			this.botoRecontrarClickat = botoRecontrarClickat;
			this.botoSantVicençClickat = botoSantVicençClickat;
			this.botoNoClickat = botoNoClickat;
			this.botoNovaPartidaClickat = botoNovaPartidaClickat;
			this.mostraDelegar = mostraDelegar;
			this.botoLlibretaClickat = botoLlibretaClickat;
			this.pintaPuntsUltimaBasa = pintaPuntsUltimaBasa;
			this.pintaPunts = pintaPunts;
			this.paginaLlibreta = paginaLlibreta;
			this.invertirCartes = invertirCartes;
			this.renderEstat = renderEstat;
			this.anima = anima;
			this.renderEstatInitFet = renderEstatInitFet;
			this.miniPissarraVisible = miniPissarraVisible;
			this.miniPissarraCodiMissatge = miniPissarraCodiMissatge;
			this.temps_pausa = temps_pausa;
			this.partida = partida;
			this.cartesJugadors = cartesJugadors;
			this.temps_espera = temps_espera;
			this.baralla = baralla;
			this.reparteix_j = reparteix_j;
			this.reparteix_prof = reparteix_prof;
			this.unSoFinal = unSoFinal;
			this.objecteSeleccio = objecteSeleccio;
			this.cartaSeleccio = cartaSeleccio;
			this.ultimaBasaNosVisible = ultimaBasaNosVisible;
			this.ultimaBasaEllsVisible = ultimaBasaEllsVisible;
			this.ultimaBasaConfirmar = ultimaBasaConfirmar;
			this.avatarVisible = avatarVisible;
			this.avatarConfirmar = avatarConfirmar;
			this.quiMarcDestacat = quiMarcDestacat;
			this.quiMarcFusta = quiMarcFusta;
			
			this.cartaConfirmar = cartaConfirmar;
			this.tiradesProf = tiradesProf; 
			this.proximTornJugador = proximTornJugador;
			this.tornJugador = tornJugador;
			this.cartesTirades = cartesTirades;
			this.cartesPilotElls = cartesPilotElls;
			this.cartesPilotNosaltres = cartesPilotNosaltres;
			this.tiradesOrdre = tiradesOrdre;
			this.guanyadesProf = guanyadesProf;
			
			this.avatarList = avatarList;
		}
		
		/**
		 * Leaves every field at its Java default: booleans false, numbers 0, references null
		 * (including renderEstat and partida). Callers must use setters before any getter result
		 * is used as an object.
		 */
		public PartidaScreenDades(){super();}

		
		public boolean isEsperaInputLliure() {return esperaInputLliure;	}
		public boolean isBotoContrarClickat() {return botoContrarClickat;}
		public boolean isBotoRecontrarClickat() {return botoRecontrarClickat;}
		public boolean isBotoSantVicençClickat() {return botoSantVicençClickat;	}
		public boolean isBotoNoClickat() {return botoNoClickat;}
		public boolean isBotoNovaPartidaClickat() {return botoNovaPartidaClickat;}
		public boolean isUnSoFinal() {return unSoFinal;}

		public boolean isMostraDelegar() {return mostraDelegar;}
		public boolean isBotoLlibretaClickat() {return botoLlibretaClickat;	}


		/**
		 * Clamps on read rather than on write. For example, after setPintaPuntsUltimaBasa(-0.25f)
		 * the field holds -0.25 until this getter runs; it then becomes 0 and stays 0 for later
		 * reads. Values of zero or more are returned unchanged.
		 */
		public float getPintaPuntsUltimaBasa() {
			
			if (pintaPuntsUltimaBasa < 0) {
				pintaPuntsUltimaBasa = 0f;
			}
			
			return pintaPuntsUltimaBasa;
		}
		public boolean isPintaPunts() {return pintaPunts;	}
		public int getPaginaLlibreta() {return paginaLlibreta;}
		public boolean isInvertirCartes() {	return invertirCartes;}
		/**
		 * Null when the holder came from the no-argument constructor and setRenderEstat was never
		 * called.
		 */
		public Estat getRenderEstat() {
			
			
			return renderEstat;
		}
		public boolean isAnima() {	return anima;}
		public boolean isRenderEstatInitFet() {return renderEstatInitFet;}
		public boolean[] getMiniPissarraVisible() {
			
			
			return miniPissarraVisible;
		}
		/**
		 * Returns the stored array itself, so callers share it with this holder.
		 */
		public int[] getMiniPissarraCodiMissatge() {
			
			return miniPissarraCodiMissatge;
		}
		/**
		 * Same clamp-on-read rule as getPintaPuntsUltimaBasa: a negative pause is overwritten with
		 * 0 and 0 is returned.
		 */
		public float getTemps_pausa() {
			
			if (temps_pausa < 0) {
				temps_pausa = 0f;
			}
			
			return temps_pausa;
		}
		/**
		 * May be null if the holder was built with the no-argument constructor and setPartida was
		 * never called.
		 */
		public PartidaNet getPartida() {return partida;	}
		public ArrayList<ArrayList<String>> getCartesJugadors() {return cartesJugadors;}
		/**
		 * Same clamp-on-read rule: a negative wait is stored back as 0 before it is returned, so
		 * no caller ever sees a negative value from here.
		 */
		public float getTemps_espera() {
			
			if (temps_espera < 0) {
				temps_espera = 0f;
			}
			
			return temps_espera;
		}
		/**
		 * Returns the live list; adding or removing cards through it changes what a later
		 * serialization writes.
		 */
		public ArrayList<Carta> getBaralla() {	return baralla;	}
		public int getReparteix_j() {return reparteix_j;}
		public float[] getReparteix_prof() {return reparteix_prof;	}
		public String getObjecteSeleccio() {return objecteSeleccio;}
		public String getCartaSeleccio() {return cartaSeleccio;}
		public boolean isUltimaBasaNosVisible() {return ultimaBasaNosVisible;}
		public boolean isUltimaBasaEllsVisible() {return ultimaBasaEllsVisible;}
		public String getUltimaBasaConfirmar() {return ultimaBasaConfirmar;	}
		public boolean isAvatarVisible() {return avatarVisible;	}
		public String getAvatarConfirmar() {return avatarConfirmar;}
		public int getQuiMarcDestacat() {return quiMarcDestacat;	}
		public int getQuiMarcFusta() {return quiMarcFusta;}
		public String getCartaConfirmar() {return cartaConfirmar;}
		public float getTiradesProf() {return tiradesProf;}
		public int getProximTornJugador() {	return proximTornJugador;	}
		public int getTornJugador() {return tornJugador;}
		public ArrayList<String> getCartesTirades() {return cartesTirades;	}
		public ArrayList<String> getCartesPilotElls() {	return cartesPilotElls;	}
		public ArrayList<String> getCartesPilotNosaltres() {return cartesPilotNosaltres;	}
		public ArrayList<Integer> getTiradesOrdre() {	return tiradesOrdre;}
		public float[] getGuanyadesProf() {	return guanyadesProf;}
		public ArrayList<String> getAvatarList() {return avatarList;}
		
		/**
		 * The setters from here on assign directly, with no checks. Negative timers are accepted
		 * and only corrected by their getters, and arrays and lists are stored as the caller's own
		 * objects.
		 */
		public void setEsperaInputLliure(boolean esperaInputLliure) {
			this.esperaInputLliure = esperaInputLliure;
		}
		public void setBotoContrarClickat(boolean botoContrarClickat) {
			this.botoContrarClickat = botoContrarClickat;
		}
		public void setBotoRecontrarClickat(boolean botoRecontrarClickat) {
			this.botoRecontrarClickat = botoRecontrarClickat;
		}
		public void setBotoSantVicençClickat(boolean botoSantVicençClickat) {
			this.botoSantVicençClickat = botoSantVicençClickat;
		}
		public void setBotoNoClickat(boolean botoNoClickat) {
			this.botoNoClickat = botoNoClickat;
		}
		public void setBotoNovaPartidaClickat(boolean botoNovaPartidaClickat) {
			this.botoNovaPartidaClickat = botoNovaPartidaClickat;
		}
		public void setUnSoFinal(boolean unSoFinal) {
			this.unSoFinal = unSoFinal;
		}
		public void setMostraDelegar(boolean mostraDelegar) {
			this.mostraDelegar = mostraDelegar;
		}
		public void setBotoLlibretaClickat(boolean botoLlibretaClickat) {
			this.botoLlibretaClickat = botoLlibretaClickat;
		}
		/**
		 * Accepts negative values; getPintaPuntsUltimaBasa turns them into 0 on the next read.
		 */
		public void setPintaPuntsUltimaBasa(float pintaPuntsUltimaBasa) {
			this.pintaPuntsUltimaBasa = pintaPuntsUltimaBasa;
		}
		public void setPintaPunts(boolean pintaPunts) {
			this.pintaPunts = pintaPunts;
		}
		public void setPaginaLlibreta(int paginaLlibreta) {
			this.paginaLlibreta = paginaLlibreta;
		}
		public void setInvertirCartes(boolean invertirCartes) {
			this.invertirCartes = invertirCartes;
		}
		public void setRenderEstat(Estat renderEstat) {
			this.renderEstat = renderEstat;
		}
		public void setAnima(boolean anima) {
			this.anima = anima;
		}
		public void setRenderEstatInitFet(boolean renderEstatInitFet) {
			this.renderEstatInitFet = renderEstatInitFet;
		}
		/**
		 * Stores the caller's array, not a copy, so later writes by the caller show up in this
		 * holder.
		 */
		public void setMiniPissarraVisible(boolean[] miniPissarraVisible) {
			this.miniPissarraVisible = miniPissarraVisible;
		}
		public void setMiniPissarraCodiMissatge(int[] miniPissarraCodiMissatge) {
			this.miniPissarraCodiMissatge = miniPissarraCodiMissatge;
		}
		public void setTemps_pausa(float temps_pausa) {
			this.temps_pausa = temps_pausa;
		}
		public void setPartida(PartidaNet partida) {
			this.partida = partida;
		}
		public void setCartesJugadors(ArrayList<ArrayList<String>> cartesJugadors) {
			this.cartesJugadors = cartesJugadors;
		}
		public void setTemps_espera(float temps_espera) {
			this.temps_espera = temps_espera;
		}
		/**
		 * The new list replaces the old one by reference; the previous list is not cleared, only
		 * dropped from this holder.
		 */
		public void setBaralla(ArrayList<Carta> baralla) {
			this.baralla = baralla;
		}
		public void setReparteix_j(int reparteix_j) {
			this.reparteix_j = reparteix_j;
		}
		public void setReparteix_prof(float[] reparteix_prof) {
			this.reparteix_prof = reparteix_prof;
		}
		public void setObjecteSeleccio(String objecteSeleccio) {
			this.objecteSeleccio = objecteSeleccio;
		}
		public void setCartaSeleccio(String cartaSeleccio) {
			this.cartaSeleccio = cartaSeleccio;
		}
		public void setUltimaBasaNosVisible(boolean ultimaBasaNosVisible) {
			this.ultimaBasaNosVisible = ultimaBasaNosVisible;
		}
		public void setUltimaBasaEllsVisible(boolean ultimaBasaEllsVisible) {
			this.ultimaBasaEllsVisible = ultimaBasaEllsVisible;
		}
		public void setUltimaBasaConfirmar(String ultimaBasaConfirmar) {
			this.ultimaBasaConfirmar = ultimaBasaConfirmar;
		}
		public void setAvatarVisible(boolean avatarVisible) {
			this.avatarVisible = avatarVisible;
		}
		public void setAvatarConfirmar(String avatarConfirmar) {
			this.avatarConfirmar = avatarConfirmar;
		}
		public void setQuiMarcDestacat(int quiMarcDestacat) {
			this.quiMarcDestacat = quiMarcDestacat;
		}
		public void setQuiMarcFusta(int quiMarcFusta) {
			this.quiMarcFusta = quiMarcFusta;
		}
		public void setCartaConfirmar(String cartaConfirmar) {
			this.cartaConfirmar = cartaConfirmar;
		}
		public void setTiradesProf(float tiradesProf) {
			this.tiradesProf = tiradesProf;
		}
		public void setProximTornJugador(int proximTornJugador) {
			this.proximTornJugador = proximTornJugador;
		}
		public void setTornJugador(int tornJugador) {
			this.tornJugador = tornJugador;
		}
		public void setCartesTirades(ArrayList<String> cartesTirades) {
			this.cartesTirades = cartesTirades;
		}
		public void setCartesPilotElls(ArrayList<String> cartesPilotElls) {
			this.cartesPilotElls = cartesPilotElls;
		}
		public void setCartesPilotNosaltres(ArrayList<String> cartesPilotNosaltres) {
			this.cartesPilotNosaltres = cartesPilotNosaltres;
		}
		public void setTiradesOrdre(ArrayList<Integer> tiradesOrdre) {
			this.tiradesOrdre = tiradesOrdre;
		}
		public void setGuanyadesProf(float[] guanyadesProf) {
			this.guanyadesProf = guanyadesProf;
		}

		public void setAvatarList(ArrayList<String> avatarList) {
			this.avatarList = avatarList;
		}
		
		/**
		 * The char zero value when never set, because no constructor sets this field.
		 */
		public char getBotoTrumfoClickat() {
			return botoTrumfoClickat;
		}
		public void setBotoTrumfoClickat(char botoTrumfoClickat) {
			this.botoTrumfoClickat = botoTrumfoClickat;
		}
		/**
		 * Null unless setEstatBotonsTouchables was called, since neither constructor sets it.
		 */
		public Touchable[] getEstatBotonsTouchables() {
			return estatBotonsTouchables;
		}
		public void setEstatBotonsTouchables(Touchable[] estatBotonsTouchables) {
			this.estatBotonsTouchables = estatBotonsTouchables;
		}
		/**
		 * Null unless setEstatBotonsVisibles was called; the same applies to getPuntsUltimaBasa.
		 */
		public boolean[] getEstatBotonsVisibles() {
			return estatBotonsVisibles;
		}
		public void setEstatBotonsVisibles(boolean[] estatBotonsVisibles) {
			this.estatBotonsVisibles = estatBotonsVisibles;
		}
		public String getPuntsUltimaBasa() {
			return puntsUltimaBasa;
		}
		public void setPuntsUltimaBasa(String puntsUltimaBasa) {
			this.puntsUltimaBasa = puntsUltimaBasa;
		}
		
	}
	
	
}
