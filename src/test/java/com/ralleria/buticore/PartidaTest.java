/*
 * Plays one whole seeded match through Partida, then checks the rules it rests on: legal play,
 * trick winners, hand scoring, the end of a match and who is asked for Sant Vicenç. In the match
 * test, the human in seat 3 picks the first card that esCartaHumanaValida accepts, and every other
 * card comes from repartirCarta. Each hand is checked for 72 points and for its score above 36
 * times its multiplier. The later tests build a Basa, Ma_jugador or finished Ma by hand with the
 * helpers at the bottom and ask Arbitre, Basa, Partida or Ma about it.
 */
package com.ralleria.buticore;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.junit.BeforeClass;

import player.PlayerAgent;
import org.junit.Test;

/** A whole match through Partida as the match screen drives it, then the rules it rests on. */
public class PartidaTest {

	/** The core only logs through Gdx.app; an error or an exit request fails the test. */
	@BeforeClass
	public static void app() {
		// Every Application call answers null, so log calls pass silently, while error or exit
		// throws and fails whatever test made the call.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] {Application.class}, (proxy, method, args) -> {
					if (method.getName().equals("error") || method.getName().equals("exit"))
						throw new AssertionError(method.getName() + " " + Arrays.toString(args));
					return null;
				});
	}

	@Test
	public void humanAndThreeBotsPlayAMatchUntilOneTeamPassesAHundred() {
		// Both seeds are fixed so the hands, the bots' choices and therefore every assertion below
		// come out the same on each run.
		MathUtils.random.setSeed(10);
		Random deckOrder = new Random(10);
		Partida partida = new Partida(2);
		int hand = 0, totalA = 0, totalB = 0;
		do {
			partida.novaMa();
			// The list is reordered in place, so it must be the one Partida deals from; the empty
			// check after calculaPuntsRonda relies on the deal consuming it. Sorting by
			// suit*100+number first gives the shuffle the same start whatever order novaMa left.
			ArrayList deck = partida.getCartesRonda(); // sorted, then shuffled by the fixed seed
			deck.sort(Comparator.comparingInt(carta -> ((Carta) carta).getPal() * 100 + ((Carta) carta).getNum()));
			Collections.shuffle(deck, deckOrder);
			partida.calculaQuiReparteix();
			partida.calculaPuntsRonda();
			assertTrue(partida.getCartesRonda().isEmpty());
			partida.calculaQuiFaTrumfo();
			// Seat 3 is the human: even hands delegate, odd hands name Copa.
			if (partida.quiFaTrumfo == 3)
				partida.diuCantB(hand % 2 == 0 ? "Delegar" : "Copa", false);
			else if (partida.potCantar())
				partida.diuCantB("Buti", true); // seat 1 handed the choice to the human
			assertTrue(partida.getCantActual() >= 1 && partida.getCantActual() <= 5);
			// Odd seats (1 and 3) are the human's team, as the leader check after each trick
			// confirms.
			boolean humanMade = partida.quiFaTrumfo % 2 == 1;
			partida.calculaTrumfo();
			// the human doubles when offered, contra on every other hand
			if (partida.cantA == 0 && !humanMade && hand % 2 == 1)
				partida.diuCantA("Si");
			// Each raise is asked only after the one below it was called: contra, then recontra by
			// the makers, then Sant Vicenç by the doublers.
			if (partida.cantA != 0) {
				partida.calculaCantB();
				if (partida.cantB == 0 && humanMade)
					partida.diuCantD("Si");
				if (partida.cantB != 0) {
					partida.calculaCantC();
					if (partida.cantC == 0 && !humanMade)
						partida.diuCantE("Si");
				}
			}
			// Sant Vicenç ×8, recontra ×4, contra ×2, times 2 more for butifarra (5); e.g.
			// butifarra with recontra scores 2×4 = 8 per point over 36.
			int multiplier = (partida.getCantActual() == 5 ? 2 : 1)
					* (partida.cantC != 0 ? 8 : partida.cantB != 0 ? 4 : partida.cantA != 0 ? 2 : 1);
			int pointsA = 0, points = 0;
			// Twelve tricks of four use the whole 48-card deck. The leader must be read before
			// reiniciaMa, and getJugadorDreta2 then steps round the table.
			for (int trick = 0; trick < 12; trick++) {
				int seat = partida.getIndexMa();
				partida.reiniciaMa();
				while (!partida.haJugatMesDeQuatre()) {
					if (seat == 3)
						partida.diuCarta(firstValidCard(partida));
					else
						partida.repartirCarta();
					seat = Arbitre.getJugadorDreta2(seat);
				}
				// teGuanyatEquipA is 1 or 0, so it selects whether the trick's points count for
				// team A.
				int trickPoints = Integer.parseInt(partida.getNumeroCartes());
				points += trickPoints;
				pointsA += partida.teGuanyatEquipA() * trickPoints;
				// the winner leads the next trick
				assertEquals(partida.teGuanyatEquipA(), partida.getIndexMa() % 2);
			}
			assertTrue(partida.obtenirMaJugador(3).isEmpty());
			assertEquals(72, points);
			partida.passaRonda();
			hand++;
			partida.resumPartida();
			// Only the side above 36 scores, e.g. pointsA 41 with contra: (41−36)×2 = 10 for A and
			// 0 for B.
			assertEquals(Math.max(0, pointsA - 36) * multiplier, Partida.puntsEquipA - totalA);
			assertEquals(Math.max(0, 36 - pointsA) * multiplier, Partida.puntsEquipB - totalB);
			totalA = Partida.puntsEquipA;
			totalB = Partida.puntsEquipB;
		} while (!partida.esPartidaAcabada());
		assertTrue(totalA > 100 || totalB > 100);
		// The summary holds one line per hand played.
		assertEquals(hand, partida.nombreLinies());
	}

	/**
	 * Scans the hand in order; throwing means the rules left the human no playable card.
	 */
	private static String firstValidCard(Partida partida) {
		for (Object carta : partida.obtenirMaJugador(3)) {
			String nom = ((Carta) carta).getNom();
			if (partida.esCartaHumanaValida(nom))
				return nom;
		}
		throw new AssertionError("no valid card in " + partida.obtenirMaJugador(3));
	}

	@Test
	public void legalPlayFollowsSuitBeatsOpponentsAndNotThePartner() {
		// Trump is 3 ("e"); seat 1 led, so seat 2 answers an opponent and seat 3 answers its
		// partner.
		Basa led10o = trick(3, 1, "10o");
		Ma_jugador oros = hand("2o", "12o", "4e"), voidOros = hand("2c", "4e");
		assertTrue(legal(trick(3, 1), oros, "4e", 2, 1)); // the lead is free
		// opponent winning: follow suit and beat
		assertTrue(legal(led10o, oros, "12o", 2, 1));
		assertFalse(legal(led10o, oros, "2o", 2, 1));
		assertFalse(legal(led10o, oros, "4e", 2, 1));
		// opponent winning, void: trump
		assertTrue(legal(led10o, voidOros, "4e", 2, 1));
		assertFalse(legal(led10o, voidOros, "2c", 2, 1));
		// partner winning: follow suit, no duty to beat or to trump
		assertTrue(legal(led10o, oros, "2o", 3, 1));
		assertFalse(legal(led10o, oros, "4e", 3, 1));
		assertTrue(legal(led10o, voidOros, "2c", 3, 1));
		// opponent trumped: over-trump when void; any card of the led suit otherwise
		Basa trumped = trick(3, 1, "10o", "4e");
		Ma_jugador trumps = hand("3c", "2e", "7e");
		assertTrue(legal(trumped, trumps, "7e", 3, 1));
		assertFalse(legal(trumped, trumps, "2e", 3, 1));
		assertFalse(legal(trumped, trumps, "3c", 3, 1));
		assertTrue(legal(trumped, hand("2o", "12o"), "2o", 3, 1));
		// variant 2: where no beat is owed, the lowest of the suit (partner winning: below figures only)
		Basa led9o = trick(3, 1, "9o");
		Ma_jugador low = hand("3o", "7o", "12o");
		assertTrue(legal(led9o, low, "7o", 2, 1));
		assertTrue(legal(led9o, low, "3o", 2, 2));
		assertFalse(legal(led9o, low, "7o", 2, 2));
		assertFalse(legal(led9o, low, "12o", 2, 2));
		assertTrue(legal(led9o, low, "12o", 3, 2));
		assertFalse(legal(led9o, low, "7o", 3, 2));
	}

	/**
	 * Trump 3: 2e, the only trump, wins, and it was played by seat 4. Trump 2: 9c wins. Trump 5:
	 * no trump, so 9o beats 1o in the led suit.
	 */
	@Test
	public void highestTrumpElseHighestOfTheLedSuitWinsTheTrick() {
		String[] cards = {"1o", "9o", "2e", "9c"};
		Basa espases = trick(3, 2, cards);
		assertEquals(2, espases.index_carta_guanyadora);
		assertEquals(4, espases.id_jugador[espases.index_carta_guanyadora]);
		assertEquals(14, espases.getNumTantosBasa());
		assertEquals(3, trick(2, 2, cards).index_carta_guanyadora);
		assertEquals(1, trick(5, 2, cards).index_carta_guanyadora); // butifarra: no trump
	}

	@Test
	public void handsScoreAbove36TimesTheirMultiplier() {
		Partida partida = new Partida(1);
		// The trailing numbers are team A's points. Row three: B has 41, (41−36)×4 = 20. Row four:
		// A has 37, 1×8 = 8, so 36+8 = 44. Row five: B has 37, butifarra ×2 gives 22. Row six: A
		// has 41, 5×2 = 10, so 54.
		assertArrayEquals(new int[] {36, 0}, score(partida, scored(1, "")));  // all 72 points
		assertArrayEquals(new int[] {36, 0}, score(partida, scored(5, "C", 0, 1, 2, 3, 4, 5))); // 36: none
		assertArrayEquals(new int[] {36, 20}, score(partida, scored(2, "R", 0, 1, 2, 3, 4, 5, 6))); // 31
		assertArrayEquals(new int[] {44, 20}, score(partida, scored(3, "S", 0, 2, 3, 4, 5))); // 37
		assertArrayEquals(new int[] {44, 22}, score(partida, scored(5, "", 0, 1, 2, 3, 4, 5, 7))); // 35
		assertArrayEquals(new int[] {54, 22}, score(partida, scored(4, "C", 1, 2, 3, 4, 5))); // 41
		assertEquals(" 2 BC     0 -  36        0 -   0", partida.resumPartida().split("\n")[1]);
	}

	@Test
	public void matchEndsAboveAHundredNotAtAHundred() {
		Partida partida = new Partida(1);
		score(partida, scored(1, ""));
		score(partida, scored(1, ""));
		// 36+36+28 = 100, which does not end the match; 37 more adds 1, and 101 does.
		assertArrayEquals(new int[] {100, 0}, score(partida, scored(1, "", 0, 1, 4, 7))); // 64
		assertFalse(partida.esPartidaAcabada());
		score(partida, scored(1, "", 0, 2, 3, 4, 5)); // 37
		assertTrue(partida.esPartidaAcabada());
	}

	@Test
	public void santVicensIsAskedOfThePartnerOfWhoeverDoubled() {
		ArrayList<Integer> asked = new ArrayList<>();
		PlayerAgent[] seats = new PlayerAgent[5];
		for (int s = 1; s <= 4; s++) {
			int seat = s;
			seats[s] = (PlayerAgent) Proxy.newProxyInstance(PlayerAgent.class.getClassLoader(),
					new Class<?>[] {PlayerAgent.class}, (proxy, method, args) -> {
						if (!method.getName().equals("wantsSantvicen"))
							return null;
						asked.add(seat);
						return seat != 1;
					});
		}
		// partners at the table, as online: seat 1 or 3 doubled a trump that 2 or 4 made
		Ma ma = new Ma(1, seats[1], seats[2], seats[3], seats[4], true);
		// Only seat 3, the partner of seat 1, is asked; it accepts and its seat comes back. In the
		// second call seat 1 declines and 0 comes back.
		assertEquals(3, ma.decideSantvicen(2, 1));
		assertEquals(Arrays.asList(3), asked);
		asked.clear();
		assertEquals(0, ma.decideSantvicen(4, 3));
		assertEquals(Arrays.asList(1), asked);
	}

	/**
	 * A finished hand recorded the way the online match records one: the unshuffled deck in
	 * tricks of four (worth 5, 1 and 12 points per suit), team 2+4 winning the tricks listed.
	 */
	private static Ma scored(int trump, String doubling, int... tricksOfB) {
		Ma ma = new Ma(1, new Huma(3, 0, 0));
		ma.setState(trump, 1, false, 1);
		// Any doubling marks the hand decided; R and S add recontra, and S adds Sant Vicenç.
		ma.setDecided(!doubling.isEmpty());
		ma.setReContra(doubling.equals("R") || doubling.equals("S"));
		ma.setSantvicen(doubling.equals("S"));
		for (int t = 0; t < 12; t++) {
			ma.startTrick(true);
			// binarySearch needs tricksOfB in ascending order, as every caller passes it. The two
			// seat orders swap seats 1↔2 and 4↔3, so every card lands with the other team and the
			// trick's winner changes side.
			int[] seats = Arrays.binarySearch(tricksOfB, t) >= 0 ? new int[] {2, 1, 3, 4} : new int[] {1, 2, 4, 3};
			for (int i = 0; i < 4; i++)
				((Basa) ma.tricks.get(t)).afegeixCartaBasa((Carta) ma.getDeck().get(4 * t + i), seats[i]);
			// Cards go into the trick directly, so the trick count is advanced here.
			ma.numTricks++;
		}
		return ma;
	}

	/** Adds a finished hand to the match, scores it and returns the totals {A, B}. */
	@SuppressWarnings("unchecked")
	private static int[] score(Partida partida, Ma ma) {
		try {
			// rondes is private, so reflection appends the hand. passaRonda and resumPartida then
			// run in the same order as in the match test before the totals are read.
			Field rondes = Partida.class.getDeclaredField("rondes");
			rondes.setAccessible(true);
			((ArrayList) rondes.get(partida)).add(ma);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		partida.passaRonda();
		partida.resumPartida();
		return new int[] {Partida.puntsEquipA, Partida.puntsEquipB};
	}

	private static boolean legal(Basa basa, Ma_jugador ma, String carta, int seat, int variant) {
		return Arbitre.esJugadaValida(basa, ma, card(carta), seat, basa.trumfo, variant);
	}

	private static Basa trick(int trump, int firstSeat, String... cards) {
		// Seats follow getJugadorDreta2 from firstSeat.
		Basa basa = new Basa(0, trump);
		for (String nom : cards) {
			basa.afegeixCartaBasa(card(nom), firstSeat);
			firstSeat = Arbitre.getJugadorDreta2(firstSeat);
		}
		return basa;
	}

	private static Ma_jugador hand(String... cards) {
		Ma_jugador ma = new Ma_jugador();
		for (String nom : cards)
			ma.afegeixCarta(card(nom));
		return ma;
	}

	private static Carta card(String nom) {
		// The suit is the last letter's place in "oceb" plus one, and the number is the rest; e.g.
		// "12o" is suit 1, number 12.
		return new Carta("oceb".indexOf(nom.charAt(nom.length() - 1)) + 1,
				Integer.parseInt(nom.substring(0, nom.length() - 1)));
	}
}
