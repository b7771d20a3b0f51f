/*
 * Profile for model "ONEPLUS A6003", with all behavior taken unchanged from DefaultProfile.
 */
package com.galravo.backup.devices;

public class OnePlusProfile extends DefaultProfile {

	public OnePlusProfile() {
		deviceModel = "ONEPLUS A6003";
	}
}
