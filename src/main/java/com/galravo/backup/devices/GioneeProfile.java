/*
 * Profile for model "GiONEE" that keeps every DefaultProfile behavior; the Gionee model profiles
 * extend it.
 */
package com.galravo.backup.devices;

public class GioneeProfile extends DefaultProfile {

	public GioneeProfile() {
		deviceModel = "GiONEE";
	}
}
