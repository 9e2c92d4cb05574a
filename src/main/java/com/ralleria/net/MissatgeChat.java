/*
 * Plain holder for one chat line, stored in ConnexioGlobal.llistaMissatgeChat.
 */
package com.ralleria.net;

public class MissatgeChat {
    public int quiHaEnviat;
    public String usuari;
    public String usuariNom;
    public String missatge;
}
