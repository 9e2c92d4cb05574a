/*
 * Chooses cards, the trump suit and yes/no answers for one computer player. Each turn tiraCarta
 * sorts the hand and hands off by seat to sortida, segona, tercera or quarta. Each of these tries
 * a fixed, ordered chain of est_ strategy methods. A strategy runs only if inteligencia reaches
 * its threshold; it then writes scores into valorCartes for the cards it favours and returns true
 * if it marked any. The chain zeroes valorCartes before every attempt, so only the first
 * successful strategy's scores survive, and mesAlta plays the valid card with the highest nonzero
 * score. Memoria, rebuilt in iniciaMa, answers questions about played cards, voids and safe cards,
 * and Arbitre answers legality and trick-winner questions; triaPal picks trump the same way using
 * valorPals.
 */
package com.ralleria.buticore;

import com.badlogic.gdx.Gdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import player.PlayerAgent;
import config.Identificador;

public class BotV2 implements PlayerAgent, Serializable{
  private static final long serialVersionUID = 3129852552075028142L;
  /**
   * The player's hand, replaced in iniciaMa; until then it is null, so every other call needs
   * iniciaMa to have run for the current deal.
   */
  protected Ma_jugador ma;
  /**
   * Knowledge about the current deal, built around ma in iniciaMa; strategies query it, and
   * est_fer_senya and est_sortida_manilla_rei also write into it, so what it holds carries from
   * one trick to the next.
   */
  private Memoria memoria;

  /**
   * Filled in tiraCarta only when Identificador.explicacio is set; netejaExplicacio resets it to
   * an empty string.
   */
  private String explicacio;//per a debug

  /**
   * Key of the last strategy tried; after a successful chain this is the strategy whose scores
   * chose the card, because every successful strategy sets it.
   */
  public String estrategia;//per a debug
  /**
   * Round information passed to tiraCarta; the lead strategies read getTrumpPlayer from it to
   * learn whether our side chose trump, so tiraCarta must store it before sortida runs.
   */
  private Ma inf;

  /**
   * Set in afegeixCarta when a dealt card has suit 3 and number 5, and reported by teCartaSenyal.
   */
  private boolean signalPosada = false;//te la carta senyal

  /**
   * One score per hand position, matching ma after ma.ordena. Adding value×k favours high cards;
   * subtracting value×k makes the cheapest card the least negative; 0 means unscored. Only
   * positions 0 to 11 exist.
   */
  private int []valorCartes = new int [12];//valor de cada carta de la ma
  /**
   * Trump-choice scores: slots 1 to 4 are suits and slot 5 is written only by maxim; polsPal never
   * returns slot 0 from a score.
   */
  private int []valorPals = new int [6];//valor de cada pal per jugar
  /**
   * Counts how often each strategy key fired. A key joins the seat number and the strategy name,
   * as in "3_est_fer_senya"; the map is raw, so its values are cast back to Integer.
   */
  public Map baixesEstrategiaMA = new HashMap();//per a debug

  protected int numero_jugador;

  /**
   * Gate for every strategy: thresholds are 1, 3, 5, 6, 7, 9, 12, and 80 for maxim. Below 1 no
   * strategy fires, and each play chain reaches its error path.
   */
  private int inteligencia;//inteligencia del bot
  /**
   * Passed unchanged to every Arbitre.esJugadaValida call.
   */
  private int modeJoc;


  /**
   * Stores identity and settings only; ma and memoria are left for iniciaMa to create.
   */
  public BotV2(int numero_jugador, int inteligencia, int modeJoc) {
    this.numero_jugador = numero_jugador;
    this.inteligencia = inteligencia;
    this.modeJoc = modeJoc;
  }

