/*
 * Profile for model "Blade S6", inheriting ZteBladeIIIProfile's account indexes and hidden ones.
 */
package com.galravo.backup.devices;

public class ZteBladeS6Profile extends ZteBladeIIIProfile {

	public ZteBladeS6Profile() {
		deviceModel = "Blade S6";
	}
}
