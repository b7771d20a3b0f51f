/*
 * Profile for model "MB525", inheriting MotorolaProfile's accounts and DefaultProfile's folders.
 */
package com.galravo.backup.devices;

public class MotorolaMb525CalendarProfile extends MotorolaProfile {

	public MotorolaMb525CalendarProfile() {
		deviceModel = "MB525";
	}
}
