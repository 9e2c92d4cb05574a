/*
 * Holds one trick with the seat of each card, the led pal and the current winner's index, which
 * each add or undo keeps current through Arbitre.guanya.
 */
package com.ralleria.buticore;

import java.io.Serializable;
import java.util.ArrayList;

public class Basa implements Serializable
{
	private static final long serialVersionUID = 2639713374384490653L;
	
	private ArrayList<Carta> basa = new ArrayList<Carta>();
	public int[] id_jugador;
	public int id;
	public int pal_sortida;
	public int trumfo;
	public int index_carta_guanyadora;
	
	public Basa(int numBaza, int trumfo) 
	{
		this.id_jugador = new int[4];
		this.id = numBaza;
		this.trumfo = trumfo;
	}

	public Basa() 
	{}

	/**
	 * The first card sets pal_sortida and starts as winner. id_jugador has four slots, so at most
	 * four cards fit.
	 */
	public void afegeixCartaBasa(Carta carta, int jugador) 
	{
		basa.add(carta);
		
		int numCartaBasa = basa.size() - 1;
		id_jugador[numCartaBasa] = jugador;
		
		if(numCartaBasa == 0) // primera carta
		{
			pal_sortida = carta.getPal();
			index_carta_guanyadora = 0;
		}
		else
		{
			if(Arbitre.guanya(basa.get(numCartaBasa), getCarta(index_carta_guanyadora), trumfo))
			{
				index_carta_guanyadora = numCartaBasa;
			}
		}
	}
	
	/**
	 * The winner is rebuilt by replaying the remaining cards from index 0. pal_sortida stays as
	 * the first card set it.
	 */
	public void eliminaUltimaCartaBasa()
	{
		basa.remove(basa.size() - 1); // elimina ultima carta de la baza
		
		// torna a calcular qui s'ha endut la baza
		index_carta_guanyadora = 0; 
		for(int i=1; i<basa.size(); i++) // comença per 1 ja que el zero ja hem escollit que és el que s'endú la baza inicialment
		{
			if(Arbitre.guanya(basa.get(i), getCarta(index_carta_guanyadora), trumfo))
			{
				index_carta_guanyadora = i;
			}
		}
	}

	public Carta getCarta(int i) 
	{
		return basa.get(i);
	}

	public int getNumTantosBasa() 
	{
		int tantos = 0;
		
		for(int i=0; i<basa.size(); i++)
		{
			tantos += getCarta(i).getPunts();
		}
		
		return tantos;
	}
	
	public int size() 
	{
		return basa.size();
	}
}
