/*
 * A card identified by pal and num, with valor for trick ranking and punts for scoring, both
 * derived once in the constructor. Text helpers render it in several formats. cartaSuperior and
 * cartaInferior build new cards one step along the valor order within a pal. An unknown pal or num
 * logs an error and requests exit, but each method still returns a fallback, because execution
 * continues past exit().
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;

import java.io.Serializable;

public class Carta implements Serializable 
{
	private static final long serialVersionUID = -6702893547212031716L;
	private int valor;
	private int pal;
	private int num;
	private int punts;
	
	/**
	 * Leaves pal, num, valor and punts at 0.
	 */
	public Carta(){}; // buit
	
	
	public Carta(int pal, int num)
	{
		this.pal = pal;
		this.num = num;
		
		// From high to low the order is 9 (valor 14), 1 (13), 12, 11, 10, then 8 down to 2. Only
		// 9, 1, 12, 11 and 10 carry punts, 5 down to 1. A num outside 1–12 keeps valor and punts
		// at 0.
		if(num == 1) {valor = 13; punts = 4;}
		else if(num == 2) {valor = 2; punts = 0;}
		else if(num == 3) {valor = 3; punts = 0;}
		else if(num == 4) {valor = 4; punts = 0;}
		else if(num == 5) {valor = 5; punts = 0;}
		else if(num == 6) {valor = 6; punts = 0;}
		else if(num == 7) {valor = 7; punts = 0;}
		else if(num == 8) {valor = 8; punts = 0;}
		else if(num == 9) {valor = 14; punts = 5;}
		else if(num == 10) {valor = 10; punts = 1;}
		else if(num == 11) {valor = 11; punts = 2;}
		else if(num == 12) {valor = 12; punts = 3;}
	}
	
	/**
	 * Gives the number followed by one lower-case pal letter, e.g. pal 1 num 12 gives "12o".
	 */
	public String getNom()
	{
		String nom = "";
		
		switch(pal)
		{
			case 1:	nom = String.format("%do", num); break;
			case 2:	nom = String.format("%dc", num); break;
			case 3:	nom = String.format("%de", num); break;
			case 4:	nom = String.format("%db", num); break;
			default:
				Gdx.app.error("getNom", String.format("ERROR getNom(%d) pal desconegut!", pal));
				Gdx.app.exit();
				nom = "<error: sense nom>";
				break;
		}
		
		return nom;
	}
	

	public int getNum() 
	{
		return num;
	}

	public int getPal() 
	{
		return pal;
	}

	public int getPunts() 
	{
		return punts;
	}

	public static String tradueixPal(int pal) {
		String nom = null;
		switch(pal) 
		{
			// Pal 5 has a name here although no card uses it; Huma.triaTrumfo returns 5 for
			// "Buti".
			case 1: nom = "Oros"; break;
			case 2: nom = "Copes"; break;
			case 3: nom = "Espases"; break;
			case 4: nom = "Bastos"; break;
			case 5: nom = "Botifarra"; break;
			default:
				Gdx.app.error("tradueixPal", String.format("ERROR tradueixPal(%d) pal desconegut!", pal));
				Gdx.app.exit();
				nom = "<desconegut!?>"; 
				break;
		}
		
		return nom;
	}

	
	public String pintarStrCarta() 
	{
		String nom = null;
		
		switch(pal) 
		{
			case 1: nom = ".O"; break;
			case 2: nom = ".C"; break;
			case 3: nom = ".E"; break;
			case 4: nom = ".B"; break;
			default:
				Gdx.app.error("pintarCarta", String.format("ERROR pintarStrCarta(%d) pal desconegut!", pal));
				Gdx.app.exit();
				nom = "";
				break;
		}
		
		// Left-pads with zeros and keeps the last four characters. Num 7 pal 2 gives "000007.C",
		// cut to "07.C"; num 12 gives "12.C".
		String numStr = "00000" + num + nom;
		return (numStr.substring(numStr.length() - 4, numStr.length()));
	}
	
	public int getValor() {
		return valor;
	}
	
	/**
	 * These setters change only their own field. valor and punts are never re-derived from num.
	 */
	public void setValor(int valor)
	{
		this.valor = valor;
	}

	public void setPal(int pal) {
		this.pal = pal;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getStringCarta() 
	{
		// Gives a bracketed, zero-padded form with a trailing space, e.g. "[07.O] ". An unknown
		// pal returns "".
		String cDesc = "";
		
		switch(pal)
		{
			case 1:	cDesc = String.format("[%02d.O] ", num); break;  // oros
			case 2:	cDesc = String.format("[%02d.C] ", num);	break; // copes
			case 3:	cDesc = String.format("[%02d.E] ", num); break; // espases
			case 4:	cDesc = String.format("[%02d.B] ", num); break; // bastos
			default:
				Gdx.app.error("getStringCarta", String.format("ERROR pal desconegut! %d", pal));
				Gdx.app.exit();
				break;
		}
		
		return cDesc;
	}
	
	// carta immediatament superior del mateix pal, null si no n'hi ha
	public static Carta cartaSuperior(Carta carta)
	{
		// Follows the constructor's valor order: 8 steps to 10, 12 to 1 and 1 to 9. 9 is the top
		// card and gives null, as does an unknown num.
		Carta resultat = null;
		
		if(carta.num == 1)
		{
			resultat = new Carta(carta.pal, 9);
		}
		else if(carta.num == 2)
		{
			resultat = new Carta(carta.pal, 3);
		}
		else if(carta.num == 3)
		{
			resultat = new Carta(carta.pal, 4);
		}
		else if(carta.num == 4)
		{
			resultat = new Carta(carta.pal, 5);
		}
		else if(carta.num == 5)
		{
			resultat = new Carta(carta.pal, 6);
		}
		else if(carta.num == 6)
		{
			resultat = new Carta(carta.pal, 7);
		}
		else if(carta.num == 7)
		{
			resultat = new Carta(carta.pal, 8);
		}
		else if(carta.num == 8)
		{
			resultat = new Carta(carta.pal, 10);
		}
		else if(carta.num == 9)
		{
			resultat = null; // no hi ha carta superior
		}
		else if(carta.num == 10)
		{
			resultat = new Carta(carta.pal, 11);
		}
		else if(carta.num == 11)
		{
			resultat = new Carta(carta.pal, 12);
		}
		else if(carta.num == 12)
		{
			resultat = new Carta(carta.pal, 1);
		}
		else
		{
			Gdx.app.error("cartaSuperior", "ERROR cartaSuperior, carta desconeguda!");
			carta.getStringCarta();
			Gdx.app.exit();
		}
		
		return resultat;
	}


	// carta immediatament inferior del mateix pal, null si no n'hi ha
	public static Carta cartaInferior(Carta carta)
	{
		// Steps the reverse way from cartaSuperior: 10 goes to 8, 1 to 12 and 9 to 1. 2 is the
		// lowest card and gives null.
		Carta resultat = null;
		
		if(carta.num == 1)
		{
			resultat = new Carta(carta.pal, 12);
		}
		else if(carta.num == 2)
		{
			resultat = null; // no hi ha carta inferior
		}
		else if(carta.num == 3)
		{
			resultat = new Carta(carta.pal, 2);
		}
		else if(carta.num == 4)
		{
			resultat = new Carta(carta.pal, 3);
		}
		else if(carta.num == 5)
		{
			resultat = new Carta(carta.pal, 4);
		}
		else if(carta.num == 6)
		{
			resultat = new Carta(carta.pal, 5);
		}
		else if(carta.num == 7)
		{
			resultat = new Carta(carta.pal, 6);
		}
		else if(carta.num == 8)
		{
			resultat = new Carta(carta.pal, 7);
		}
		else if(carta.num == 9)
		{
			resultat = new Carta(carta.pal, 1);
		}
		else if(carta.num == 10)
		{
			resultat = new Carta(carta.pal, 8);
		}
		else if(carta.num == 11)
		{
			resultat = new Carta(carta.pal, 10);
		}
		else if(carta.num == 12)
		{
			resultat = new Carta(carta.pal, 11);
		}
		else
		{
			Gdx.app.error("cartaInferior", "ERROR cartaInferior, carta desconeguda!");
			carta.getStringCarta();
			Gdx.app.exit();
		}
		
		return resultat;
	}
}
