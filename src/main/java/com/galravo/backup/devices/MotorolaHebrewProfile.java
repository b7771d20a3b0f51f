/*
 * Profile for model "MOTO_HEBR", with MotorolaProfile's account indexes 0, 1, 2, 26 and 27.
 */
package com.galravo.backup.devices;

public class MotorolaHebrewProfile extends MotorolaProfile {

	public MotorolaHebrewProfile() {
		deviceModel = "MOTO_HEBR";
	}
}
