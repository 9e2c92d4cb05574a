package config;

/**
 * Shared debug switch of the game core.
 */
public class Identificador
{
	/** When set, BotV2 writes out why it played each card. */
	public static boolean explicacio = false;
}
