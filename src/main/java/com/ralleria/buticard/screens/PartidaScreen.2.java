/*
 * Drives the 3D card table for a game of four seats, with a deck stacked in the centre, fanned
 * hands, small slates per seat and a row of buttons. layoutDeck piles the undealt cards, and
 * dealCardToPlayer then pops them from the top of that pile into hands. placeCardsRow and
 * lowerStackedCards move the cards in hands. setMiniPissarraColor and refreshMiniPissarres show
 * per-seat codes on the slates, and updateButtons and updateStats copy game state into the buttons
 * and the statistics. All methods share the PartidaScreenDades in data and look up 3D instances
 * through the two name-keyed maps.
 */
package com.ralleria.buticard.screens;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticore.Carta;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.dialog.GameConfig;
import ui.ButtonImage;
import fx.Effects;
import base.BaseScreen;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * The raw collections from data are cast to typed lists and instances throughout, so unchecked
 * warnings are silenced for the whole class.
 */
@SuppressWarnings("unchecked")
public class PartidaScreen extends BaseScreen implements InputProcessor {

	private ModelBatch modelBatch;

	/**
	 * cardInstances maps a card name (Carta.getNom) to its ButiModelInstance; namedInstances maps
	 * keys such as "minipissarra1" or "pissarra4" to table props. Every lookup casts without a
	 * null check, so a missing key fails at first use.
	 */
	public HashMap cardInstances = new HashMap(), namedInstances = new HashMap();
	public PartidaScreenDades data;

	/**
	 * These attributes are the textures that refreshMiniPissarres picks by message code, from 1 to
	 * 12.
	 */
	private TextureAttribute backTextureAttr, cardTexAttrF, cardTexAttrG, cardTexAttrH, bastoAttribute, attrTrumfoBot, attrTrumfoBotDelega, ambientTexture, attrSantvicensBot, attrContrada, attrRecontrada, attrCarta;
	private TextureRegion tableRegion;
	private String alternateText;

	private ButtonImage cardSlot12, cardSlot13, cardSlot14, buttonActorA, buttonActorB, buttonActorZ, buttonActorY,
									buttonActorX, buttonActorW, buttonActorT, buttonActorS, buttonActorR, bastoButton, butiButton;

	private StatsDades stats;

