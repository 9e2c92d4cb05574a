/*
 * Base player holding a hand and a Memoria. inicia must run before cards are dealt or tricks are
 * notified, because it creates both.
 */
package com.ralleria.buticore;

import java.io.Serializable;
import java.util.ArrayList;

import player.PlayerAgent;

public abstract class Bot implements PlayerAgent, Serializable
{
	private static final long serialVersionUID = 7858150434173071028L;

	protected int idJugador;
	private int jugadorDreta;
	private int jugadorEsquerra;
	protected Ma_jugador ma;
	private Memoria memoria;
	private boolean butiCantat = false;
	private int[] cartesVistes = new int[12];
	private int[] puntsPal = new int[6];
	private String missatge;
	
	@Override
	public void addCard(Carta carta)
	{
		// The hand re-sorts itself on each add. Receiving pal 3 num 5 sets butiCantat, which
		// clearHand clears.
		ma.afegeixCarta(carta);
		
        if(carta.getPal() == 3 && carta.getNum() == 5)
        {
        	butiCantat = true; 
        }
	}
	
	@Override
	public boolean faPrimerTrumfo()
	{
		return butiCantat;
	}
	
	@Override
	public void clearHand()
	{
		ma = new Ma_jugador();
		butiCantat = false;
		
		memoria = new Memoria(this.idJugador, this.ma);
	}
	

	public Bot(int idJugador, int jugadorDreta, int jugadorEsquerra) 
	{
		this.idJugador = idJugador;
		this.jugadorDreta = jugadorDreta;
		this.jugadorEsquerra = jugadorEsquerra;
	}
	
	@Override
	public void reinicia() 
	{
	}

	@Override
	public void observeTrick(Basa baza)
	{
		// Null tricks are ignored. Others are passed to memoria.
		if(baza != null)
		{
			memoria.registrarBaza(baza);
		}
	}

	@Override
	public int getId() 
	{
		return idJugador;
	}

	@Override
	public ArrayList getCartes() 
	{
		// Returns the hand's live list, so changes made through it alter the hand.
		return ma.getCartes();
	}
	
	@Override
	public Ma_jugador getMa()
	{
		return ma;
	}

	@Override
	public void startTrick() 
	{
		missatge = "";
	}
}
