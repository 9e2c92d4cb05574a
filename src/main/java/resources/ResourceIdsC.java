/*
 * Holds integer resource identifiers as assignable static fields, in three groups whose values
 * rise in field order.
 */
package resources;

// Identificadors de recursos
public abstract class ResourceIdsC {

    /**
     * Seven values, idA through idG, each exactly one above the previous.
     */
    public static int idA = 2131230752;
    public static int idB = 2131230753;
    public static int idC = 2131230754;
    public static int idD = 2131230755;
    public static int idE = 2131230756;
    public static int idF = 2131230757;
    public static int idG = 2131230758;

    /**
     * These twenty-six values run consecutively and end one below idA, so this group and idA to
     * idG form one unbroken run.
     */
    public static int idLowerA = 2131230726;
    public static int idLowerB = 2131230727;
    public static int idLowerC = 2131230728;
    public static int idLowerD = 2131230729;
    public static int idLowerE = 2131230730;
    public static int idLowerF = 2131230731;
    public static int idLowerG = 2131230732;
    public static int idLowerH = 2131230733;
    public static int idLowerI = 2131230734;
    public static int idLowerJ = 2131230735;
    public static int idLowerK = 2131230736;
    public static int idLowerL = 2131230737;
    public static int idLowerM = 2131230738;
    public static int idLowerN = 2131230739;
    public static int idLowerO = 2131230740;
    public static int idLowerP = 2131230741;
    public static int idLowerQ = 2131230742;
    public static int idLowerR = 2131230743;
    public static int idLowerS = 2131230744;
    public static int idLowerT = 2131230745;
    public static int idLowerU = 2131230746;
    public static int idLowerV = 2131230747;
    public static int idLowerW = 2131230748;
    public static int idLowerX = 2131230749;
    public static int idLowerY = 2131230750;
    public static int idLowerZ = 2131230751;


    /**
     * Values rise in this group but skip some numbers, e.g. idM is three above idL and idO two
     * above idN, so no value here can be derived from its neighbor.
     */
    public static int idH = 2131230919;
    public static int idI = 2131230920;
    public static int idJ = 2131230921;
    public static int idK = 2131230922;
    public static int idL = 2131230923;
    public static int idM = 2131230926;
    public static int idN = 2131230927;
    public static int idO = 2131230929;
    public static int idP = 2131230930;
    public static int idQ = 2131230931;
}
