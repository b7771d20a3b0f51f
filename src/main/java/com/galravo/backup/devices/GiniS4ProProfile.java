/*
 * Profile for model "S4_PRO", inheriting everything else through GioneeProfile from
 * DefaultProfile.
 */
package com.galravo.backup.devices;

public class GiniS4ProProfile extends GioneeProfile {

	public GiniS4ProProfile() {
		deviceModel = "S4_PRO";
	}
}
