/*
 * Serializable settings holder whose public fields are read and written directly; music and
 * vibration start enabled, everything else starts false, null or zero.
 */
package com.ralleria.buticard.principal;

import java.io.Serializable;

public class ConfigDades implements Serializable{

	public boolean soundEnabled,
				 musicEnabled = true,
				 vibrationEnabled = true, reducedMotion;

	public String userName, versionName, language;

	private static final long serialVersionUID = -4324928709682100507L;

	public int nivellStar1, nivellExit, sizeIndex, colorIndex;

	public float brightness;

}
