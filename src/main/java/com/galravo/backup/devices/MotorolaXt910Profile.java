/*
 * Profile for model "XT910", inheriting MotorolaProfile's accounts and DefaultProfile's folders.
 */
package com.galravo.backup.devices;

public class MotorolaXt910Profile extends MotorolaProfile {

	public MotorolaXt910Profile() {
		deviceModel = "XT910";
	}
}
