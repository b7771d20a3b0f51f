/*
 * Profile for model "MOTOROLA-XT502", inheriting MotorolaProfile's accounts and DefaultProfile's
 * folders.
 */
package com.galravo.backup.devices;

public class MotorolaXt502Profile extends MotorolaProfile {

	public MotorolaXt502Profile() {
		deviceModel = "MOTOROLA-XT502";
	}
}
