package player;

import java.util.ArrayList;

import com.ralleria.buticore.Basa;
import com.ralleria.buticore.Carta;
import com.ralleria.buticore.Ma;
import com.ralleria.buticore.Ma_jugador;

/**
 * A seat at the table, as a hand (Ma) and a match (Partida) ask it: the bots and the human answer
 * through it.
 */
public interface PlayerAgent
{
	/** A new hand starts: the hand and the memory of played cards are emptied. */
	void clearHand();

	/** A dealt card. */
	void addCard(Carta carta);

	/** Holds the 5 of espases, which makes trump in the first hand. */
	boolean faPrimerTrumfo();

	/** Trump 1..4 (suit) or 5 (butifarra); 0 delegates to the partner, which forced forbids. */
	int chooseTrump(boolean forced);

	/** The card played at position pos (1..4) of the current trick. */
	Carta chooseCard(Ma ma, Basa basa, Basa ultimaBasa, int pos);

	/** The current trick, after each card played. */
	void observeTrick(Basa basa);

	boolean wantsContra(int trumfo);

	boolean wantsReContra(int trumfo);

	boolean wantsSantvicen(int trumfo);

	/** A new trick starts. */
	void startTrick();

	/** A new trick or hand starts (bots only). */
	void reinicia();

	int getId();

	ArrayList getCartes();

	Ma_jugador getMa();
}
