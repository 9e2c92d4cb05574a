/*
 * A player's hand, kept as a raw list that is re-sorted by pal and then valor after every add. It
 * also holds per-pal card counts, punt sums and valor sums, plus counts of aces and nines. Those
 * figures are refreshed only by recalcula, so it must run after the hand changes and before the
 * arrays, getNumAs or getNumNou are read.
 */
package com.ralleria.buticore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Ma_jugador implements Serializable 
{
	private static final long serialVersionUID = 7804004563028070908L;
	
	private ArrayList cartes;
	/**
	 * Indexed directly by pal 1–4, so slot 0 stays 0.
	 */
	public int[] cartesPerPal;
	public int[] puntsPerPal;
	public int[] valorPerPal;
	private int nCartesNou;
	private int nCartesAs;
	
	
	public Ma_jugador()
	{
		this.cartes = new ArrayList();
		
		this.cartesPerPal = new int[5];
		this.puntsPerPal = new int[5];
		this.valorPerPal = new int[5]; // suma de valors de cada pal
		
		nCartesNou = 0;
		nCartesAs = 0;
	}
	
	public void afegeixCarta(Carta carta) 
	{
		cartes.add(carta);
		ordena();
	}
	
	public Carta getCarta(int index) 
	{
		return (Carta) cartes.get(index);
	}
	
	public int getNumAs()
	{
		return nCartesAs;
	}
	
	public int comptaPal(int pal)
	{
		int comptador = 0;
		
		for(int i=0; i<cartes.size(); i++)
		{
			if(((Carta)cartes.get(i)).getPal() == pal) comptador++;
		}
		
		return comptador;
	}

	public int getNumNou()
	{
		return nCartesNou;
	}
	
	public ArrayList getCartes() 
	{
		return cartes;
	}

	public void ordena() 
	{
		for(int pass=0; pass<cartes.size(); pass++)
		{
			for (int j=0; j<cartes.size()-1; j++)
			{
				// Bubble sort on the key pal*100+valor: the 9 of pal 1 keys 114 and the 1 of pal 2
				// keys 213, so cards group by pal. Swapping only on a strictly greater key keeps
				// equal keys in order.
				int val1 = ((Carta)cartes.get(j)).getValor() + ((Carta)cartes.get(j)).getPal() * 100;
				int val2 = ((Carta)cartes.get(j+1)).getValor() + ((Carta)cartes.get(j+1)).getPal() * 100;
				
				if(val1 > val2)
				{
					Carta temp = (Carta)cartes.get(j+1);
					cartes.set(j+1, cartes.get(j));
					cartes.set(j, temp);
				}
			}
		}
	}

	public void mostrarCartes()
	{
		for(int i=0; i<cartes.size(); i++)
		{
			System.out.println(((Carta)cartes.get(i)).getStringCarta());
		}
	}

	// calcula numero de punts de cada pal, numero de as i numero de nou
	public void recalcula() 
	{
		Arrays.fill(cartesPerPal, 0); // reset
		Arrays.fill(puntsPerPal, 0); // reset
		Arrays.fill(valorPerPal, 0);
		
		nCartesNou = 0;
		nCartesAs = 0;
		
		for(int i=0; i<cartes.size(); i++)
		{
			int pal = ((Carta)cartes.get(i)).getPal();
			cartesPerPal[pal]++;
			
			puntsPerPal[pal] += ((Carta)cartes.get(i)).getPunts();
			valorPerPal[pal] += ((Carta)cartes.get(i)).getValor();

			switch(((Carta)cartes.get(i)).getNum()) 
			{
				case 1: nCartesAs++; break;
				case 9: nCartesNou++; break;
			}
		}
	}

	public void eliminaCarta(int index) 
	{
		// Removal keeps the remaining cards in order, so no re-sort is needed, but the per-pal
		// figures stay stale until recalcula runs.
		cartes.remove(index);
	}

	public boolean conte(Carta c) 
	{
		for(int i=0; i<cartes.size(); i++)
		{
			// Matches by pal and num, not by instance, so a newly built Carta is found.
			if(c.getPal() == ((Carta)cartes.get(i)).getPal() && c.getNum() == ((Carta)cartes.get(i)).getNum()) return true;
		}
		
		return false;
	}

	public int mida() 
	{
		return cartes.size();
	}
}
