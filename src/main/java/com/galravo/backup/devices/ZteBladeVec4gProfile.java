/*
 * Profile for model "Blade Vec 4G", inheriting ZteBladeIIIProfile's account indexes and hidden
 * ones.
 */
package com.galravo.backup.devices;

public class ZteBladeVec4gProfile extends ZteBladeIIIProfile {

	public ZteBladeVec4gProfile() {
		deviceModel = "Blade Vec 4G";
	}
}
