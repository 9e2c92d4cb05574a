/*
 * Holds three integer resource identifiers as assignable static fields.
 */
package resources;

// Identificadors de recursos
public abstract class ResourceIdsA {

    public static int firstId = 2130903082;
    public static int secondId = 2130903226;
    public static int thirdId = 2130903260;

}