	/**
	 * Seat 0 is ignored; seats 1 to 4 use index qui-1 in the per-seat arrays. The code is stored
	 * in getScores so that refreshMiniPissarres can later reapply the same texture from it.
	 */
	private void setMiniPissarraColor(int qui, TextureAttribute attr, int missatge) {
		if (qui != 0) {
			ButiModelInstance mi = (ButiModelInstance) namedInstances.get("minipissarra" + qui);
			for (int i = 0; i < mi.materials.size; i++)
				if (mi.materials.get(i).id.contains("default"))
					mi.materials.get(i).set(attr);
			// Lifts the slate 6 units on Z from its current position, keeping its rotation.
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY(),
				mi.dataHolder.getZ() + 6.0f,
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.miniPissarraDuration
			);
			data.setDealer(true);
			data.getCardsFaceDown()[ qui - 1 ] = true;
			data.getScores()[ qui - 1 ] = missatge;
		}
	}

	/**
	 * Moves every card in hand list 2 down 25 units on Z, taking 1.5 times the normal lower
	 * duration.
	 */
	private void lowerStackedCards() {
		ButiModelInstance bmi;
		for (ListIterator li = ((ArrayList) data.getHand().get(2)).listIterator(); li.hasNext();) {
			bmi = (ButiModelInstance) cardInstances.get(li.next());
			bmi.setTarget(
				bmi.dataHolder.getX(),
				bmi.dataHolder.getY(),
				bmi.dataHolder.getZ() - 25.0f,
				bmi.dataHolder.getRotX(),
				bmi.dataHolder.getRotY(),
				bmi.dataHolder.getRotZ(),
				1.5f * GameConfig.lowerDuration
			);
		}
	}

	/**
	 * Must run before any dealCardToPlayer call, since dealing pops from getBidHistory.
	 */
	private void layoutDeck() {
		// afegim les cartes a les piles del repartidor encara no repartides
		for (Carta carta : (ArrayList<Carta>) data.getPartida().getUndealtCards())
			data.getBidHistory().add(carta);

		// apilem les cartes al centre de la taula, cap per avall
		{
			ButiModelInstance bmi;
			// Each card sits 0.25 above the previous one, so the third card is at 20.5. The last
			// card appended is the highest, and it is the one dealCardToPlayer takes first.
			float altura = 20.0f;
			for (Carta carta : (ArrayList<Carta>) data.getBidHistory()) {
				bmi = (ButiModelInstance) cardInstances.get(carta.getNom());
				bmi.dataHolder.setX(0.0f);
				bmi.dataHolder.setY(altura);
				bmi.dataHolder.setZ(0.0f);
				bmi.dataHolder.setRotX(-90.0f);
				bmi.dataHolder.setRotY(0.0f);
				bmi.dataHolder.setRotZ(-90.0f);
				// The dataHolder fields are written directly, and update() applies them at once
				// without animating.
				bmi.update();
				altura += 0.25;
			}
		}
	}

	/**
	 * Lays out seat qui's hand as a fan. Row tamany-1 of each offset table is chosen by hand size
	 * and column i by position in the hand, so a hand of 3 uses row 2, columns 0 to 2. An empty
	 * hand skips the loop and never indexes row -1.
	 */
	private void placeCardsRow(int qui) {
		ButiModelInstance bmi;
		int tamany = ((ArrayList) data.getHand().get(qui)).size();
		ListIterator li = ((ArrayList) data.getHand().get(qui)).listIterator();
		for (int i = 0; li.hasNext(); i++) {
			bmi = (ButiModelInstance) cardInstances.get(li.next());
			switch (qui) {
			// Seat 3 mirrors seat 1: X is negated and Z is taken from A instead of -A, with the
			// base rotation at -270.
			case 3:
				bmi.setTarget(
					-fanOffsetsB[tamany - 1][i] * 1.5f,
					bmi.dataHolder.getY(),
					fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					-270.0f + fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Seat 1 swaps the axes of seat 0, with X from table B scaled by 1.5 and Z from minus
			// table A, rotated a quarter turn.
			case 1:
				bmi.setTarget(
					fanOffsetsB[tamany - 1][i] * 1.5f,
					bmi.dataHolder.getY(),
					-fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					-90.0f + fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Seat 2 uses its own tables E, F and G, with Z shifted 10 units towards the centre.
			case 2:
				bmi.setTarget(
					fanOffsetsE[tamany - 1][i],
					bmi.dataHolder.getY(),
					fanOffsetsF[tamany - 1][i] + -10.0f,
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					fanOffsetsG[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			case 0:
				bmi.setTarget(
					fanOffsetsA[tamany - 1][i],
					bmi.dataHolder.getY(),
					fanOffsetsB[tamany - 1][i],
					bmi.dataHolder.getRotX(),
					bmi.dataHolder.getRotY(),
					fanOffsetsC[tamany - 1][i],
					GameConfig.layoutDuration
				);
				break;
			// Any seat outside 0 to 3 logs the value and shuts the application down.
			default:
				Gdx.app.error("recolocar_cartes", "index inv\u00e0lid : " + qui);
				Gdx.app.exit();
				break;
			}
		}
	}

	private void refreshMiniPissarres() {
		ButiModelInstance mi;
		// Only slates 1, 2 and 4 are visited. When qui reaches 3 it is bumped to 4 inside the
		// body, and the loop increment then ends the loop at 5.
		for (int qui = 1; qui <= 4; qui++) {
			// la minipissarra 3 no es refresca
			if (qui == 3)
				qui++;
			mi = (ButiModelInstance) namedInstances.get("minipissarra" + qui);
			for (int i = 0; i < mi.materials.size; i++)
				if (data.getCardsFaceDown()[qui - 1] && mi.materials.get(i).id.contains("default"))
					switch (data.getScores()[qui - 1]) {
					case 1:
						mi.materials.get(i).set(cardTexAttrF);
						break;
					case 2:
						mi.materials.get(i).set(cardTexAttrG);
						break;
					case 3:
						mi.materials.get(i).set(cardTexAttrH);
						break;
					case 4:
						mi.materials.get(i).set(bastoAttribute);
						break;
					case 5:
						mi.materials.get(i).set(backTextureAttr);
						break;
					case 6:
						mi.materials.get(i).set(attrTrumfoBot);
						break;
					case 7:
						mi.materials.get(i).set(attrTrumfoBotDelega);
						break;
					case 8:
						mi.materials.get(i).set(ambientTexture);
						break;
					case 9:
						mi.materials.get(i).set(attrContrada);
						break;
					case 10:
						mi.materials.get(i).set(attrRecontrada);
						break;
					case 11:
						mi.materials.get(i).set(attrSantvicensBot);
						break;
					case 12:
						mi.materials.get(i).set(attrCarta);
						break;
					default:
						Gdx.app.error(
							"refrescaMiniPissarres",
							"dades.getMiniPissarraCodiMissatge()[qui-1] inv\u00e0lid : " + data.getScores()[qui - 1]
						);
						Gdx.app.exit();
						break;
					}
		}
	}

	/* 
	 * Aquesta funció pren l'última carta de la pila del
	 * repartidor, l'afegeix a la mà del jugador que toca
	 * i n'anima el moviment fins a la seva posició a taula.
	 */
	private void dealCardToPlayer(float offset, float posX, float posZ, float angleY) {
		ButiModelInstance mi;

		// grab the card's name
		String d = ((Carta) data.getBidHistory().get(data.getBidHistory().size() - 1)).getNom();

		// remove it from the pile
		data.getBidHistory().remove(data.getBidHistory().size() - 1);

		// add it to the hand of the player being dealt to
		((ArrayList) data.getHand().get(data.getBidIndex() - 1)).add(d);

		// look up the card's 3D instance
		mi = (ButiModelInstance) cardInstances.get(d);

		// start the animation towards the targets
		switch (data.getBidIndex()) {
		// Two targets are issued per seat: first a lift of 10 units with a sideways shift of 1.5
		// times offset, then the final spot on the table edge, rotated -90 on X to lie flat. The Y
		// of the final spot comes from getTrickScores for that seat.
		case 1:
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ() - (offset * 1.5f),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			// Seat 1 sits at Z -75 and seat 3 at Z +75, each spread along X by offset. Seats 2 and
			// 4 sit at X -100 and +100, spread along Z, with each seat's angle stepped by another
			// -90.
			mi.setTarget(
				posX + offset + 0.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + -75.0f,
				-90.0f,
				0.0f,
				angleY + 0.0f,
				GameConfig.dealDuration
			);
			break;
		case 2:
			mi.setTarget(
				mi.dataHolder.getX() - (offset * 1.5f),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ(),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + -100.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + offset + 0.0f,
				-90.0f,
				0.0f,
				angleY + -90.0f,
				GameConfig.dealDuration
			);
			break;
		case 3:
			mi.setTarget(
				mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ() + (offset * 1.5f),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + offset + 0.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + 75.0f,
				-90.0f,
				0.0f,
				angleY + -180.0f,
				GameConfig.dealDuration
			);
			break;
		case 4:
			mi.setTarget(
				(offset * 1.5f) + mi.dataHolder.getX(),
				mi.dataHolder.getY() + 10.0f,
				mi.dataHolder.getZ(),
				mi.dataHolder.getRotX(),
				mi.dataHolder.getRotY(),
				mi.dataHolder.getRotZ(),
				GameConfig.dealDuration
			);
			mi.setTarget(
				posX + 100.0f,
				data.getTrickScores()[data.getBidIndex() - 1],
				posZ + offset + 0.0f,
				-90.0f,
				0.0f,
				angleY + -270.0f,
				GameConfig.dealDuration
			);
			break;
		default:
			Gdx.app.error("reparteix_prepara_carta", "reparteix_j inv\u00e0lid : " + data.getBidIndex());
			Gdx.app.exit();
			break;
		}
	}

	/*
	 * Aplica als botons la visibilitat i el touchable
	 * guardats a les dades de la partida.
	 */
	private void updateButtons() {
		// Index i of both arrays drives one button, in the fixed order shown, so both arrays need
		// at least 13 entries.
		final boolean[] nowVisible = data.getSelectedCards();
		final Touchable[] touchables = data.getCardActors();
		buttonActorR.setVisible(nowVisible[0]);
		buttonActorR.setTouchable(touchables[0]);
		buttonActorS.setVisible(nowVisible[1]);
		buttonActorS.setTouchable(touchables[1]);
		buttonActorT.setVisible(nowVisible[2]);
		buttonActorT.setTouchable(touchables[2]);
		bastoButton.setVisible(nowVisible[3]);
		bastoButton.setTouchable(touchables[3]);
		butiButton.setVisible(nowVisible[4]);
		butiButton.setTouchable(touchables[4]);
		buttonActorW.setVisible(nowVisible[5]);
		buttonActorW.setTouchable(touchables[5]);
		buttonActorX.setVisible(nowVisible[6]);
		buttonActorX.setTouchable(touchables[6]);
		buttonActorY.setVisible(nowVisible[7]);
		buttonActorY.setTouchable(touchables[7]);
		buttonActorZ.setVisible(nowVisible[8]);
		buttonActorZ.setTouchable(touchables[8]);
		buttonActorA.setVisible(nowVisible[9]);
		buttonActorA.setTouchable(touchables[9]);
		buttonActorB.setVisible(nowVisible[10]);
		buttonActorB.setTouchable(touchables[10]);
		cardSlot12.setVisible(nowVisible[11]);
		cardSlot12.setTouchable(touchables[11]);
		cardSlot13.setVisible(nowVisible[12]);
		cardSlot13.setTouchable(touchables[12]);
		// cardSlot13 and cardSlot14 both follow entry 12. When that entry is set, the notebook is
		// refreshed and both slots are animated.
		cardSlot14.setVisible(nowVisible[12]);
		cardSlot14.setTouchable(touchables[12]);
		if (nowVisible[12]) {
			this.refreshNotebook();
			Effects.animate(cardSlot13);
			Effects.animate(cardSlot14);
		}
	}

	private void loadAvatars() {
		// The list is filled and shuffled only when empty, so later calls reuse the same order and
		// each slate keeps its picture.
		if (data.getTrickCards() == null)
			data.setTrickCards(new ArrayList<String>());
		if (data.getTrickCards().size() == 0) {
			data.getTrickCards().add("data/marc/avatar_01_MD.png");
			data.getTrickCards().add("data/marc/avatar_02_ME.png");
			data.getTrickCards().add("data/marc/avatar_03_ME.png");
			data.getTrickCards().add("data/marc/avatar_04_ME.png");
			data.getTrickCards().add("data/marc/avatar_05_MD.png");
			data.getTrickCards().add("data/marc/avatar_06_ME.png");
			Collections.shuffle(data.getTrickCards());
		}
		ButiModelInstance pissarra;
		TextureAttribute attr;
		pissarra = (ButiModelInstance) namedInstances.get("pissarra1");
		// Only the first three shuffled paths are used, on slates 1, 2 and 4. Each texture must
		// already be loaded in the asset manager.
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(0), Texture.class));
		pissarra.materials.get(1).set(attr);
		pissarra = (ButiModelInstance) namedInstances.get("pissarra2");
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(1), Texture.class));
		pissarra.materials.get(1).set(attr);
		pissarra = (ButiModelInstance) namedInstances.get("pissarra4");
		attr = new TextureAttribute(TextureAttribute.Diffuse, getAssetManager().get((String) data.getTrickCards().get(2), Texture.class));
		pissarra.materials.get(1).set(attr);
	}

	/**
	 * A butifarra game counts only towards butifarra totals. Otherwise a delegated game is counted
	 * on its own, and then at most one of sant vicens, recontrada or contrada is counted, in that
	 * order of precedence. For example, a game flagged both contrada and recontrada counts as
	 * recontrada only.
	 */
	private void updateStats() {
		// stats
		if (data.getPartida().isButifarra()) {
			stats.butifarraGames++;
			if (data.getPartida().isGuanyada())
				stats.butifarraWins++;
		} else {
			if (data.getPartida().isDelegada()) {
				stats.delegatedGames++;
				if (data.getPartida().isGuanyada())
					stats.delegatedWins++;
			}
			if (data.getPartida().isContrada() && !data.getPartida().isRecontrada() && !data.getPartida().isSantVicens()) {
				stats.contradaGames++;
				if (data.getPartida().isGuanyada())
					stats.contradaWins++;
			} else if (data.getPartida().isRecontrada() && !data.getPartida().isSantVicens()) {
				stats.recontradaGames++;
				if (data.getPartida().isGuanyada())
					stats.recontradaWins++;
			} else if (data.getPartida().isSantVicens()) {
				stats.santVicensGames++;
				if (data.getPartida().isGuanyada())
					stats.santVicensWins++;
			}
		}
	}

}
