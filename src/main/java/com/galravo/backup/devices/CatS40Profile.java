/*
 * Profile for the model string "S40"; everything else is inherited unchanged from DefaultProfile.
 */
package com.galravo.backup.devices;

public class CatS40Profile extends DefaultProfile {

	public CatS40Profile() {
		deviceModel = "S40";
	}
}
