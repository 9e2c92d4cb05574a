/*
 * Runs one hand of a four-player trick-taking card game. The four-player constructor clears each
 * player's hand, builds a 48-card deck and shuffles it. dealCards then gives every card to the
 * four PlayerAgent objects. decideTrump and the decideContra, decideReContra and decideSantvicen
 * calls settle the trump and the doubling flags. Tricks then repeat: startTrick appends a Basa,
 * playCard is called for positions 1 to 4, and each played card is shown to all players. Because
 * numTricks is shared between these calls, every startTrick must be followed by exactly four
 * playCard calls before the next startTrick; countPoints or getLastTrickPoints read the results
 * afterwards.
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import player.PlayerAgent;

public class Ma implements Serializable {
	private static final long serialVersionUID = 2386243569259385372L;
	private int gameType;
	public boolean decided;
	public boolean reContra;
	public boolean santvicen;
	/**
	 * Two-element array allocated by both constructors; no method in this class reads or writes
	 * its entries.
	 */
	public int[] scores;
	/**
	 * Trump value returned by chooseTrump; 0 means nobody chose a trump, which is what decideTrump
	 * reports. It is passed to every Basa that startTrick creates and to every wants... question.
	 */
	private int trumpCard;
	/**
	 * Player number 1 to 4 credited with the trump choice; when the first player passes, this is
	 * the partner who was asked.
	 */
	private int trumpPlayer;
	/**
	 * Player number 1 to 4 who plays first in the current trick. decideTrump sets it to the seat
	 * after the chooser, and playCard moves it to each trick's winner.
	 */
	private int leadPlayer;
	/**
	 * Number of completed tricks, which is also the index in tricks of the trick now being played.
	 */
	public int numTricks;
	private int totalPoints;
	/**
	 * Cards are dealt from the end of this list, so its order after shuffleDeck or setDeck decides
	 * who receives which card.
	 */
	private ArrayList deck;
	public ArrayList tricks;
	private PlayerAgent player1;
	private PlayerAgent player2;
	private PlayerAgent player3;
	private PlayerAgent player4;
	private boolean partnerEnabled;
	/**
	 * Last completed trick, or null during the first trick; playCard refreshes it before every
	 * card so chooseCard sees the right one.
	 */
	Basa previousTrick;
	private boolean trumpSung;

	/**
	 * All four agents must be non-null, since their hands are cleared here. Hands are cleared
	 * before the new deck is built and shuffled, so cards from an earlier hand cannot stay mixed
	 * in with the fresh deal.
	 */
	public Ma(int gameType, PlayerAgent parcial1, PlayerAgent parcial2, PlayerAgent parcial3, PlayerAgent parcial4, boolean enabledJugPar) {
		this.trumpSung = false;
		this.decided = false;
		this.reContra = false;
		this.santvicen = false;
		this.scores = new int[2];
		this.totalPoints = 0;
		this.deck = new ArrayList();
		this.tricks = new ArrayList();
		this.gameType = gameType;
		this.player1 = parcial1;
		this.player2 = parcial2;
		this.player3 = parcial3;
		this.player4 = parcial4;
		this.partnerEnabled = enabledJugPar;
		this.resetCounters();
		parcial1.clearHand();
		parcial2.clearHand();
		parcial3.clearHand();
		parcial4.clearHand();
		this.buildDeck();
		this.shuffleDeck();
	}

	/**
	 * Collections.shuffle uses its default random source, so each new Ma deals a different order
	 * unless setDeck later overwrites it.
	 */
	private void shuffleDeck() {
		Collections.shuffle(this.deck);
	}

	// Builds the 48-card deck: four suits of twelve cards each
	private void buildDeck() {
		// num cycles 1 to 12 inside each suit. For example, at index 13 it has reached 13, is
		// reset to 1, and Carta(2, 1) is added; the deck ends in the order suit 1 cards 1 to 12
		// through suit 4 cards 1 to 12.
		int num = 1;

		for(int index = 1; index < 49; ++index) {
			if (num > 12) {
				num = 1;
			}

			if (index > 0 && index <= 12) {
				this.deck.add(new Carta(1, num));
			}

			if (index > 12 && index <= 24) {
				this.deck.add(new Carta(2, num));
			}

			if (index > 24 && index <= 36) {
				this.deck.add(new Carta(3, num));
			}

			if (index > 36) {
				this.deck.add(new Carta(4, num));
			}

			++num;
		}

	}

	/**
	 * Zeroes the trick count and the point total that countPoints adds to.
	 */
	private void resetCounters() {
		this.numTricks = 0;
		this.totalPoints = 0;
	}

	public void setReContra(boolean enabledReContra) {
		this.reContra = enabledReContra;
	}

	public void setSantvicen(boolean enabledSanvicens) {
		this.santvicen = enabledSanvicens;
	}

	/**
	 * Sets the trump fields directly without asking any player, for a hand whose trump decision is
	 * already known.
	 */
	public void setState(int trump, int defender, boolean trumpSung,
			int teamLeader) {
		this.trumpCard = trump;
		this.trumpPlayer = defender;
		this.trumpSung = trumpSung;
		this.leadPlayer = teamLeader;
	}

	// Deals three rounds of four cards to each player, starting with the player after the dealer
	public int dealCards(int quiReparteix) {
		// Holds the value returned: the seat after quiReparteix (1 gives 2, 4 gives 1), or 0 when
		// quiReparteix is outside 1 to 4.
		int num = 0;

		// Each pass gives four cards to each of the four players, 16 in all, so three passes use
		// exactly 48 cards. If the deck holds fewer cards, deck.get(-1) throws
		// IndexOutOfBoundsException.
		for(int index = 0; index < 3; ++index) {
			switch(quiReparteix) {
			case 1:
				// Each card is read from the last position and then removed, so the list shrinks
				// from its end and never shifts its remaining elements.
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				num = 2;
				break;
			case 2:
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				num = 3;
				break;
			case 3:
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				num = 4;
				break;
			case 4:
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player1.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player2.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player3.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				this.player4.addCard((Carta)this.deck.get(this.deck.size() - 1));
				this.deck.remove(this.deck.size() - 1);
				num = 1;
				break;
			default:
				// An unknown dealer value logs an error and asks the application to exit; no card
				// is dealt on that path.
				Gdx.app.error("reparteixBaralla", String.format("valor erroni quiReparteix %d", quiReparteix));
				Gdx.app.exit();
			}
		}

		return num;
	}

	/**
	 * Overwrites positions 0 to deck.size() - 1 of the current deck with new Carta objects built
	 * from each given card's suit and number. The current deck therefore must already hold at
	 * least that many cards, otherwise set throws IndexOutOfBoundsException. Entries past the
	 * given list's length are left as they were.
	 */
	public void setDeck(ArrayList deck) {
		for(int index = 0; index < deck.size(); ++index) {
			Carta carta = new Carta(((Carta)deck.get(index)).getPal(), ((Carta)deck.get(index)).getNum());
			this.deck.set(index, carta);
		}

	}

	// Adds the points of every trick won by players 1 or 3, plus one per trick
	public void countPoints() {
		// Only the first numTricks entries of tricks are read, so a trick that has been started
		// but not finished is ignored. totalPoints is added to, not reset, so it grows with each
		// call until resetCounters runs.
		for(int index = 0; index < this.numTricks; ++index) {
			int winningIndex = ((Basa)this.tricks.get(index)).index_carta_guanyadora;
			// A trick counts when the player who played its winning card is 1 or 3. For example, a
			// trick holding cards worth 3, 2, 0 and 0 that player 3 wins adds 3 + 2 + 0 + 0 + 1 =
			// 6.
			if (((Basa)this.tricks.get(index)).id_jugador[winningIndex] == 1 || ((Basa)this.tricks.get(index)).id_jugador[winningIndex] == 3) {
				this.totalPoints += ((Basa)this.tricks.get(index)).getCarta(0).getPunts();
				this.totalPoints += ((Basa)this.tricks.get(index)).getCarta(1).getPunts();
				this.totalPoints += ((Basa)this.tricks.get(index)).getCarta(2).getPunts();
				this.totalPoints += ((Basa)this.tricks.get(index)).getCarta(3).getPunts();
				++this.totalPoints;
			}
		}

	}

	/**
	 * Called after each single card, so every agent, including the one who just played, sees the
	 * trick grow card by card.
	 */
	public void notifyTrick(Basa trick) {
		this.player1.observeTrick(trick);
		this.player2.observeTrick(trick);
		this.player3.observeTrick(trick);
		this.player4.observeTrick(trick);
	}

	/**
	 * Asks the opponents of quiContrar in a fixed order and returns the number of the first who
	 * answers yes, or 0. For quiContrar 1 or 3, player 2 and then player 4 are asked. For 2 or 4,
	 * player 1 is asked, and player 3 only when partnerEnabled. decided keeps the last answer
	 * given, so it is true exactly when a non-zero number is returned.
	 */
	public int decideContra(int quiContrar) {
		switch(quiContrar) {
			case 1:
			case 3:
				this.decided = this.player2.wantsContra(this.trumpCard);
				if (this.decided) {
					return 2;
				}

				this.decided = this.player4.wantsContra(this.trumpCard);
				if (this.decided) {
					return 4;
				}
				break;
			case 2:
			case 4:
				this.decided = this.player1.wantsContra(this.trumpCard);
				if (this.decided) {
					return 1;
				}

				if (this.partnerEnabled) {
					this.decided = this.player3.wantsContra(this.trumpCard);
					if (this.decided) {
						return 3;
					}
				}
				break;
			default:
				Gdx.app.error("decidirContrar", "ERROR");
				Gdx.app.exit();
				break;
		}

		return 0;
	}

	/**
	 * Works like decideContra, but reContra holds the last answer. For quiReContrar 1 or 3, player
	 * 1 and then player 3 (only when partnerEnabled) are asked. For 2 or 4, player 2 and then
	 * player 4 are asked. The first yes returns that player's number, otherwise 0.
	 */
	public int decideReContra(int quiReContrar) {
		switch(quiReContrar) {
			case 1:
				this.reContra = this.player1.wantsReContra(this.trumpCard);
				if (this.reContra) {
					return 1;
				}

				if (this.partnerEnabled) {
					this.reContra = this.player3.wantsReContra(this.trumpCard);
					if (this.reContra) {
						return 3;
					}
				}
				break;
			case 2:
			case 4:
				this.reContra = this.player2.wantsReContra(this.trumpCard);
				if (this.reContra) {
					return 2;
				}

				this.reContra = this.player4.wantsReContra(this.trumpCard);
				if (this.reContra) {
					return 4;
				}
				break;
			case 3:
				this.reContra = this.player1.wantsReContra(this.trumpCard);
				if (this.reContra) {
					return 1;
				}

				if (this.partnerEnabled) {
					this.reContra = this.player3.wantsReContra(this.trumpCard);
					if (this.reContra) {
						return 3;
					}
				}
				break;
			default:
				Gdx.app.error("decidirReContrar", "ERROR");
				Gdx.app.exit();
		}

		return 0;
	}

	/**
	 * The answer is stored in santvicen, and the number of the first player to answer yes is
	 * returned, otherwise 0. A player who is not asked gets a false recorded in santvicen in place
	 * of an answer.
	 */
	public int decideSantvicen(int quiContrario, int quiDemana) {
		switch(quiContrario) {
			case 1:
				// For quiContrario 1 or 3, player 2 is skipped when quiDemana is 2, and player 4
				// is skipped when quiDemana is 4.
				if (quiDemana != 2) {
					this.santvicen = this.player2.wantsSantvicen(this.trumpCard);
				} else {
					this.santvicen = false;
				}

				if (this.santvicen) {
					return 2;
				}

				if (quiDemana != 4) {
					this.santvicen = this.player4.wantsSantvicen(this.trumpCard);
				} else {
					this.santvicen = false;
				}

				if (this.santvicen) {
					return 4;
				}
				break;
			case 2:
			case 4:
				// For quiContrario 2 or 4, player 1 is skipped when quiDemana is 1, and player 3,
				// reached only when partnerEnabled, is skipped when quiDemana is 3.
				if (quiDemana != 1) {
					this.santvicen = this.player1.wantsSantvicen(this.trumpCard);
				} else {
					this.santvicen = false;
				}

				if (this.santvicen) {
					return 1;
				}

				if (this.partnerEnabled) {
					if (quiDemana != 3) {
						this.santvicen = this.player3.wantsSantvicen(this.trumpCard);
					} else {
						this.santvicen = false;
					}

					if (this.santvicen) {
						return 3;
					}
				}
				break;
			case 3:
				if (quiDemana != 2) {
					this.santvicen = this.player2.wantsSantvicen(this.trumpCard);
				} else {
					this.santvicen = false;
				}

				if (this.santvicen) {
					return 2;
				}

				if (quiDemana != 4) {
					this.santvicen = this.player4.wantsSantvicen(this.trumpCard);
				} else {
					this.santvicen = false;
				}

				if (this.santvicen) {
					return 4;
				}
				break;
			default:
				Gdx.app.error("decidirSantvicen\u00e7", "ERROR");
				Gdx.app.exit();
		}

		return 0;
	}

	// The player may pass the trump choice to the partner, who then has to choose it
	public boolean decideTrump(int quiTrumfeja) {
		// A chooseTrump(false) result of 0 means the player passed. trumpPlayer then becomes the
		// partner two seats away, trumpSung is set, and the partner is asked with
		// chooseTrump(true). leadPlayer is always the seat after quiTrumfeja. For example,
		// quiTrumfeja 2: player 2 passes and player 4 picks 3, giving trumpPlayer 4, trumpSung
		// true, leadPlayer 3 and a return of false.
		switch(quiTrumfeja) {
			case 1:
				this.trumpCard = this.player1.chooseTrump(false);
				if (this.trumpCard == 0) {
					this.trumpPlayer = 3;
					// Only seat 1 checks partnerEnabled. When it is off and player 1 passes,
					// trumpCard stays 0 and trumpSung stays false.
					if (this.partnerEnabled) {
						this.trumpSung = true;
						this.trumpCard = this.player3.chooseTrump(true);
					}
				} else {
					this.trumpPlayer = 1;
				}

				this.leadPlayer = 2;
				break;
			case 2:
				this.trumpCard = this.player2.chooseTrump(false);
				if (this.trumpCard == 0) {
					this.trumpPlayer = 4;
					this.trumpSung = true;
					this.trumpCard = this.player4.chooseTrump(true);
				} else {
					this.trumpPlayer = 2;
				}

				this.leadPlayer = 3;
				break;
			case 3:
				this.trumpCard = this.player3.chooseTrump(false);
				if (this.trumpCard == 0) {
					this.trumpPlayer = 1;
					this.trumpSung = true;
					this.trumpCard = this.player1.chooseTrump(true);
				} else {
					this.trumpPlayer = 3;
				}

				this.leadPlayer = 4;
				break;
			case 4:
				this.trumpCard = this.player4.chooseTrump(false);
				if (this.trumpCard == 0) {
					this.trumpPlayer = 2;
					this.trumpSung = true;
					this.trumpCard = this.player2.chooseTrump(true);
				} else {
					this.trumpPlayer = 4;
				}

				this.leadPlayer = 1;
				break;
			default:
				Gdx.app.error("decidirTrumfo", "ning\u00fa ha fet trumfo!");
				Gdx.app.exit();
		}

		// True when no trump was fixed, either because the partner also returned 0 or because seat
		// 1 passed with partnerEnabled off.
		return this.trumpCard == 0;
	}

	public ArrayList getDeck() {
		return this.deck;
	}

	public boolean teContra() {
		return this.decided;
	}

	public int getLastTrickPoints() {
		// Reads the trick at numTricks - 1, so at least one trick must have been completed; with
		// numTricks 0, get(-1) throws. The sum is the four cards' points plus one, the same rule
		// countPoints applies, but without checking who won the trick.
		int points = ((Basa)this.tricks.get(this.numTricks - 1)).getCarta(0).getPunts();
		points += ((Basa)this.tricks.get(this.numTricks - 1)).getCarta(1).getPunts();
		points += ((Basa)this.tricks.get(this.numTricks - 1)).getCarta(2).getPunts();
		points += ((Basa)this.tricks.get(this.numTricks - 1)).getCarta(3).getPunts();
		++points;
		return points;
	}

	public int getPunts() {
		return this.totalPoints;
	}

	public int getTrumpPlayer() {
		return this.trumpPlayer;
	}

	public int getLeadPlayer() {
		return this.leadPlayer;
	}

	public boolean teReContra() {
		return this.reContra;
	}

	public boolean teSantvicen() {
		return this.santvicen;
	}

	public boolean isTrumpSung() {
		return this.trumpSung;
	}

	public boolean teCantPendent() {
		return this.trumpSung;
	}

	public int getTrumpCard() {
		return this.trumpCard;
	}

	public int getCant() {
		return this.trumpCard;
	}

	public void loadDecided() {
		// Copies the yes/no answer from the static Partida.ultimCant field: only the exact string
		// "Si" gives true. The two load methods that follow use the same rule for reContra and
		// santvicen.
		this.decided = Partida.ultimCant.equals("Si");
	}

	/**
	 * Always asks player 3 to choose with the forced flag and marks the trump as sung; trumpPlayer
	 * and leadPlayer keep their earlier values.
	 */
	public void forceTrump() {
		this.trumpSung = true;
		this.trumpCard = this.player3.chooseTrump(true);
	}

	public void loadReContra() {
		this.reContra = Partida.ultimCant.equals("Si");
	}

	public void loadSantvicen() {
		this.santvicen = Partida.ultimCant.equals("Si");
	}

	// quiJuga is the position in the current trick, counted from the lead player
	public Carta playCard(int quiJuga) {
		Carta carta = null;
		// startTrick must already have added the entry at index numTricks, otherwise the get calls
		// below throw.
		if (this.numTricks != 0) {
			this.previousTrick = (Basa)this.tricks.get(this.numTricks - 1);
		} else {
			this.previousTrick = null;
		}

		// The agent who plays is seat ((leadPlayer + quiJuga - 2) mod 4) + 1, and the card is
		// added to the trick under that seat number. For example, leadPlayer 3 and quiJuga 2 call
		// player 4. If quiJuga or leadPlayer is outside 1 to 4, no card is played and null is
		// returned.
		if (this.leadPlayer == 1) {
			if (quiJuga == 1) {
				carta = this.player1.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 1);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 2) {
				carta = this.player2.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 2);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 3) {
				carta = this.player3.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 3);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 4) {
				carta = this.player4.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 4);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			}
		} else if (this.leadPlayer == 2) {
			if (quiJuga == 1) {
				carta = this.player2.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 2);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 2) {
				carta = this.player3.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 3);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 3) {
				carta = this.player4.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 4);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 4) {
				carta = this.player1.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 1);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			}
		} else if (this.leadPlayer == 3) {
			if (quiJuga == 1) {
				carta = this.player3.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 3);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 2) {
				carta = this.player4.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 4);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 3) {
				carta = this.player1.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 1);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 4) {
				carta = this.player2.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 2);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			}
		} else if (this.leadPlayer == 4) {
			if (quiJuga == 1) {
				carta = this.player4.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 4);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 2) {
				carta = this.player1.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 1);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 3) {
				carta = this.player2.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 2);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			} else if (quiJuga == 4) {
				carta = this.player3.chooseCard(this, (Basa)this.tricks.get(this.numTricks), this.previousTrick, quiJuga);
				((Basa)this.tricks.get(this.numTricks)).afegeixCartaBasa(carta, 3);
				this.notifyTrick((Basa)this.tricks.get(this.numTricks));
			}
		}

		// After the fourth card the trick winner leads the next trick
		if (quiJuga == 4) {
			// The winner is looked up by index_carta_guanyadora in id_jugador. numTricks is
			// advanced only here, so the next startTrick appends at the matching index.
			this.leadPlayer = ((Basa)this.tricks.get(this.numTricks)).id_jugador[((Basa)this.tricks.get(this.numTricks)).index_carta_guanyadora];
			++this.numTricks;
		}

		return carta;
	}

	/**
	 * Appends a new Basa numbered numTricks with the current trump. When isLastHand is true, the
	 * agents' startTrick hooks are skipped, but the trick is still created.
	 */
	public void startTrick(boolean isLastHand) {
		this.tricks.add(new Basa(this.numTricks, this.trumpCard));
		if (!isLastHand) {
			this.player1.startTrick();
			this.player2.startTrick();
			this.player3.startTrick();
			this.player4.startTrick();
		}

	}

	public void setDecided(boolean decided) {
		this.decided = decided;
	}

	/**
	 * Builds an unshuffled deck in suit-then-number order for a single agent. The four player
	 * fields are left null, so dealCards, the decide methods and playCard cannot be used on an
	 * object made this way.
	 */
	public Ma(int gameType, PlayerAgent parcial) {
		this.trumpSung = false;
		this.decided = false;
		this.reContra = false;
		this.santvicen = false;
		this.scores = new int[2];
		this.totalPoints = 0;
		this.deck = new ArrayList();
		this.tricks = new ArrayList();
		this.gameType = gameType;
		this.resetCounters();
		parcial.clearHand();
		this.buildDeck();
	}
}
