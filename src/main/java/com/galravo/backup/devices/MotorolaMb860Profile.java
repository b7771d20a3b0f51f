/*
 * Profile for model "MB860", inheriting MotorolaProfile's accounts and DefaultProfile's folders.
 */
package com.galravo.backup.devices;

public class MotorolaMb860Profile extends MotorolaProfile {

	public MotorolaMb860Profile() {
		deviceModel = "MB860";
	}
}