  /**
   * Needs intelligence 12 or more, no suit yet stored in memoria.getPalTriat, our side winning and
   * no card of the led suit. It marks each valid low non-trump card that has a safe or winnable
   * companion of the same suit, and it stores the suit of the card it plays through setPalTriat.
   * Scores are negative, so mesAlta takes the cheapest marked card: values 2 and 5 give -24 and
   * -60, and -24 wins.
   */
  private boolean est_fer_senya(Basa basa) {
    // The + operators run left to right, so basa.size() + 1 is added as integers before the string
    // is joined: with two cards on the table the key is "3_est_fer_senya". Every strategy builds
    // its key this way.
    String nom = basa.size() + 1 + "_est_fer_senya";
    if (inteligencia >= 12) {
      // After setPalTriat stores a nonzero suit this test fails, so the strategy fires at most
      // once while memoria keeps that suit.
      if (memoria.getPalTriat() == 0) {//la senya no esta posada
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
          if (ma.comptaPal(basa.getCarta(0).getPal()) == 0) {//no tinc aquest pal
            boolean trobat = false;
            for (int i = 0; i < ma.mida(); i++) {
              if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                if (ma.getCarta(i).getPal() != basa.trumfo && ma.getCarta(i).getValor() < 10) {
                  for (int j = 0; j < ma.mida(); j++) {
                    // A different number in the same suit is a different card. Each qualifying
                    // companion subtracts again, so a card with two companions ends at -24×value.
                    if (ma.getCarta(j).getNum() != ma.getCarta(i).getNum() && ma.getCarta(j).getPal() == ma.getCarta(i).getPal()) {
                      if (memoria.esSegura(ma.getCarta(j), basa.trumfo) || memoria.esGuanyable(ma.getCarta(j), basa.trumfo)) {
                        //te una altra carta del mateix pal que es segura o guanyable
                        this.valorCartes[i] -= ma.getCarta(i).getValor() * 12;
                        trobat = true;
                      }
                    }
                  }
                }
              }
            }
            // Set even when nothing was marked; the key then only records the attempt.
            estrategia = nom;
            if (trobat) {
              memoria.setPalTriat(ma.getCarta(mesAlta(basa)).getPal());
              // Adds one to this key's counter, starting it at 1 the first time; every strategy
              // repeats this bookkeeping just before returning true.
              if (baixesEstrategiaMA.containsKey(estrategia)) {
                int h = (Integer) baixesEstrategiaMA.get(estrategia);
                h++;
                baixesEstrategiaMA.put(estrategia, h);
              } else {
                baixesEstrategiaMA.put(estrategia, 1);
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * In a round other than trump 5, with our side winning, scores ×12 the 9 of any non-trump suit
   * in which the hand also holds the 1 and the 12. Only 9s are scored, so if two suits qualify the
   * higher getValor wins; on equal scores the earlier position wins.
   */
  private boolean est_fer_senya_viva(Basa basa) {
    String nom = basa.size() + 1 + "_est_fer_senyaviva";
    if (inteligencia >= 12) {
      if (basa.trumfo != 5) {//no hi han punts en aquesta mano
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            boolean senya_viva = false;
            // Probe cards exist only for ma.conte lookups and never enter the hand.
            Carta ca = new Carta(ma.getCarta(i).getPal(), 9);
            Carta ca1 = new Carta(ma.getCarta(i).getPal(), 1);
            Carta ca2 = new Carta(ma.getCarta(i).getPal(), 12);
            // senya_viva needs the 9, the 1 and the 12 of this suit all in hand.
            if (ma.conte(ca) && ma.conte(ca1) && ma.conte(ca2)) {
              senya_viva = true;
            }
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getPal() != basa.trumfo && senya_viva) {
                if (ma.getCarta(i).getNum() == 9) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 12;
                  trobat = true;
                }
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * When our side is winning and the winning card is a 9, scores ×6 the 1 of that same suit,
   * unless that suit is trump.
   */
  private boolean est_manilla_posar_as(Basa basa) {
    String nom = basa.size() + 1 + "_est_manilla_posar_as";
    if (inteligencia >= 6) {
      if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
        // index_carta_guanyadora points at the card currently winning the basa.
        if (basa.getCarta(basa.index_carta_guanyadora).getNum() == 9) {
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getNum() == 1 && ma.getCarta(i).getPal() == basa.getCarta(basa.index_carta_guanyadora).getPal() && ma.getCarta(i).getPal() != basa.trumfo) {
                valorCartes[i] += ma.getCarta(i).getValor() * 6;
                trobat = true;
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * When our side is losing, scores ×3 every valid non-trump figure (getValor 10 or more) that
   * beats the current winner and that memoria calls winnable or safe, so the highest such figure
   * is chosen.
   */
  private boolean est_matar_mes_alta(Basa basa) {
    String nom = basa.size() + 1 + "_est_matar_mes_alta";
    if (inteligencia >= 3) {
      if (Arbitre.esGuanyadorJugador(basa, numero_jugador) == false) {
        // In seats 2 and 3 the strategy gives up completely if the player from getJugadorDreta2 is
        // known void in the led suit.
        if ((basa.size() + 1) == 2 || (basa.size() + 1) == 3) {
          if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal())) {
            return false;
          }
        }
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            if (ma.getCarta(i).getValor() >= 10) {
              if (Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), 0)) {
                if (ma.getCarta(i).getPal() != basa.trumfo) {
                  // A figure that beats the current card still stays unscored unless memoria calls
                  // it winnable or safe.
                  if ((memoria.esGuanyable(ma.getCarta(i), basa.trumfo) || memoria.esSegura(ma.getCarta(i), basa.trumfo))) {
                    valorCartes[i] += ma.getCarta(i).getValor() * 3;
                    trobat = true;
                  }
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same losing-side test as est_matar_mes_alta, but for valid low non-trump cards. It makes no
   * memoria check and never gives up for a void right-hand player. The highest low card that beats
   * the winner gets the top score.
   */
  private boolean est_matar_mes_alta_no_figura(Basa basa) {
    String nom = basa.size() + 1 + "_est_matar_mes_alta_no_figura";
    if (inteligencia >= 3) {
      if (Arbitre.esGuanyadorJugador(basa, numero_jugador) == false) {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            if (ma.getCarta(i).getValor() < 10) {
              if (Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), 0)) {
                if (ma.getCarta(i).getPal() != basa.trumfo) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 3;
                  trobat = true;
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * When our side is already winning a lead that is not trump and not suit 5, scores ×3 a winnable
   * or safe figure of the led suit that beats the winner. It does so only if the hand also holds
   * the card Carta.cartaInferior returns for that figure. In seat 3 it gives up if the right-hand
   * player is known void in the led suit.
   */
  private boolean est_matar_mes_alta_va_del_company(Basa basa) {
    String nom = basa.size() + 1 + "_est_matar_mes_alta_va_del_company";
    if (inteligencia >= 3) {
      if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
        if ((basa.size() + 1) == 3) {
          if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal())) {
            return false;
          }
        }
        if (basa.getCarta(0).getPal() == basa.trumfo) {//la sortida es trumfo
          return false;
        }
        if (basa.getCarta(0).getPal() == 5) {
          return false;
        }
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            if (ma.getCarta(i).getValor() >= 10) {
              if ((memoria.esGuanyable(ma.getCarta(i), basa.trumfo) || memoria.esSegura(ma.getCarta(i), basa.trumfo))) {
                if (ma.getCarta(i).getPal() == basa.getCarta(0).getPal()) {//tiro del mateix pal que comencem
                  if (Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
                    if (ma.getCarta(i).getPal() != basa.trumfo) {
                      Carta c = Carta.cartaInferior(ma.getCarta(i));
                      // A null result means there is no lower card to check, and the figure is
                      // left unscored.
                      if (c != null) {
                        if (ma.conte(c)) {
                          valorCartes[i] += ma.getCarta(i).getValor() * 3;
                          trobat = true;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * When we are losing to a non-trump card and can follow its suit, it first checks that no valid
   * non-trump card is worth more than the winner. If so, every valid non-trump card scores -value
   * and mesAlta plays the cheapest: with a winner worth 12 and valid cards worth 3 and 7, the
   * scores are -3 and -7 and the 3 goes.
   */
  private boolean est_mes_petita(Basa basa) {
    String nom = basa.size() + 1 + "_est_mes_petita";
    if (inteligencia >= 1) {
      if (Arbitre.esGuanyadorJugador(basa, numero_jugador) == false) {
        if (ma.comptaPal(basa.getCarta(basa.index_carta_guanyadora).getPal()) != 0) {//te el pal per matar
          if (basa.getCarta(basa.index_carta_guanyadora).getPal() != basa.trumfo) {//no fem trumfo
            boolean t = true;
            for (int i = 0; i < ma.mida(); i++) {
              if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                if (ma.getCarta(i).getPal() != basa.trumfo) {
                  if (ma.getCarta(i).getValor() > basa.getCarta(basa.index_carta_guanyadora).getValor()) {
                    t = false;
                  }
                }
              }
            }
            // t stays true only if no valid non-trump card outvalues the winning card.
            if (t) {
              boolean trobat = false;
              for (int i = 0; i < ma.mida(); i++) {
                if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                  if (ma.getCarta(i).getPal() != basa.trumfo) {
                    // Negative scores make mesAlta pick the card that costs least.
                    valorCartes[i] -= ma.getCarta(i).getValor();
                    trobat = true;
                  }
                }
              }
              estrategia = nom;
              if (trobat) {
                if (baixesEstrategiaMA.containsKey(estrategia)) {
                  int h = (Integer) baixesEstrategiaMA.get(estrategia);
                  h++;
                  baixesEstrategiaMA.put(estrategia, h);
                } else {
                  baixesEstrategiaMA.put(estrategia, 1);
                }
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Lead for a non-trump, non-discardable suit where the hand lacks the 9 and the 9 is still
   * unplayed. It scores the 10 or 11 of that suit when the hand also holds its 1 or 12 and at
   * least two cards other than 9, 1 and 12. Scores are -9×value, so of a marked 10 and 11 the one
   * with lower getValor leads.
   */
  private boolean est_sortida_animal(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_animal";
    if (inteligencia >= 9) {
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (memoria.esDescartable(numero_jugador, basa.trumfo, ma.getCarta(i).getPal()) == false) {
              Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
              // Together with the next test, this means the suit's 9 is neither in our hand nor
              // seen yet.
              if (!ma.conte(c9)) {
                if (memoria.jaJugada(c9) == false) {
                  if (ma.getCarta(i).getNum() == 10 || ma.getCarta(i).getNum() == 11) {
                    Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
                    Carta c12 = new Carta(ma.getCarta(i).getPal(), 12);
                    if (ma.conte(c1) || ma.conte(c12)) {
                      //i ara mirem si tenim almenys dues cartes petites del pal
                      if (hiHaDosCartesPetites(ma.getCarta(i).getPal())) {
                        valorCartes[i] -= ma.getCarta(i).getValor() * 9;
                        trobat = true;
                      }
                    }
                  }
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * In any suit where memoria.hiHaReiSota holds, the 9 is already played and the 1 is neither
   * played nor in hand, scores every card of that suit ×9. The highest card of the best such suit
   * then leads.
   */
  private boolean est_sortida_animal_continuacio(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_animal_continuacio";
    if (inteligencia >= 9) {
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (memoria.hiHaReiSota(ma.getCarta(i).getPal())) {
            Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
            Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
            if (memoria.jaJugada(c9) == true) {
              if (memoria.jaJugada(c1) == false && ma.conte(c1) == false) {
                // Figures and low cards of the suit are scored alike; no trump or validity filter
                // applies here, though mesAlta still checks validity.
                valorCartes[i] += ma.getCarta(i).getValor() * 9;
                trobat = true;
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Leads a trump figure only in a round other than trump 5, only when our side chose trump and
   * only when at least one opponent is not known void in trump. arrastrar holds in three cases.
   * First, we have a 9 of some other suit and a 1 of some other suit, either in hand or reported
   * by memoria.jugadorTe. Second, an opponent still holds trump while void in a suit where we have
   * its 9, 1, 12 or 11. Third, an earlier trump lead by our partner drew the trump 9 as its third
   * card.
   */
  private boolean est_sortida_arrastrar_figures(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_arrastrar_figures";
    if (inteligencia >= 7) {
      if (basa.trumfo != 5) {//no es sense punts
        if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false || memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false) {//no els conec dos
          if (inf.getTrumpPlayer() == numero_jugador || Arbitre.getCompany2(inf.getTrumpPlayer()) == numero_jugador) {//hem triat trumfo nosaltres
            // Fixed probe cards numbered 9, 1, 12 and 11 of suits 1 to 4, used only for
            // containment checks.
            Carta old9 = new Carta(1, 9);
            Carta old = new Carta(1, 1);
            Carta olr = new Carta(1, 12);
            Carta olc = new Carta(1, 11);
            Carta co9 = new Carta(2, 9);
            Carta co = new Carta(2, 1);
            Carta cor = new Carta(2, 12);
            Carta coc = new Carta(2, 11);
            Carta es9 = new Carta(3, 9);
            Carta es = new Carta(3, 1);
            Carta esr = new Carta(3, 12);
            Carta esc = new Carta(3, 11);
            Carta ba9 = new Carta(4, 9);
            Carta ba = new Carta(4, 1);
            Carta bar = new Carta(4, 12);
            Carta bac = new Carta(4, 11);
            boolean arrastrar;
            // For trump 1 the 9 and the 1 may come from different non-trump suits; the next three
            // branches repeat the test for trumps 2, 3 and 4, always leaving out the trump suit.
            if (basa.trumfo == 1 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo oros
              arrastrar = true;
            } else if (basa.trumfo == 2 && (ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo copes
              arrastrar = true;
            } else if (basa.trumfo == 3 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo espases
              arrastrar = true;
            } else if (basa.trumfo == 4 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false))) {//trumfo bastos
              arrastrar = true;
            //un contrari te trumfo i pot fallar un pal del que tinc figures
            } else if (basa.trumfo != 1 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 1) == true
              && (ma.conte(old9) || ma.conte(old) || ma.conte(olr) || ma.conte(olc))) {
              // Each of these eight branches pairs one opponent (right, then left) with one
              // non-trump suit. It fires when that opponent is not known void in trump, is known
              // void in that suit, and we hold that suit's 9, 1, 12 or 11.
              arrastrar = true;
            } else if (basa.trumfo != 2 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 2) == true
              && (ma.conte(co9) || ma.conte(co) || ma.conte(cor) || ma.conte(coc))) {
              arrastrar = true;
            } else if (basa.trumfo != 3 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 3) == true
              && (ma.conte(es9) || ma.conte(es) || ma.conte(esr) || ma.conte(esc))) {
              arrastrar = true;
            } else if (basa.trumfo != 4 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 4) == true
              && (ma.conte(ba9) || ma.conte(ba) || ma.conte(bar) || ma.conte(bac))) {
              arrastrar = true;
            } else if (basa.trumfo != 1 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 1) == true
              && (ma.conte(old9) || ma.conte(old) || ma.conte(olr) || ma.conte(olc))) {
              arrastrar = true;
            } else if (basa.trumfo != 2 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 2) == true
              && (ma.conte(co9) || ma.conte(co) || ma.conte(cor) || ma.conte(coc))) {
              arrastrar = true;
            } else if (basa.trumfo != 3 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 3) == true
              && (ma.conte(es9) || ma.conte(es) || ma.conte(esr) || ma.conte(esc))) {
              arrastrar = true;
            } else if (basa.trumfo != 4 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 4) == true
              && (ma.conte(ba9) || ma.conte(ba) || ma.conte(bar) || ma.conte(bac))) {
              arrastrar = true;
            } else {
              // Fallback: scans every finished basa in memoria for one where our partner led trump
              // and the card at index 2 was the trump 9.
              boolean jugat = false;
              for (int k = 0; k < memoria.getBazes().size(); k++) {
                if (((Basa) memoria.getBazes().get(k)).getCarta(0).getPal() == basa.trumfo) {//la basa va sortir de trumfo
                  if (((Basa) memoria.getBazes().get(k)).id_jugador[0] == Arbitre.getCompany2(numero_jugador)) {//i l'ha tirat el company
                    if (((Basa) memoria.getBazes().get(k)).getCarta(2).getPal() == basa.trumfo && ((Basa) memoria.getBazes().get(k)).getCarta(2).getNum() == 9) {//la tercera carta es la manilla de trumfo
                      jugat = true;//podem fer trumfos figures
                    }
                  }
                }
              }
              // Without such a basa arrastrar is false and the method returns false.
              arrastrar = jugat;
            }
            if (arrastrar) {
              boolean trobat = false;
              for (int i = 0; i < ma.mida(); i++) {
                // Only trump figures that memoria still calls winnable score ×7; if none do, the
                // method returns false and sortida moves on to est_sortida_arrastrar_no_figures.
                if (ma.getCarta(i).getPal() == basa.trumfo && ma.getCarta(i).getValor() >= 10) {
                  if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo)) {
                    valorCartes[i] += ma.getCarta(i).getValor() * 7;
                    trobat = true;
                  }
                }
              }
              estrategia = nom;
              if (trobat) {
                if (baixesEstrategiaMA.containsKey(estrategia)) {
                  int h = (Integer) baixesEstrategiaMA.get(estrategia);
                  h++;
                  baixesEstrategiaMA.put(estrategia, h);
                } else {
                  baixesEstrategiaMA.put(estrategia, 1);
                }
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Uses exactly the same gate and arrastrar test as est_sortida_arrastrar_figures, but scores
   * every low trump ×7 with no memoria check, so the highest low trump leads. In sortida it runs
   * only after the figures version marked nothing.
   */
  private boolean est_sortida_arrastrar_no_figures(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_arrastrar_no_figures";
    if (inteligencia >= 7) {
      if (basa.trumfo != 5) {//no es sense punts
        if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false || memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false) {//no els conec dos
          if (inf.getTrumpPlayer() == numero_jugador || Arbitre.getCompany2(inf.getTrumpPlayer()) == numero_jugador) {//hem triat trumfo nosaltres
            Carta old9 = new Carta(1, 9);
            Carta old = new Carta(1, 1);
            Carta olr = new Carta(1, 12);
            Carta olc = new Carta(1, 11);
            Carta co9 = new Carta(2, 9);
            Carta co = new Carta(2, 1);
            Carta cor = new Carta(2, 12);
            Carta coc = new Carta(2, 11);
            Carta es9 = new Carta(3, 9);
            Carta es = new Carta(3, 1);
            Carta esr = new Carta(3, 12);
            Carta esc = new Carta(3, 11);
            Carta ba9 = new Carta(4, 9);
            Carta ba = new Carta(4, 1);
            Carta bar = new Carta(4, 12);
            Carta bac = new Carta(4, 11);
            boolean arrastrar;
            if (basa.trumfo == 1 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo oros
              arrastrar = true;
            } else if (basa.trumfo == 2 && (ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo copes
              arrastrar = true;
            } else if (basa.trumfo == 3 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false) || ma.conte(ba9) || memoria.jugadorTe(numero_jugador, ba9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false) || ma.conte(ba) || memoria.jugadorTe(numero_jugador, ba, false))) {//trumfo espases
              arrastrar = true;
            } else if (basa.trumfo == 4 && (ma.conte(co9) || memoria.jugadorTe(numero_jugador, co9, false) || ma.conte(es9) || memoria.jugadorTe(numero_jugador, es9, false) || ma.conte(old9) || memoria.jugadorTe(numero_jugador, old9, false)) && (ma.conte(co) || memoria.jugadorTe(numero_jugador, co, false) || ma.conte(es) || memoria.jugadorTe(numero_jugador, es, false) || ma.conte(old) || memoria.jugadorTe(numero_jugador, old, false))) {//trumfo bastos
              arrastrar = true;
            //un contrari te trumfo i pot fallar un pal del que tinc figures
            } else if (basa.trumfo != 1 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 1) == true
              && (ma.conte(old9) || ma.conte(old) || ma.conte(olr) || ma.conte(olc))) {
              arrastrar = true;
            } else if (basa.trumfo != 2 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 2) == true
              && (ma.conte(co9) || ma.conte(co) || ma.conte(cor) || ma.conte(coc))) {
              arrastrar = true;
            } else if (basa.trumfo != 3 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 3) == true
              && (ma.conte(es9) || ma.conte(es) || ma.conte(esr) || ma.conte(esc))) {
              arrastrar = true;
            } else if (basa.trumfo != 4 && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), 4) == true
              && (ma.conte(ba9) || ma.conte(ba) || ma.conte(bar) || ma.conte(bac))) {
              arrastrar = true;
            } else if (basa.trumfo != 1 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 1) == true
              && (ma.conte(old9) || ma.conte(old) || ma.conte(olr) || ma.conte(olc))) {
              arrastrar = true;
            } else if (basa.trumfo != 2 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 2) == true
              && (ma.conte(co9) || ma.conte(co) || ma.conte(cor) || ma.conte(coc))) {
              arrastrar = true;
            } else if (basa.trumfo != 3 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 3) == true
              && (ma.conte(es9) || ma.conte(es) || ma.conte(esr) || ma.conte(esc))) {
              arrastrar = true;
            } else if (basa.trumfo != 4 && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), 4) == true
              && (ma.conte(ba9) || ma.conte(ba) || ma.conte(bar) || ma.conte(bac))) {
              arrastrar = true;
            } else {
              boolean jugat = false;
              for (int k = 0; k < memoria.getBazes().size(); k++) {
                if (((Basa) memoria.getBazes().get(k)).getCarta(0).getPal() == basa.trumfo) {//la basa va sortir de trumfo
                  if (((Basa) memoria.getBazes().get(k)).id_jugador[0] == Arbitre.getCompany2(numero_jugador)) {//i l'ha tirat el company
                    if (((Basa) memoria.getBazes().get(k)).getCarta(2).getPal() == basa.trumfo && ((Basa) memoria.getBazes().get(k)).getCarta(2).getNum() == 9) {//la tercera carta es la manilla de trumfo
                      jugat = true;
                    }
                  }
                }
              }
              arrastrar = jugat;
            }
            if (arrastrar) {
              boolean trobat = false;
              for (int i = 0; i < ma.mida(); i++) {
                // No validity check is made here; mesAlta still filters the scored cards with
                // esJugadaValida.
                if (ma.getCarta(i).getPal() == basa.trumfo && ma.getCarta(i).getValor() < 10) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 7;
                  trobat = true;
                }
              }
              estrategia = nom;
              if (trobat) {
                if (baixesEstrategiaMA.containsKey(estrategia)) {
                  int h = (Integer) baixesEstrategiaMA.get(estrategia);
                  h++;
                  baixesEstrategiaMA.put(estrategia, h);
                } else {
                  baixesEstrategiaMA.put(estrategia, 1);
                }
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Leads a card that memoria calls safe, from a non-trump, non-discardable suit, scored ×9. In a
   * round other than trump 5, a 9 also needs its suit's 1 and 12 each played or in hand; other
   * numbers, and every card in trump-5 rounds, need only the safe test.
   */
  private boolean est_sortida_carta_semiferma(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_carta_semiferma";
    if (inteligencia >= 9) {
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (memoria.esDescartable(numero_jugador, basa.trumfo, ma.getCarta(i).getPal()) == false) {
              if (memoria.esSegura(ma.getCarta(i), basa.trumfo)) {//la carta es segura
                if (basa.trumfo != 5) {
                  if (ma.getCarta(i).getNum() == 9) {
                    Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
                    Carta c12 = new Carta(ma.getCarta(i).getPal(), 12);
                    // A 9 leads only when both the 1 and the 12 of its suit are out of play or in
                    // our own hand.
                    if (memoria.jaJugada(c1) || ma.conte(c1)) {
                      if (memoria.jaJugada(c12) || ma.conte(c12)) {
                        valorCartes[i] += ma.getCarta(i).getValor() * 9;
                        trobat = true;
                      }
                    }
                  } else {
                    valorCartes[i] += ma.getCarta(i).getValor() * 9;
                    trobat = true;
                  }
                } else {
                  valorCartes[i] += ma.getCarta(i).getValor() * 9;
                  trobat = true;
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * First-trick lead: scores low non-trump cards by their plain value in suits where the hand
   * lacks the 9 but holds a 1, 12, 11 or 10, so the highest such low card leads.
   */
  private boolean est_sortida_primera_basa(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_primera_basa";
    if (inteligencia >= 1) {
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (ma.getCarta(i).getValor() < 10) {
              Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
              Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
              Carta c12 = new Carta(ma.getCarta(i).getPal(), 12);
              Carta c11 = new Carta(ma.getCarta(i).getPal(), 11);
              Carta c10 = new Carta(ma.getCarta(i).getPal(), 10);
              if (!ma.conte(c9)) {
                if (ma.conte(c1) || ma.conte(c12) || ma.conte(c11) || ma.conte(c10)) {
                  valorCartes[i] += ma.getCarta(i).getValor();
                  trobat = true;
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * For a non-trump, non-discardable suit, scores -9×value on its 8 or 10. The suit must have two
   * or more cards in hand and no 9 in hand, and hiHaDosCartesSegures must find at least two of its
   * top cards still unseen; the cheapest marked card leads.
   */
  private boolean est_sortida_de_puta(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_de_puta";
    if (inteligencia >= 9) {
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (memoria.esDescartable(numero_jugador, basa.trumfo, ma.getCarta(i).getPal()) == false) {
              if (ma.getCarta(i).getNum() == 8 || ma.getCarta(i).getNum() == 10) {
                // The count includes the candidate card itself.
                if (ma.comptaPal(ma.getCarta(i).getPal()) >= 2) {
                  if (hiHaDosCartesSegures(ma.getCarta(i).getPal())) {

                    Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
                    if (!ma.conte(c9)) {
                      valorCartes[i] -= ma.getCarta(i).getValor() * 9;
                      trobat = true;
                    }
                  }
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only while at least one opponent is not known void in trump, scores ×7 the low non-trump cards
   * of a suit that either opponent is known void in. hiHaDosCartesAdequadesPerFallar must accept
   * the suit, and the highest qualifying low card leads.
   */
  private boolean est_sortida_fer_fallar(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_fer_fallar";
    if (inteligencia >= 7) {
      {
        if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false || memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), basa.trumfo) == false) {
          {
            //fem fallar
            boolean trobat = false;
            for (int i = 0; i < ma.mida(); i++) {
              if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), ma.getCarta(i).getPal()) == true || memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), ma.getCarta(i).getPal()) == true) {//fem fallar
                if (ma.getCarta(i).getPal() != basa.trumfo) {//no fem trumfo
                  if (ma.getCarta(i).getValor() < 10) {//no es una figura
                    if (hiHaDosCartesAdequadesPerFallar(ma.getCarta(i).getPal())) {
                      valorCartes[i] += ma.getCarta(i).getValor() * 7;
                      trobat = true;
                    }
                  }
                }
              }
            }
            estrategia = nom;
            if (trobat) {
              if (baixesEstrategiaMA.containsKey(estrategia)) {
                int h = (Integer) baixesEstrategiaMA.get(estrategia);
                h++;
                baixesEstrategiaMA.put(estrategia, h);
              } else {
                baixesEstrategiaMA.put(estrategia, 1);
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * A two-step plan across tricks, used only when the opponents chose trump. Step one leads the 9
   * of a suit for which memoria.comptaPalInici gives 0, when the hand holds that suit's 12 and
   * memoria.teValor(nom, 0) is false, and it records the suit under nom. Step two, on a later
   * lead, plays that suit's 12 and then clears the record.
   */
  private boolean est_sortida_manilla_rei(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_manilla_rei";
    if (inteligencia >= 5) {
      if (inf.getTrumpPlayer() == numero_jugador || Arbitre.getCompany2(inf.getTrumpPlayer()) == numero_jugador) {//hem triat trumfo nosaltres
        return false;
      } else {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (memoria.esDescartable(numero_jugador, basa.trumfo, ma.getCarta(i).getPal()) == false) {
              if (ma.getCarta(i).getNum() == 9 && memoria.comptaPalInici(ma.getCarta(i).getPal()) == 0) {
                // The record key includes basa.size() + 1, so step two only finds the entry when
                // it reads it with the same table size as when it was written.
                if (!memoria.teValor(nom, 0)) {
                  Carta c12 = new Carta(ma.getCarta(i).getPal(), 12);
                  if (ma.conte(c12)) {
                    valorCartes[i] += ma.getCarta(i).getValor() * 5;
                    memoria.posarValor(nom, ma.getCarta(i).getPal());
                    trobat = true;
                  }
                }
              }
              Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
              // Step two needs the suit's 1 already played, a comptaPalInici count of 1, a stored
              // suit that matches, and memoria.jugadorTe to report our 9 when asked with true.
              if (ma.getCarta(i).getNum() == 12 && memoria.jaJugada(c1) && memoria.comptaPalInici(ma.getCarta(i).getPal()) == 1 && memoria.teValor(nom, ma.getCarta(i).getPal())) {
                Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
                if (memoria.jugadorTe(numero_jugador, c9, true)) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 5;
                  memoria.treureValor(nom);
                  trobat = true;
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Used only when the opponents chose trump. It scores ×5 a non-trump 9 whose suit's 1 is in
   * hand, and ×5 a 1 whose suit's 9 memoria.jugadorTe reports for this player. When both are
   * marked, the one with the higher getValor leads.
   */
  private boolean est_sortida_manilla_as(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_manilla_as";
    if (inteligencia >= 5) {
      if (inf.getTrumpPlayer() == numero_jugador || Arbitre.getCompany2(inf.getTrumpPlayer()) == numero_jugador) {//hem triat trumfo nosaltres
        return false;
      }
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getPal() != basa.trumfo) {
            if (memoria.esDescartable(numero_jugador, basa.trumfo, ma.getCarta(i).getPal()) == false) {
              if (ma.getCarta(i).getNum() == 9) {
                Carta c1 = new Carta(ma.getCarta(i).getPal(), 1);
                if (ma.conte(c1)) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 5;
                  trobat = true;
                }
              }
              if (ma.getCarta(i).getNum() == 1) {
                Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
                if (memoria.jugadorTe(numero_jugador, c9, true)) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 5;
                  trobat = true;
                }
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Fires only when every card in hand is trump, scoring ×9 the valid ones memoria calls winnable,
   * so the strongest of those leads.
   */
  private boolean est_sortida_nomes_trumfo(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_nomes_trumfo";
    if (inteligencia >= 9) {
      {
        // Equal to ma.mida only when every card held is trump.
        if (ma.comptaPal(basa.trumfo) == ma.mida()) {
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getPal() == basa.trumfo && memoria.esGuanyable(ma.getCarta(i), basa.trumfo)) {
                valorCartes[i] += ma.getCarta(i).getValor() * 9;
                trobat = true;
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * When memoria reports a nonzero getPalGuanyat, scores that suit's low cards ×9 so the highest
   * of them leads; the suit's figures are skipped.
   */
  private boolean est_sortida_senya_senyaviva(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_senya_senyaviva";
    if (inteligencia >= 9) {
      if (memoria.getPalGuanyat() != 0) {//tenim palGuanyat
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getValor() < 10) {//no son figures
            if (ma.getCarta(i).getPal() == memoria.getPalGuanyat()) {//es del pal de la senya
              valorCartes[i] += ma.getCarta(i).getValor() * 9;
              trobat = true;
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Fallback that scores exactly one card: the lowest-valued valid non-trump card. It skips low
   * cards of a suit whose 9 is in hand, though the 9 itself stays eligible, and allows figures
   * only when neither opponent is known void in their suit. The chosen card gets +value and every
   * other slot stays zero.
   */
  private boolean defecte(Basa basa) {
    String nom = basa.size() + 1 + "_est_sortida_tirada_defecte";
    if (inteligencia >= 1) {
      {
        //primer calculem la carta mes baixa
        int mes_baix = 1000;
        int ids = -1;//id a mes baix
        for (int i = 0; i < ma.mida(); i++) {
          Carta c9 = new Carta(ma.getCarta(i).getPal(), 9);
          if ((Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc))){
          // The card qualifies when it is its suit's 9, or when the hand lacks that 9.
          if ((ma.getCarta(i).getNum() == c9.getNum() && ma.getCarta(i).getPal() == c9.getPal()) || !ma.conte(c9)) {
            if (ma.getCarta(i).getPal() != basa.trumfo) {
              if (ma.getCarta(i).getValor() < 10 || (ma.getCarta(i).getValor() >= 10 && !memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), ma.getCarta(i).getPal()) && !memoria.esSensePal(Arbitre.getJugadorEsquerra2(numero_jugador), ma.getCarta(i).getPal()))) {//una figura nomes si cap dels dos no es sense aquest pal

                // ids == -1 means no candidate yet, so the first eligible card sets the starting
                // minimum.
                if (ids == -1) {
                  mes_baix = ma.getCarta(i).getValor();
                  ids = i;
                } else {
                  // On equal value the card from the longer suit in hand wins: between equal cards
                  // from a four-card suit and a two-card suit, the four-card suit's card is kept.
                  if (ma.getCarta(i).getValor() < mes_baix || (ma.getCarta(i).getValor() == mes_baix && ma.comptaPal(ma.getCarta(i).getPal()) > ma.comptaPal(ma.getCarta(ids).getPal()))) {
                    mes_baix = ma.getCarta(i).getValor();
                    ids = i;
                  }
                }

              }
            }
          }
        }
        }
        //tirem la carta escollida
        if (ids != -1) {
          valorCartes[ids] += mes_baix;
          estrategia = nom;
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tie-breaker for trump choice. It finds the top valorPals among suits 1 to 4 and, only if
   * another suit ties it, adds the getValor of every 1, 9 and 12 in hand to each tied suit.
   * Example: suits 2 and 4 both at 40, with a 9 held only in suit 4, lifts suit 4 above suit 2.
   */
  private void plusDosFigures() {
    boolean plus = false;
    boolean[] objectiuPal = new boolean[5];
    Arrays.fill(objectiuPal, false);
    if (inteligencia >= 1) {
      {
        //mirem quin pal te mes valor
        int men = 0;
        int idpal = 0;
        for (int i = 1; i <= 4; i++) {
          if (valorPals[i] > men) {
            men = valorPals[i];
            idpal = i;
          }
        }
        // men stays 0 when no suit scores above 0, and then no suit is targeted and nothing is
        // added.
        if (men != 0) {
          objectiuPal[idpal] = true;
          plus = false;
          for (int i = 1; i <= 4; i++) {
            if (valorPals[i] == men && i != idpal) {
              objectiuPal[i] = true;
              plus = true;
            }
          }
        }
        //si hi ha dos objectius o mes sumem les figures de cada un
        if (plus) {
          for (int i = 0; i < ma.mida(); i++) {
            //carta que sigui 1, 9 o 12
            if (ma.getCarta(i).getNum() == 1 || ma.getCarta(i).getNum() == 9 || ma.getCarta(i).getNum() == 12) {
              if (objectiuPal[ma.getCarta(i).getPal()] == true) {
                valorPals[ma.getCarta(i).getPal()] += ma.getCarta(i).getValor();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Adds 50 to every suit holding exactly five cards.
   */
  private void plus50() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          // cartesPerPal is indexed by suit number, 1 to 4 here.
          if (ma.cartesPerPal[i] == 5) {
            valorPals[i] += 50;
          }
        }
      }
    }
  }

  /**
   * Adds 100 to each five-card suit whose puntsPerPal is above 8.
   */
  private void plus100() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] == 5 && ma.puntsPerPal[i] > 8) {
            valorPals[i] += 100;
          }
        }
      }
    }
  }

  /**
   * Adds 500 to every five-card suit, but only if some suit has zero or one card.
   */
  private void plus500() {
    if (inteligencia >= 1) {
      {
        boolean zerounaden5 = false;
        for (int i = 1; i <= 4; i++) {
          // One short suit anywhere is enough to reward every five-card suit.
          if (ma.cartesPerPal[i] == 0 || ma.cartesPerPal[i] == 1) {
            zerounaden5 = true;
          }
        }
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] == 5 && zerounaden5== true) {
            valorPals[i] += 500;
          }
        }
      }
    }
  }

  /**
   * Adds 40 to each four-card suit; triaPal only calls it in its forced second pass.
   */
  private void plus40() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] == 4) {
            valorPals[i] += 40;
          }
        }
      }
    }
  }

  /**
   * Seven or more cards in a suit add 700.
   */
  private void plus700() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] >= 7) {
            valorPals[i] += 700;
          }
        }
      }
    }
  }

  /**
   * Exactly six cards in a suit add 600.
   */
  private void plus600() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] == 6) {
            valorPals[i] += 600;
          }
        }
      }
    }
  }

  /**
   * At intelligence 80 or more, sets valorPals[id] to 1000 when some suit has five or more cards
   * and the hand holds either two 9s and two 1s or three 9s and a 1. triaPal passes 5, a slot that
   * no plus method writes.
   */
  private void maxim(int id) {
    if (inteligencia >= 80) {
      {
        boolean store = false;
        for (int i = 1; i <= 4; i++) {
          if (ma.cartesPerPal[i] >= 5) {
            store = true;
          }
        }
        if ((ma.getNumNou() >= 2 && ma.getNumAs() >= 2 || ma.getNumNou() >= 3 && ma.getNumAs() >= 1) && store == true) {
          valorPals[id] = 1000;
        }
      }
    }
  }

  /**
   * Adds each suit's puntsPerPal, so between suits of equal length the one with more points scores
   * higher.
   */
  private void plusCompta() {
    if (inteligencia >= 1) {
      {
        for (int i = 1; i <= 4; i++) {
          valorPals[i] += ma.puntsPerPal[i];
        }
      }
    }
  }

  /**
   * Answers a trump lead in a round other than trump 5 when the hand holds trump. With the trump 9
   * it scores that card ×7. Without it, if our side is winning, the lead is a low card and we hold
   * the trump 11 or 12, those score ×7. Otherwise every valid card scores -7×value, so the
   * cheapest goes.
   */
  private boolean est_arrastre_company(Basa basa) {
    String nom = basa.size() + 1 + "_est_arrastre_company";
    if (inteligencia >= 7) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      {
        if (basa.getCarta(0).getPal() == basa.trumfo) {//fem trumfo
          if (ma.comptaPal(basa.trumfo) != 0) {//tenim trumfos
            Carta c9 = new Carta(basa.trumfo, 9);
            boolean trobat = false;
            if (ma.conte(c9)) {//te el 9
              for (int i = 0; i < ma.mida(); i++) {
                if (ma.getCarta(i).getPal() == basa.trumfo && ma.getCarta(i).getNum() == 9 && Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                  valorCartes[i] += ma.getCarta(i).getValor() * 7;
                  trobat = true;
                }
              }
              // ma.conte reported the 9, so finding no scored card means esJugadaValida rejected
              // it; the process then ends with status 1 through System.exit.
              if (!trobat) {
                Gdx.app.error("est_arrastre_company", "ERROR coherencia 1 no he trobat carta!?");
                System.exit(1);
              }
            } else {//no te el 9
              Carta c11 = new Carta(basa.trumfo, 11);
              Carta c12 = new Carta(basa.trumfo, 12);
              // A lead card with getValor under 10 is a low trump, since the lead suit is trump in
              // this branch.
              if (Arbitre.esGuanyadorJugador(basa, numero_jugador) && basa.getCarta(0).getValor() < 10 && (ma.conte(c11) || ma.conte(c12))) {//guanyem i tinc el cavall o el rei de trumfo
                for (int i = 0; i < ma.mida(); i++) {
                  if (((ma.getCarta(i).getPal() == basa.trumfo && ma.getCarta(i).getNum() == 11) || (ma.getCarta(i).getPal() == basa.trumfo && ma.getCarta(i).getNum() == 12)) && Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                    valorCartes[i] += ma.getCarta(i).getValor() * 7;
                    trobat = true;
                  }
                }
                if (!trobat) {
                  Gdx.app.error("est_arrastre_company", "ERROR coherencia 2 no he trobat carta!?");
                  System.exit(1);
                }
              } else {//tirem la carta mes petita
                // This branch scores every valid card, trump or not.
                for (int i = 0; i < ma.mida(); i++) {
                  if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                    valorCartes[i] -= ma.getCarta(i).getValor() * 7;
                    trobat = true;
                  }
                }
              }
            }
            estrategia = nom;
            if (trobat) {
              if (baixesEstrategiaMA.containsKey(estrategia)) {
                int h = (Integer) baixesEstrategiaMA.get(estrategia);
                h++;
                baixesEstrategiaMA.put(estrategia, h);
              } else {
                baixesEstrategiaMA.put(estrategia, 1);
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * When our side is winning, adds a valid non-trump figure to the trick with +value, so the
   * highest acceptable figure goes. A winnable figure is kept only if the hand's count of its suit
   * equals 12 minus memoria.comptePal and also equals 12 minus basa.id. A safe figure is kept only
   * if memoria.comptePal plus the hand count is above 7.
   */
  private boolean est_carregar_figura(Basa basa) {
    String nom = basa.size() + 1 + "_est_carregar_figura";
    if (inteligencia >= 1) {
      {
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {//si guanya el company carreguem figures
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getValor() >= 10 && ma.getCarta(i).getPal() != basa.trumfo) {//figura que no es trumfo
                boolean afegir = true;
                //primera condicio: si la carta es guanyable, nomes si ja no en queden d'aquest pal fora de la ma
                if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo) && !(memoria.esGuanyable(ma.getCarta(i), basa.trumfo) && (ma.comptaPal(ma.getCarta(i).getPal()) == 12 - memoria.comptePal(ma.getCarta(i).getPal())) && (12 - basa.id == ma.comptaPal(ma.getCarta(i).getPal())))) {
                  afegir = false;
                }
                //segona condicio: si la carta es segura, nomes si ja s'han vist mes de 7 cartes del pal
                if (afegir && memoria.esSegura(ma.getCarta(i), basa.trumfo) && !(memoria.esSegura(ma.getCarta(i), basa.trumfo) && (memoria.comptePal(ma.getCarta(i).getPal()) + ma.comptaPal(ma.getCarta(i).getPal())) > 7)) {
                  afegir = false;
                }
                if (afegir) {
                  valorCartes[i] += ma.getCarta(i).getValor();
                  trobat = true;
                }
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Third-seat version of est_carregar_figura with two more filters. The player from
   * getJugadorDreta2 must not be known to hold trump while void in the led suit. The led card
   * itself must be winnable or safe according to memoria.
   */
  private boolean est_carregar_figura_tercer(Basa basa) {
    String nom = basa.size() + 1 + "_est_carregar_figura_tercer";
    if (inteligencia >= 1) {
      {
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {//si guanya el company carreguem figures
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getValor() >= 10 && ma.getCarta(i).getPal() != basa.trumfo) {//figura que no es trumfo
                boolean afegir = true;
                //primera condicio: si la carta es guanyable, nomes si ja no en queden d'aquest pal fora de la ma
                if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo) && !(memoria.esGuanyable(ma.getCarta(i), basa.trumfo) && (ma.comptaPal(ma.getCarta(i).getPal()) == 12 - memoria.comptePal(ma.getCarta(i).getPal())) && (12 - basa.id == ma.comptaPal(ma.getCarta(i).getPal())))) {
                  afegir = false;
                }
                //segona condicio: si la carta es segura, nomes si ja s'han vist mes de 7 cartes del pal
                if (afegir && memoria.esSegura(ma.getCarta(i), basa.trumfo) && !(memoria.esSegura(ma.getCarta(i), basa.trumfo) && (memoria.comptePal(ma.getCarta(i).getPal()) + ma.comptaPal(ma.getCarta(i).getPal())) > 7)) {
                  afegir = false;
                }
                //tercera condicio: que el de la dreta no pugui fallar la sortida
                if (afegir && (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal()) == true) && memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo) == false) {
                  afegir = false;
                }
                //quarta condicio: que la carta de sortida sigui guanyable o segura
                if (afegir && !(memoria.esGuanyable(basa.getCarta(0), basa.trumfo) || memoria.esSegura(basa.getCarta(0), basa.trumfo))) {
                  afegir = false;
                }
                if (afegir) {
                  valorCartes[i] += ma.getCarta(i).getValor();
                  trobat = true;
                }
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Second-seat answer to a trump lead in a round other than trump 5; it scores only valid trumps
   * that beat the winner, with +value. Low trumps always qualify. A figure qualifies if the
   * right-hand player is void in trump and memoria says the figure cannot be beaten. It also
   * qualifies if that player may still hold trump, the figure is beatable and the basa already
   * holds 3 or more tantos.
   */
  private boolean est_continuacio_arrastre_2(Basa basa) {
    String nom = basa.size() + 1 + "_est_continuacio_arrastre_2";
    if (inteligencia >= 1) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      {
        if (basa.getCarta(0).getPal() == basa.trumfo) {//la sortida es trumfo
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getPal() == basa.trumfo && Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
                if (ma.getCarta(i).getValor() >= 10) {
                  if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo)) {
                    //el de la dreta no te trumfo: nomes figures que no es poden guanyar
                    if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo) == false) {
                      valorCartes[i] += ma.getCarta(i).getValor();
                      trobat = true;
                    }
                  } else if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo)) {
                    if (basa.getNumTantosBasa() >= 3) {
                      valorCartes[i] += ma.getCarta(i).getValor();
                      trobat = true;
                    }
                  }
                } else {
                  // Low winning trumps always score +value, so the highest of them is played if no
                  // figure scores more.
                  valorCartes[i] += ma.getCarta(i).getValor();
                  trobat = true;
                }
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Answers a trump lead in a round other than trump 5. If the hand has a trump figure that
   * memoria calls unbeatable, it scores such figures +value when they beat the winner or our side
   * already wins. Otherwise every valid trump scores -value and the lowest trump is played.
   */
  private boolean est_continuacio_arrastre_4(Basa basa) {
    String nom = basa.size() + 1 + "_est_continuacio_arrastre_4";
    if (inteligencia >= 1) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      if (basa.getCarta(0).getPal() == basa.trumfo) {//la sortida es trumfo
        //mirem si tenim una figura de trumfo que no es pot guanyar
        boolean tenfigura = false;
        // tenfigura is computed over the whole hand, before validity is checked.
        for (int i = 0; i < ma.mida(); i++) {
          if (ma.getCarta(i).getValor() >= 10) {
            if (ma.getCarta(i).getPal() == basa.trumfo && memoria.esGuanyable(ma.getCarta(i), basa.trumfo) == false) {
              tenfigura = true;
            }
          }
        }
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            if (ma.getCarta(i).getPal() == basa.trumfo) {
              if (tenfigura) {
                if (Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo) || Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
                  if (ma.getCarta(i).getValor() >= 10 && memoria.esGuanyable(ma.getCarta(i), basa.trumfo) == false) {
                    trobat = true;
                    valorCartes[i] += ma.getCarta(i).getValor();
                  }
                }
              } else {
                //sense cap figura segura tirem el trumfo mes petit
                trobat = true;
                // With no unbeatable figure, every valid trump gets -value so the cheapest is
                // played.
                valorCartes[i] -= ma.getCarta(i).getValor();
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Needs intelligence 12 or more. Unless the right-hand player is known void in the led suit, it
   * scores ×12 every valid figure that memoria calls safe and that beats the current winner.
   */
  private boolean est_continuacio_figura_semiferma(Basa basa) {
    String nom = basa.size() + 1 + "_est_continuacio_figura_semiferma";
    if (inteligencia >= 12) {
      if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal())) {
        return false;
      }
      {
        boolean trobat = false;
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            if (Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
              if (ma.getCarta(i).getValor() >= 10 && memoria.esSegura(ma.getCarta(i), basa.trumfo)) {//figura segura
                valorCartes[i] += ma.getCarta(i).getValor() * 12;
                trobat = true;
              }
            }
          }
        }
        estrategia = nom;
        if (trobat) {
          if (baixesEstrategiaMA.containsKey(estrategia)) {
            int h = (Integer) baixesEstrategiaMA.get(estrategia);
            h++;
            baixesEstrategiaMA.put(estrategia, h);
          } else {
            baixesEstrategiaMA.put(estrategia, 1);
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs only when the hand has no card of the led suit. If every non-trump card is a figure, it
   * scores the single lowest valid card at -12×value. Otherwise it takes the suit from
   * suitWithFewestCards and scores all of that suit's valid cards at -12×value, so the lowest card
   * of that suit is discarded.
   */
  private boolean est_descartar(Basa basa) {
    String nom = basa.size() + 1 + "_est_descartar";
    if (inteligencia >= 12) {
      {
        if (ma.comptaPal(basa.getCarta(0).getPal()) == 0) {//no tinc el pal
          // hiHaNomesFigures chooses between dropping the cheapest card overall and thinning the
          // shortest low-card suit.
          if (hiHaNomesFigures(basa)) {
            //descarto la carta mes baixa
            int mes_baix = 1000;
            int ids = -1;//id a mes baix
            for (int i = 0; i < ma.mida(); i++) {
              if ((Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc))){
              if (ids == -1) {
                mes_baix = ma.getCarta(i).getValor();
                ids = i;
              } else {
                // A later card of equal value replaces the current pick when it is not trump and
                // the round is not trump 5.
                if (ma.getCarta(i).getValor() < mes_baix || (ma.getCarta(i).getValor() == mes_baix && ma.getCarta(i).getPal() != basa.trumfo && basa.trumfo != 5)) {
                  mes_baix = ma.getCarta(i).getValor();
                  ids = i;
                }
              }
              }
            }
            //tirem la carta escollida
            if (ids != -1) {
              valorCartes[ids] -= mes_baix * 12;
              estrategia = nom;
              if (baixesEstrategiaMA.containsKey(estrategia)) {
                int h = (Integer) baixesEstrategiaMA.get(estrategia);
                h++;
                baixesEstrategiaMA.put(estrategia, h);
              } else {
                baixesEstrategiaMA.put(estrategia, 1);
              }
              return true;
            }
          } else {
            //descarto del pal amb menys cartes petites
            boolean trobat = false;
            int pal_descartar = suitWithFewestCards(basa);
            // -1 means no non-trump suit has a low card, and the method then returns false.
            if (pal_descartar != -1) {//tenim algun pal menys important
              for (int i = 0; i < ma.mida(); i++) {
                if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                  if (ma.getCarta(i).getPal() != basa.trumfo) {
                    if (ma.getCarta(i).getPal() == pal_descartar) {
                      // With valid cards worth 2 and 4 in that suit, scores of -24 and -48 make
                      // the 2 the discard.
                      valorCartes[i] -= ma.getCarta(i).getValor() * 12;
                      trobat = true;
                    }
                  }
                }
              }
              estrategia = nom;
              if (trobat) {
                if (baixesEstrategiaMA.containsKey(estrategia)) {
                  int h = (Integer) baixesEstrategiaMA.get(estrategia);
                  h++;
                  baixesEstrategiaMA.put(estrategia, h);
                } else {
                  baixesEstrategiaMA.put(estrategia, 1);
                }
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Trumps when void in the led suit, in a round other than trump 5, with at least 2 tantos on the
   * table and either our side losing or a hand of only trump. Only valid trumps that beat the
   * winner are scored. no_fallis is set when the hand holds a trump figure that memoria calls
   * unbeatable.
   */
  private boolean est_fallar_2_3_tantos(Basa basa) {
    String nom = basa.size() + 1 + "_est_fallar_2_3_tantos";
    if (inteligencia >= 1) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      if (ma.comptaPal(basa.getCarta(0).getPal()) == 0) {
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador) == false || (Arbitre.esGuanyadorJugador(basa, numero_jugador) == true && ma.comptaPal(basa.trumfo) == ma.mida())) {//el company ho perd o nomes tinc trumfos
          if (basa.getNumTantosBasa() >= 2) {//almenys dos tantos a la basa
            boolean no_fallis = false;
            for (int i = 0; i < ma.mida(); i++) {
              if (ma.getCarta(i).getValor() >= 10 && ma.getCarta(i).getPal() == basa.trumfo) {
                if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo) == false) {
                  //hem de protegir aquesta carta
                  no_fallis = true;
                }
              }
            }
            boolean trobat = false;
            for (int i = 0; i < ma.mida(); i++) {
              if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                if (ma.getCarta(i).getPal() == basa.trumfo && Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
                  // Right-hand player void in trump: without no_fallis, low and beatable trumps
                  // get -value and the cheapest wins. With no_fallis they get +value, as does the
                  // unbeatable figure, so the highest scored trump wins.
                  if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.trumfo)) {
                    //el de la dreta no te trumfo
                    if (ma.getCarta(i).getValor() < 10 || (ma.getCarta(i).getValor() >= 10 && memoria.esGuanyable(ma.getCarta(i), basa.trumfo))) {
                      if (no_fallis) {
                        valorCartes[i] += ma.getCarta(i).getValor();
                      } else {
                        valorCartes[i] -= ma.getCarta(i).getValor();
                      }
                    } else {
                      valorCartes[i] += ma.getCarta(i).getValor();
                    }
                    trobat = true;

                  } else {
                    // Right-hand player may still hold trump: only low or beatable trumps score,
                    // with +value, and only when that player is known void in the led suit.
                    if (ma.getCarta(i).getValor() < 10 || (ma.getCarta(i).getValor() >= 10 && memoria.esGuanyable(ma.getCarta(i), basa.trumfo))) {
                      if (memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal())) {
                        valorCartes[i] += ma.getCarta(i).getValor();
                        trobat = true;
                      }
                    }
                  }
                }
              }
            }
            estrategia = nom;
            if (trobat) {
              if (baixesEstrategiaMA.containsKey(estrategia)) {
                int h = (Integer) baixesEstrategiaMA.get(estrategia);
                h++;
                baixesEstrategiaMA.put(estrategia, h);
              } else {
                baixesEstrategiaMA.put(estrategia, 1);
              }
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * When void in the led suit, with our side winning in a round other than trump 5, three more
   * tests apply. The lead must be under getValor 13, the right-hand player must not be known void
   * in its suit, and that suit's 9 and 1 must not both be played. If all hold, every valid trump
   * scores -value so the lowest trump goes in.
   */
  private boolean est_fallar_3_no_tantos(Basa basa) {
    String nom = basa.size() + 1 + "_est_fallar_3_no_tantos";
    if (inteligencia >= 1) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      if (ma.comptaPal(basa.getCarta(0).getPal()) == 0) {//no tenim Pal
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {//es troba guanyant
          if (basa.getCarta(0).getValor() < 13 && !memoria.esSensePal(Arbitre.getJugadorDreta2(numero_jugador), basa.getCarta(0).getPal())) {//la sortida no es as ni manilla
            Carta c9 = new Carta(basa.getCarta(0).getPal(), 9);
            Carta c1 = new Carta(basa.getCarta(0).getPal(), 1);
            if (!(memoria.jaJugada(c9) && memoria.jaJugada(c1))) {//la manilla o l'as encara no s'han jugat
              boolean trobat = false;
              for (int i = 0; i < ma.mida(); i++) {//recorrem la ma
                if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
                  if (ma.getCarta(i).getPal() == basa.trumfo) {//es trumfo
                    valorCartes[i] -= ma.getCarta(i).getValor();
                    trobat = true;

                  }
                }
              }
              estrategia = nom;
              if (trobat) {
                if (baixesEstrategiaMA.containsKey(estrategia)) {
                  int h = (Integer) baixesEstrategiaMA.get(estrategia);
                  h++;
                  baixesEstrategiaMA.put(estrategia, h);
                } else {
                  baixesEstrategiaMA.put(estrategia, 1);
                }
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Trumps when void in the led suit and either our side is losing or our hand is all trump.
   * Without an unbeatable trump figure in hand, the lowest winning trump is chosen through -value.
   * With one, beatable trumps are skipped. An unbeatable winning trump then scores +value only if
   * at least two higher cards, found through Carta.cartaSuperior, are neither played nor in hand.
   */
  private boolean est_fallar_4(Basa basa) {
    String nom = basa.size() + 1 + "_est_fallar_4";
    if (inteligencia >= 1) {
      if (basa.trumfo == 5) {//sense punts
        return false;
      }
      if (ma.comptaPal(basa.getCarta(0).getPal()) == 0) {//no tenim el pal
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador) == false || (Arbitre.esGuanyadorJugador(basa, numero_jugador) == true && ma.comptaPal(basa.trumfo) == ma.mida())) {
          boolean no_fallis = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (ma.getCarta(i).getValor() >= 10 && ma.getCarta(i).getPal() == basa.trumfo) {
              if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo) == false) {
                //hem de protegir aquesta carta
                no_fallis = true;
              }
            }
          }
          boolean trobat = false;
          for (int i = 0; i < ma.mida(); i++) {
            if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
              if (ma.getCarta(i).getPal() == basa.trumfo && Arbitre.guanya(ma.getCarta(i), basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {//es trumfo i guanya
                if (no_fallis) {
                  if (memoria.esGuanyable(ma.getCarta(i), basa.trumfo)) {
                    // Beatable trumps are passed over while an unbeatable figure is held.
                    continue;
                  }
                  //comptem les cartes superiors que encara no s'han jugat ni tenim
                  Carta c = Carta.cartaSuperior(ma.getCarta(i));
                  int comptura = 0;
                  while (c != null) {
                    if (memoria.jaJugada(c) == false && ma.conte(c) == false) {
                      comptura++;
                    }
                    // The walk up the suit ends when cartaSuperior returns null.
                    c = Carta.cartaSuperior(c);
                  }
                  // Example: two higher trumps still unseen and not in hand make comptura 2, so
                  // this card scores +value.
                  if (comptura >= 2) {
                    valorCartes[i] += ma.getCarta(i).getValor();
                    trobat = true;
                  }
                } else {
                  valorCartes[i] -= ma.getCarta(i).getValor();
                  trobat = true;
                }
              }
            }
          }
          estrategia = nom;
          if (trobat) {
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Last resort: scores only the first valid card in hand order, with +value, and returns at once;
   * it fails only when no card is valid or intelligence is below 1.
   */
  private boolean est_ultim_recurs(Basa basa) {
    String nom = basa.size() + 1 + "_est_ultim_recurs";
    if (inteligencia >= 1) {
      {
        for (int i = 0; i < ma.mida(); i++) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            valorCartes[i] += ma.getCarta(i).getValor();
            estrategia = nom;
            if (baixesEstrategiaMA.containsKey(estrategia)) {
              int h = (Integer) baixesEstrategiaMA.get(estrategia);
              h++;
              baixesEstrategiaMA.put(estrategia, h);
            } else {
              baixesEstrategiaMA.put(estrategia, 1);
            }
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Zeroes all twelve scores; basa is not read. The chains call it before each strategy so every
   * attempt starts from zero.
   */
  private void buidaValor(Basa basa) {
    Arrays.fill(valorCartes, 0);
  }

  /**
   * Zeroes the trump-choice scores; triaPal calls it before any bonus is added.
   */
  private void buidaPals() {
    Arrays.fill(valorPals, 0);
  }

  //sortida
  private int sortida(Basa basa) {
    // basa.id 0 is the first trick, which gets a short opening chain. Later tricks first try
    // drawing trump, then manilla plays, ruff setups and suit follow-ups, before defecte and
    // est_ultim_recurs. The first strategy that returns true decides, so changing the order
    // changes which card is led.
    boolean implementada;
    if (basa.id == 0) {
      //primera basa
      buidaValor(basa);
      implementada = est_sortida_manilla_as(basa);
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_manilla_rei(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_animal(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_primera_basa(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = defecte(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_ultim_recurs(basa);
      }
    } else {
      buidaValor(basa);
      implementada = est_sortida_arrastrar_figures(basa);
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_arrastrar_no_figures(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_manilla_as(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_manilla_rei(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_fer_fallar(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_animal_continuacio(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_senya_senyaviva(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_animal(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_carta_semiferma(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_de_puta(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_sortida_nomes_trumfo(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = defecte(basa);
      }
      if (!implementada) {
        buidaValor(basa);
        implementada = est_ultim_recurs(basa);
      }
    }
    // Gdx.app.exit only asks the application to close and this call carries on; mesAlta then
    // returns 0 because no score is nonzero.
    if (implementada == false) {
      //error! no tenim carta per tirar positiva!
      Gdx.app.error(Util.nomMetodeCridant(), "ERROR no hi ha carta valorada!");
      debu(basa, "final");
      Gdx.app.exit();
    }
    //escollim la carta amb mes punts per tirar
    return mesAlta(basa);
  }
  //segona

  private int segona(Basa basa) {
    // Second-seat chain: play low when nothing beats the winner, beat it with a figure, then with
    // a low card, answer a trump lead, trump when void, discard, and finally take any valid card.
    buidaValor(basa);
    boolean implementada = est_mes_petita(basa);
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta_no_figura(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_continuacio_arrastre_2(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fallar_2_3_tantos(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_descartar(basa);
    }
    if (implementada == false) {
      buidaValor(basa);
      implementada = est_ultim_recurs(basa);
    }
    if (implementada == false) {
      Gdx.app.error(Util.nomMetodeCridant(), "ERROR no hi ha carta valorada!");
      debu(basa, "final");
      Gdx.app.exit();
    }
    return mesAlta(basa);
  }
  //tercera

  private int tercera(Basa basa) {
    // Third-seat chain, starting with the answer to a trump lead. est_fer_senya comes late, so it
    // fires only when nothing earlier applied.
    buidaValor(basa);
    boolean implementada = est_arrastre_company(basa);
    if (!implementada) {
      buidaValor(basa);
      implementada = est_mes_petita(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta_no_figura(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_manilla_posar_as(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta_va_del_company(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_carregar_figura_tercer(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_continuacio_figura_semiferma(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fallar_3_no_tantos(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fer_senya(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fallar_2_3_tantos(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_descartar(basa);
    }
    if (implementada == false) {
      buidaValor(basa);
      implementada = est_ultim_recurs(basa);
    }
    if (implementada == false) {
      Gdx.app.error(Util.nomMetodeCridant(), "ERROR no hi ha carta valorada!");
      debu(basa, "final");
      Gdx.app.exit();
    }
    return mesAlta(basa);
  }
  //quarta

  private int quarta(Basa basa) {
    // Fourth-seat chain; here est_carregar_figura loads figures onto a won trick, and both senya
    // strategies are tried before the trumping and discard fallbacks.
    buidaValor(basa);
    boolean implementada = est_mes_petita(basa);
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_matar_mes_alta_va_del_company(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_carregar_figura(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fer_senya(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fer_senya_viva(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_continuacio_arrastre_4(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_fallar_4(basa);
    }
    if (!implementada) {
      buidaValor(basa);
      implementada = est_descartar(basa);
    }
    if (implementada == false) {
      buidaValor(basa);
      implementada = est_ultim_recurs(basa);
    }
    if (implementada == false) {
      Gdx.app.error(Util.nomMetodeCridant(), "ERROR no hi ha carta valorada!");
      debu(basa, "final");

      Gdx.app.exit();
    }
    return mesAlta(basa);
  }

  /**
   * Returns the index of the valid card with the highest nonzero score. Negative scores compete
   * too: between -36 and -144 the -36 card is chosen. Zero slots count as unscored and are
   * skipped. If nothing qualifies, index 0 is returned, and on equal scores the earliest index
   * stays.
   */
  private int mesAlta(Basa basa) {
    int alta = -9999;
    int id = 0;
    for (int i = 0; i < ma.mida(); i++) {
      if (valorCartes[i] != 0) {
        if (valorCartes[i] > alta) {
          if (Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc)) {
            alta = valorCartes[i];
            id = i;
          }
        }
      }
    }
    return id;
  }

  /**
   * True when at least two of the suit's 9, 1, 12, 11 and 10 are neither in hand nor already
   * played.
   */
  private boolean hiHaDosCartesSegures(int pal) {
    Carta c9 = new Carta(pal, 9);
    Carta c1 = new Carta(pal, 1);
    Carta c12 = new Carta(pal, 12);
    Carta c11 = new Carta(pal, 11);
    Carta c10 = new Carta(pal, 10);
    int compta = 0;
    if (!ma.conte(c9) && !memoria.jaJugada(c9)) {
      compta++;
    }
    if (!ma.conte(c1) && !memoria.jaJugada(c1)) {
      compta++;
    }
    if (!ma.conte(c12) && !memoria.jaJugada(c12)) {
      compta++;
    }
    if (!ma.conte(c11) && !memoria.jaJugada(c11)) {
      compta++;
    }
    if (!ma.conte(c10) && !memoria.jaJugada(c10)) {
      compta++;
    }
    return compta >= 2;
  }

  /**
   * Counts the suit's cards in hand other than numbers 9, 1 and 12, so 11 and 10 count here; true
   * at two or more.
   */
  private boolean hiHaDosCartesPetites(int pal) {
    int compta = 0;
    for (int i = 0; i < ma.mida(); i++) {
      if (ma.getCarta(i).getPal() == pal) {
        if (ma.getCarta(i).getNum() != 9 && ma.getCarta(i).getNum() != 1 && ma.getCarta(i).getNum() != 12) {
          compta++;
        }
      }
    }
    return compta >= 2;
  }

  /**
   * True when the hand has no non-trump card with getValor under 10, which includes a hand of only
   * trump.
   */
  private boolean hiHaNomesFigures(Basa basa) {
    int worth = 0;
    for (int i = 0; i < ma.mida(); i++) {
      if (ma.getCarta(i).getValor() < 10 && ma.getCarta(i).getPal() != basa.trumfo) {
        worth++;
      }

    }
    return worth == 0;
  }

  /**
   * Counts low cards (getValor under 10) per suit and returns the non-trump suit with the fewest,
   * provided it has at least one, or -1 if none does. Example: suit 1 has 3, suit 2 has 1, suit 4
   * has 2 and trump is 3, so the result is 2. On equal counts the lower suit number wins.
   */
  private int suitWithFewestCards(Basa basa) {
    int i;
    int[] suits = new int[5];
    Arrays.fill(suits, 0);
    for (i = 0; i < ma.mida(); i++) {
      if(ma.getCarta(i).getValor()<10)
      suits[ma.getCarta(i).getPal()]++;
    }
    int lowest = 99;
    int lowestId = - 1;
    for (i = 1; i <= 4; i++) {
      // Suits with no low card are skipped, so a suit made only of figures is never returned.
      if (suits[i] != 0 && suits[i] < lowest && i != basa.trumfo) {
        lowest = suits[i];
        lowestId = i;
      }
    }
    return lowestId;
  }

  /**
   * Accepts a suit with no figures in hand; if the suit holds any figure, the hand also needs at
   * least three low cards of it.
   */
  private boolean hiHaDosCartesAdequadesPerFallar(int pal) {
    int figures = 0;
    int petites = 0;
    for (int i = 0; i < ma.mida(); i++) {
      if (ma.getCarta(i).getPal() == pal && ma.getCarta(i).getValor() >= 10) {
        figures++;
      }
      if (ma.getCarta(i).getPal() == pal && ma.getCarta(i).getValor() < 10) {
        petites++;
      }
    }
    if (figures == 0) {
      return true;//no hi ha figures del pal
    } else {
      return petites >= 3;//amb figures cal tenir almenys tres cartes petites
    }
  }

  /**
   * Adds a dealt card to ma, which iniciaMa must already have created.
   */
  @Override
  public void addCard(Carta mano) {
    this.ma.afegeixCarta(mano);
    if (mano.getPal() == 3) {
      if (mano.getNum() == 5) {
        this.signalPosada = true;
      }
    }
  }

  @Override
  public boolean faPrimerTrumfo() {
    return this.signalPosada;
  }

  /**
   * Starts a new deal: replaces ma, clears the signal-card flag and builds a fresh Memoria bound
   * to it, dropping everything known from the previous deal. It must come before afegeixCarta and
   * every play or bid call.
   */
  @Override
  public void clearHand() {
    ma = new Ma_jugador();
    this.signalPosada = false;
    this.memoria = new Memoria(this.numero_jugador, ma);
  }

  /**
   * For mitja_volta 1 to 4, answers yes with a 9 and a 1, or a 9 together with both a 12 and an
   * 11, anywhere in the hand. For 5 it always answers no; any other value logs an error and asks
   * the application to exit.
   */
  @Override
  public boolean wantsSantvicen(int mitja_volta) {
    ma.recalcula();
    boolean c12 = false;
    boolean c11 = false;
    for (int i = 0; i < ma.mida(); i++) {
      if (ma.getCarta(i).getNum() == 12) {
        c12 = true;
      } else if (ma.getCarta(i).getNum() == 11) {
        c11 = true;
      }
    }
    // All four suit values use the same test; the suit itself is not checked.
    if (mitja_volta == 1 || mitja_volta == 2 || mitja_volta == 3 || mitja_volta == 4) {
      return ma.getNumNou() >= 1 && ma.getNumAs() >= 1 || ma.getNumNou() >= 1 && c12 && c11;
    } else if (mitja_volta == 5) {
      return false;
    } else {
      //error
      Gdx.app.error("volsSantvicen\u00e7", "ERROR volsSantvicen\u00e7");
      Gdx.app.exit();
      return false;
    }
  }

  /**
   * Four times in five (nextInt(5) + 1 gives 2 to 5) it first applies a score guard: it declines
   * when our team leads by under 15 with more than 85 points. Otherwise, for mitja_volta 1 to 4,
   * it answers yes only with at least two 9s, two 1s, an empty suit and at least one card of suit
   * mitja_volta.
   */
  @Override
  public boolean wantsReContra(int mitja_volta) {
    if((new Random()).nextInt(5) + 1 > 1){
      // Players 1 and 3 treat Partida.puntsEquipA as their score; every other player number uses
      // puntsEquipB.
      if (numero_jugador != 1 && numero_jugador != 3) {
        if (Partida.puntsEquipB > Partida.puntsEquipA && Partida.puntsEquipB - Partida.puntsEquipA < 15 && Partida.puntsEquipB > 85) {
          return false;
        }
      } else if (Partida.puntsEquipA > Partida.puntsEquipB && Partida.puntsEquipA - Partida.puntsEquipB < 15 && Partida.puntsEquipA > 85) {
        return false;
      }
    }
    ma.recalcula();
    boolean tedescarte = false;
    // tedescarte becomes true when some suit has no cards in hand.
    for (int i = 1; i <= 4; i++) {
      if (ma.cartesPerPal[i] == 0) {
        tedescarte = true;
      }
    }
    if (mitja_volta == 1) {
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 2 && tedescarte == true && ma.cartesPerPal[1] > 0;
    } else if (mitja_volta == 2) {
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 2 && tedescarte == true && ma.cartesPerPal[2] > 0;
    } else if (mitja_volta == 3) {
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 2 && tedescarte == true && ma.cartesPerPal[3] > 0;
    } else if (mitja_volta == 4) {
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 2 && tedescarte == true && ma.cartesPerPal[4] > 0;
    } else if (mitja_volta == 5) {
      return false;
    } else {
      //error
      Gdx.app.error("volsRecontrar", "ERROR volsRecontrar");
      Gdx.app.exit();
      return false;
    }
  }

  @Override
  public void reinicia() {
    memoria.marcarSensePalCompanys();
  }

  /**
   * Finished tricks go into memoria, which the strategies later scan through getBazes; null is
   * ignored.
   */
  @Override
  public void observeTrick(Basa basa) {
    if (basa != null) {
      memoria.registrarBaza(basa);
    }
  }

  //retorna id del jugador
  @Override
  public int getId() {
    return numero_jugador;
  }

  @Override
  public ArrayList getCartes() {
    return ma.getCartes();
  }

  /**
   * Stores inf for the lead strategies, sorts ma, chooses an index by seat, builds the optional
   * explanation, then removes and returns that card. A posicio outside 1 to 4 plays index 0.
   */
  @Override
  public Carta chooseCard(Ma inf, Basa basa, Basa ultima_basa_acabada, int posicio) {
    this.inf = inf;
    int id = 0;
    // Sorting must come before scoring, because every strategy and mesAlta index ma and
    // valorCartes by the same positions.
    ma.ordena();
    if (posicio == 1) {
      id = sortida(basa);
    } else if (posicio == 2) {
      id = segona(basa);
    } else if (posicio == 3) {
      id = tercera(basa);
    } else if (posicio == 4) {
      id = quarta(basa);
    }
    Carta card = ma.getCarta(id);

    // Only builds explanation text from the chosen card; it never changes the choice.
    if (Identificador.explicacio) {
      if (posicio == 1) {
        if (card.getPal() == basa.trumfo) {
          explicacio += "Arrastro. ";
        }
      }
      // An empty basa means we are leading, and the remaining phrases need a card already on the
      // table.
      if (basa.size() != 0) {
        // Phrases depend on whether we follow suit, beat or ruff the winner, and whether our side
        // was already winning.
        if (basa.pal_sortida == basa.trumfo && !Arbitre.teixPalSortida(basa, ma)) {
          explicacio += "Vaig mut. ";
        }
        if (Arbitre.guanya(card, basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
          if ((card.getPal() == basa.trumfo) && (basa.pal_sortida != basa.trumfo) && basa.getCarta(basa.index_carta_guanyadora).getPal() != basa.trumfo) {
            explicacio += "Fallo. ";
          } else {
            explicacio += "Mato. ";
          }
          if (card.getPal() == 1) {
            explicacio += "Oros, que pel cul caguen els moros i cristianos todos. ";
          }
        }
        if (Arbitre.esGuanyadorJugador(basa, numero_jugador)) {
          if (Arbitre.guanya(card, basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
            explicacio += "Me la faig meva. ";
          } else {
            if (posicio == 4) {
              explicacio += "Tot teu company. ";
            }
            if (card.getValor() >= 10) {
              explicacio += "Carrego. ";
            }
          }
        } else {
          if (!Arbitre.guanya(card, basa.getCarta(basa.index_carta_guanyadora), basa.trumfo)) {
            if (card.getValor() == 10) {
              explicacio += "M'han cardat la puta. ";
            }
            if (card.getValor() == 11) {
              explicacio += "M'han cardat lo cavall. ";
            }
            if (card.getValor() == 12) {
              explicacio += "M'han cardat lo rei. ";
            }
            if (card.getValor() == 13) {
              explicacio += "M'han cardat l'as. ";
            }
            if (card.getValor() == 14) {
              explicacio += "Fill de puta! m'han cardat la manilla. ";
            }
          }
        }
      }
    }
    ma.eliminaCarta(id);
    return card;
  }

  @Override
  public Ma_jugador getMa() {
    return this.ma;
  }

  @Override
  public void startTrick() {
    explicacio = "";
  }

  //tria el pal amb mes valor; 0 si cap no arriba al minim i no es obligat triar
  @Override
  public int chooseTrump(boolean prem_animal) {
    // The first pass scores suit length and points, plus maxim's 1000 in slot 5; polsPal(false)
    // returns 0 unless the best score is at least 16. Example: a seven-card suit holding 10 points
    // gets 700 + 10 = 710 and is chosen.
    ma.recalcula();
    buidaPals();
    maxim(5);
    plus700();
    plus600();
    plus500();
    plus100();
    plusCompta();
    int pal = polsPal(false);
    // When a choice is forced and the first pass returned 0, the four- and five-card bonuses and
    // the figure tie-break are added on top. polsPal then falls back to a random suit 1 to 4 if
    // every score is still 0.
    if (prem_animal) {
      if (pal == 0) {
        //ara incentivar figures
        plus50();
        plus40();
        plusDosFigures();
        pal = polsPal(prem_animal);
      }
    }
    return pal;
  }

  /**
   * Applies the same four-in-five score guard as volsRecontrar. For mitja_volta 1 to 4 it needs
   * two 9s and a 1, plus either an empty suit with at least one card of suit mitja_volta, or more
   * than three cards of that suit. For 5 it needs two 9s, a 1 and a suit of five or more.
   */
  @Override
  public boolean wantsContra(int mitja_volta) {
    if((new Random()).nextInt(5) + 1 > 1){
      if (numero_jugador != 1 && numero_jugador != 3) {
        if (Partida.puntsEquipB > Partida.puntsEquipA && Partida.puntsEquipB - Partida.puntsEquipA < 15 && Partida.puntsEquipB > 85) {
          return false;
        }
      } else if (Partida.puntsEquipA > Partida.puntsEquipB && Partida.puntsEquipA - Partida.puntsEquipB < 15 && Partida.puntsEquipA > 85) {
        return false;
      }
    }
    ma.recalcula();
    boolean tedescarte = false;
    for (int i = 1; i <= 4; i++) {
      if (ma.cartesPerPal[i] == 0) {
        tedescarte = true;
      }
    }
    boolean teixcinc = false;
    for (int i = 1; i <= 4; i++) {
      if (ma.cartesPerPal[i] >= 5) {
        teixcinc = true;
      }
    }
    if (mitja_volta == 1 || mitja_volta == 2 || mitja_volta == 3 || mitja_volta == 4) {
      // The second clause drops the empty-suit requirement when more than three cards of suit
      // mitja_volta are held.
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 1 && tedescarte == true && ma.cartesPerPal[mitja_volta] > 0 || ma.getNumNou() >= 2 && ma.getNumAs() >= 1 && ma.cartesPerPal[mitja_volta] > 3;
    } else if (mitja_volta == 5) {
      return ma.getNumNou() >= 2 && ma.getNumAs() >= 1 && teixcinc;
    } else {
      //error
      Gdx.app.error("volsContrar", "ERROR volsContrar");
      Gdx.app.exit();
      return false;
    }
  }

  /**
   * Returns the highest-scoring slot from 1 to 5, with lower slots winning ties. Unforced, a best
   * score of 15 or less gives 0. Forced, it never returns 0, because an all-zero result becomes a
   * random suit 1 to 4.
   */
  private int polsPal(boolean prem_animal) {
    int id_pal = 0;
    int mesValor = 0;
    // Slot 5 is included, so maxim's 1000 can make 5 the choice.
    for (int i = 1; i < 6; i++) {
      if (valorPals[i] > mesValor) {
        mesValor = valorPals[i];
        id_pal = i;
      }
    }
    if (prem_animal) {
      if (id_pal == 0) {
        Random r = new Random();
        id_pal = r.nextInt(4) + 1;
      }
    } else {
      // Example: a best score of 12 returns 0 when the choice is not forced.
      if (mesValor <= 15) {
        return 0;
      }
    }
    return id_pal;
  }

  private void debu(Basa basa, String fase) {
    for (int i = 0; i < ma.mida(); i++) {
      Arbitre.esJugadaValida(basa, ma, ma.getCarta(i), numero_jugador, basa.trumfo, modeJoc);
    }
  }
}
