package config;

import java.util.UUID;

/**
 * The game core's debug switch, and this player's id.
 */
public class Identificador
{
	/** When set, BotV2 writes out why it played each card. */
	public static boolean explicacio = false;

	/** This player's id, sent as the hash with every login; the screens read it under three names. */
	public static final UUID idUsuari = UUID.randomUUID(), userHash = idUsuari, idHash = idUsuari;
}
