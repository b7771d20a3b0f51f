/*
 * Profile for model "MOTO", the base of the Motorola profiles, which extends the default account
 * indexes with 26 and 27.
 */
package com.galravo.backup.devices;

public class MotorolaProfile extends DefaultProfile {

	public MotorolaProfile() {
		deviceModel = "MOTO";
	}

	/**
	 * Adds the Motorola phone-contacts account (26) and the Motorola Blur account (27).
	 */
	@Override
	protected void initIndexes() {
		super.initIndexes();
		supportedIndexes = new int[] {0, 1, 2, 26, 27};
	}
}
