/*
 * Profile for model "I1X", with all other behavior taken from MirsMarketProfile.
 */
package com.galravo.backup.devices;

public class I1XProfile extends MirsMarketProfile {

	public I1XProfile() {
		deviceModel = "I1X";
	}
}
