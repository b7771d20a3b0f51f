/*
 * Profile for model "Kis T3", inheriting ZteBladeIIIProfile's account indexes and hidden ones.
 */
package com.galravo.backup.devices;

public class ZteKisT3Profile extends ZteBladeIIIProfile {

	public ZteKisT3Profile() {
		deviceModel = "Kis T3";
	}
}
