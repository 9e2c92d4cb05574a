package com.ralleria.buticard.screens;

import base.BaseScreen;
import game.GameApp;

/**
 * A private table: the master invites players from the room, and the table plays when the master
 * starts it.
 */
public class SalaPartidesPrivades extends BaseScreen {

    private final String master;

    public SalaPartidesPrivades(GameApp game, String name, String master) {
        super(game, name);
        this.master = master;
    }

    /** Leaves the table and returns to the room. */
    public void goBack() {
        getGame().setScreen(new SalaPartidesScreen(getGame(), "Sala Partides Screen"));
    }
}
