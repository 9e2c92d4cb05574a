/*
 * One row of the room's user list (msgRespostaLlistaUsuaris).
 */
package com.ralleria.net;

public class UsuarisSala {
    /** The user's key, the e-mail of the login. */
    public String usuari;
    public String usuariNom;
    /** 0 free, 1 waiting for a "lliure" match, 2 for an "obligada" one; -1 playing. */
    public int variant;
}
