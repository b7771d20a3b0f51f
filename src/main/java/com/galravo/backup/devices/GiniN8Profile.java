/*
 * Profile for model "N8", inheriting everything else through GioneeProfile from DefaultProfile.
 */
package com.galravo.backup.devices;

public class GiniN8Profile extends GioneeProfile {

	public GiniN8Profile() {
		deviceModel = "N8";
	}
}
