/*
 * Profile for model "MOTOROLA_GOOGLE", sharing GoogleProfile's account indexes 0, 2 and 44.
 */
package com.galravo.backup.devices;

public class MotorolaGoogleProfile extends GoogleProfile {

	public MotorolaGoogleProfile() {
		deviceModel = "MOTOROLA_GOOGLE";
	}
}
