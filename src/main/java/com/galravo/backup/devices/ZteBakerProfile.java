/*
 * Profile for model "Baker", inheriting ZteBladeIIIProfile's account indexes and hidden ones.
 */
package com.galravo.backup.devices;

public class ZteBakerProfile extends ZteBladeIIIProfile {

	public ZteBakerProfile() {
		deviceModel = "Baker";
	}
}
