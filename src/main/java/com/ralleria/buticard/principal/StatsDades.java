/*
 * The player's local statistics: games played and won (par), hands played and won by kind
 * (normal, butifarra, contrada, recontrada, Sant Vicenç) and the widest point difference for and
 * against, with its date. GameStateStore keeps them in the preferences.
 */
package com.ralleria.buticard.principal;

import java.io.Serializable;

public class StatsDades implements Serializable {
    private static final long serialVersionUID = 1L;

    public int parJug, parGua;
    public int mansNormJug, mansNormGua, mansButiJug, mansButiGua, mansContJug, mansContGua, mansRecoJug, mansRecoGua,
            mansSantJug, mansSantGua;
    public int maxDiffPuntsFavVal, maxDiffPuntsConVal;
    public String maxDiffPuntsFavData = "", maxDiffPuntsConData = "";
}
