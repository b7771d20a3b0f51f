/*
 * Profile for model "MotoA953", inheriting MotorolaProfile's accounts and DefaultProfile's
 * folders.
 */
package com.galravo.backup.devices;

public class MotorolaMotoA953Profile extends MotorolaProfile {

	public MotorolaMotoA953Profile() {
		deviceModel = "MotoA953";
	}
}
