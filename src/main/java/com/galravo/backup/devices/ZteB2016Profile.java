/*
 * Profile for model "ZTE B2016", inheriting ZteBladeIIIProfile's account indexes and hidden ones.
 */
package com.galravo.backup.devices;

public class ZteB2016Profile extends ZteBladeIIIProfile {

	public ZteB2016Profile() {
		deviceModel = "ZTE B2016";
	}
}
