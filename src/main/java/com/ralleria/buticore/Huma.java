/*
 * Human player. Yes/no decisions are read one character at a time from standard input. The card to
 * play and the trump choice are parsed from Partida.ultimCant.
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.io.Serializable;

import player.PlayerAgent;

public class Huma extends Bot implements PlayerAgent, Serializable
{
	private static final long serialVersionUID = 7443241768460151727L;

	public Huma(int idJugador, int jugadorDreta, int jugadorEsquerra)
	{
		super(idJugador, jugadorDreta, jugadorEsquerra);
	}

	private boolean llegeixResposta()
	{
		// Shows the hand, then keeps reading until s, S, n or N arrives, skipping other characters
		// and stopping at end of stream or a read error. Only s or S gives true.
		boolean resultat = false;
		ma.mostrarCartes();
		
		char c = 0;

		// llegeix contestacio humana
		try 
		{
			c = llegeixCaracter();
		} 
		catch(Exception ex)
		{
			c = 0;
		}

		while(c != 's' && c != 'S' && c != 'n' && c != 'N' && c != (char)-1)
		{
			try 
			{
				c = llegeixCaracter();
			} catch(Exception ex){ break; }
		}

		if(c == 's' || c == 'S')
		{
			resultat = true;
		}
		
		return resultat;
	}

    // llegeix un caracter de l'entrada estandard
    public static char llegeixCaracter() throws IOException {
     char car;
     // System.in.read returns one byte as an int, which is cast straight to char.
     car = (char)System.in.read();
     return car;
    }
	
	@Override
	public boolean wantsContra(int idJugador) 
	{
		return llegeixResposta();
	}

	@Override
	public boolean wantsReContra(int idJugador)
	{
		return llegeixResposta();
	}


	@Override
	public boolean wantsSantvicen(int idJugador)
	{
		return llegeixResposta();
	}

	@Override
	public Carta chooseCard(Ma maMesa, Basa basaMesa, Basa bazaAnterior, int idJugador) 
	{
		// identificar valor i pal
		int pal = 0;
		// ultimCant holds a number followed by one pal letter. The part before the last character
		// is parsed as num, so only that final letter selects the pal. Example: "7c" gives pal 2,
		// num 7.
		if(Partida.ultimCant.contains("o")) pal = 1;
		if(Partida.ultimCant.contains("c")) pal = 2;
		if(Partida.ultimCant.contains("e")) pal = 3;
		if(Partida.ultimCant.contains("b")) pal = 4;
		int num = Integer.parseInt(Partida.ultimCant.substring(0, Partida.ultimCant.length() - 1));
		
		Carta carta = new Carta(pal, num);
		
		// busca carta a ma_jugador del jugador
		int carta_a_ma_jugador = -1;
		
		for(int j=0; j<ma.mida(); j++)
		{
			// mirar si es ma_jugador d'aquest jugador
			if(	carta.getPal() == ma.getCarta(j).getPal() &&
				carta.getNum() == ma.getCarta(j).getNum())
			{
				Gdx.app.debug("jugarCarta", "trobada a ma_jugador : " + ma.getCarta(j).pintarStrCarta());
				carta_a_ma_jugador = j;
			}
		}

		if(carta_a_ma_jugador == -1)
		{
			Gdx.app.error("jugarCarta", "no trobada a ma_jugador : " + carta.pintarStrCarta());
			Gdx.app.exit();
			return carta;
		}
		
		// The returned card is the newly built one, not the instance that was in the hand. The two
		// match only by pal and num.
		ma.eliminaCarta(carta_a_ma_jugador);
		
		return carta;
	}

	
	@Override
	public int chooseTrump(boolean pot_delegar)
	{
		// Exact strings map to trumfo codes 1 to 5, and 0 means delegate. Any other string logs,
		// requests exit and returns 0.
		if(Partida.ultimCant.equals("Delegar"))
		{
			return  0; // delegar
		}
		else if(Partida.ultimCant.equals("Oro"))
		{
			return 1;
		}
		else if(Partida.ultimCant.equals("Copa"))
		{
			return 2;
		}
		else if(Partida.ultimCant.equals("Espasa"))
		{
			return 3;
		}
		else if(Partida.ultimCant.equals("Basto"))
		{
			return 4;
		}
		else if(Partida.ultimCant.equals("Buti"))
		{
			return 5;
		}
		else
		{
			Gdx.app.error("fesTrumfo", "Partida.inputHuma invàlid : " + Partida.ultimCant);
			Gdx.app.exit();
		}
		
		return 0;
	}
}
