/*
 * Static rules for a four-seat trick game: seat arithmetic, deciding which of two cards wins, and
 * checking whether a card may be played into a trick. esJugadaValida drives the other checks: it
 * asks whether the partner holds the trick, whether the hand can follow the led pal, whether some
 * card can beat the current winner and, in modeJoc 2, whether the card is the lowest of its pal in
 * hand.
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;

import java.io.Serializable;

public abstract class Arbitre implements Serializable 
{
	private static final long serialVersionUID = -2203566459138691051L;
	
	/**
	 * Seats 1 and 3 are partners, as are 2 and 4; any other id logs an error, requests exit and
	 * still returns 0.
	 */
	public static int getCompany2(int idJugador)
	{
		int resultat = 0;
		
		switch(idJugador)
		{
			case 1: resultat = 3; break;
			case 2: resultat = 4; break;
			case 3: resultat = 1; break;
			case 4: resultat = 2; break;
			default: 
				Gdx.app.error("getCompany", "ERROR getCompany(%d) id desconegut! : " + idJugador);
				Gdx.app.exit();
				break;
		}
		
		return resultat;
	}
	
	/**
	 * Steps to the next seat cyclically (1→2→3→4→1); getJugadorEsquerra2 below is its inverse.
	 */
	public static int getJugadorDreta2(int idJugador)
	{
		int resultat = 0;
		
		switch(idJugador)
		{
			case 1: resultat = 2; break;
			case 2: resultat = 3; break;
			case 3: resultat = 4; break;
			case 4: resultat = 1; break;
			default: 
				Gdx.app.error("getJugadorDreta", "ERROR getJugadorDreta(%d) id desconegut! : " + idJugador);
				Gdx.app.exit();
				break;
		}
		
		return resultat;
	}

	public static int getJugadorEsquerra2(int idJugador)
	{
		int resultat = 0;
		
		switch(idJugador)
		{
			case 1: resultat = 4; break;
			case 2: resultat = 1; break;
			case 3: resultat = 2; break;
			case 4: resultat = 3; break;
			default: 
				Gdx.app.error("getJugadorEsquerra", "ERROR getJugadorEsquerra(%d) id desconegut! : " + idJugador);
				Gdx.app.exit();
				break;
		}
		
		return resultat;
	}


	/**
	 * Example: for player 2, this is true when the current winner came from seat 4. On an empty
	 * trick it is false, since seat 0 is never a partner.
	 */
	public static boolean esGuanyadorJugador(Basa basa, int idJugador) 
	{
		boolean matar = false;
		
		matar = basa.id_jugador[basa.index_carta_guanyadora] ==  Arbitre.getCompany2(idJugador);
		
		return matar;
	}

	public static boolean teixPalSortida(Basa basa, Ma_jugador ma_jugador) 
	{
		boolean tePal = false;
		
		for(int i=0; i<ma_jugador.mida(); i++)
		{
			if(ma_jugador.getCarta(i).getPal() == basa.pal_sortida)
			{
				tePal = true;
				break;
			}
		}
		
		return tePal;
	}

	
	/**
	 * With nomesPalSortida set, only cards of the led pal are tried. Needs a non-empty trick
	 * because it reads the winning card.
	 */
	public static boolean teCartaGuanyadora(Basa basa, Ma_jugador ma_jugador, int trumfo, boolean nomesPalSortida) 
	{
		boolean tePalSortida = false;
		
		for(int i=0; i<ma_jugador.mida(); i++)
		{
			if(!nomesPalSortida || (ma_jugador.getCarta(i).getPal() == basa.pal_sortida && nomesPalSortida))
			{ 
				if(Arbitre.guanya(ma_jugador.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), trumfo))
				{
					tePalSortida = true;
					break;
				}
			}
		}
		
		return tePalSortida;
	}
	
	/**
	 * True unless the hand holds a same-pal card of smaller valor, so only the lowest card of that
	 * pal passes. Example: carta valor 7 with a valor 3 of that pal in hand gives false.
	 */
	public static boolean esCartaMesAlta(Carta carta, Ma_jugador ma_jugador) 
	{
		boolean esCartaMesAlta = true;
		
		for(int i=0; i<ma_jugador.mida(); i++)
		{
			if(ma_jugador.getCarta(i).getPal() == carta.getPal() && ma_jugador.getCarta(i).getValor() < carta.getValor())
			{
				esCartaMesAlta = false;
				break;
			}
		}
		
		return esCartaMesAlta;
	}


	public static boolean esJugadaValida(Basa basa, Ma_jugador ma_jugador, Carta carta, int jugador, int trumfo, int modeJoc) 
	{
		boolean resultat = true;

		if(carta == null) 
		{
			resultat = false;
		}
		else if(basa.size() == 0) // sortim
		{
			resultat  = true; // tota carta es valida
		}
		else
		{
			// While the partner wins, the card must follow the led pal if possible but need not
			// beat it.
			if(esGuanyadorJugador(basa, jugador)) // matar dos 
			{
				if(teixPalSortida(basa, ma_jugador))
				{
					if(carta.getPal() != basa.pal_sortida)
					{
						resultat = false;
					}
					else
					{
						if(modeJoc == 2 && carta.getValor() < 10)
						{
							if(!esCartaMesAlta(carta, ma_jugador))
							{
								resultat = false;
							}
						}
					}
				}
				else // no te pal sortida
				{
					if(modeJoc == 2 && carta.getValor() < 10)
					{
						if(!esCartaMesAlta(carta, ma_jugador))
						{
							resultat = false;
						}
					}
				}
			}
			else // no son dos
			{
				// Otherwise the card must follow pal and, if a led-pal winner exists in hand, be
				// one.
				if(teixPalSortida(basa, ma_jugador))
				{
					if(carta.getPal() != basa.pal_sortida)
					{
						resultat = false;
					}
					else
					{
						if(teCartaGuanyadora(basa, ma_jugador, trumfo, true))
						{
							if(!guanya(carta, basa.getCarta(basa.index_carta_guanyadora), trumfo))
							{
								resultat = false;
							}
						}
						else
						{
							if(modeJoc == 2)
							{
								if(!esCartaMesAlta(carta, ma_jugador))
								{
									resultat = false;
								}
							}
						}
					}
				}
				else // no te pal sortida
				{
					// Void in the led pal: only trumps can beat the winner, so if one can, a
					// beating card is required.
					if(teCartaGuanyadora(basa, ma_jugador, trumfo, false))
					{
						if(!guanya(carta, basa.getCarta(basa.index_carta_guanyadora), trumfo))
						{
							resultat = false;
						}
					}
					else
					{
						if(modeJoc == 2)
						{
							if(!esCartaMesAlta(carta, ma_jugador))
							{
								resultat = false;
							}
						}
					}
				}
			}
		}

		return resultat;
	}
	

	/**
	 * Only a trump over a non-trump, or a strictly higher valor in the same pal, wins; ties lose.
	 * Example: with trumfo 2, a 2 of pal 2 beats an ace of pal 1. With trumfo 5 no card matches.
	 */
	public static boolean guanya(Carta c1, Carta c2, int trumfo)
	{
		if(c1.getPal() == trumfo && c2.getPal() != trumfo) return true;
		else if(c1.getPal() == c2.getPal() && c1.getValor() > c2.getValor()) return true;
		else return false;
	}
}
