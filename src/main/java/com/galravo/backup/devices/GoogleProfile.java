/*
 * Profile for model "GOOGLE" that keeps DefaultProfile's folders and flags but replaces the
 * account indexes with 0, 2 and 44.
 */
package com.galravo.backup.devices;

public class GoogleProfile extends DefaultProfile {

	public GoogleProfile() {
		deviceModel = "GOOGLE";
	}

	/**
	 * Google, Exchange and the Google Apps Exchange account.
	 */
	@Override
	protected void initIndexes() {
		super.initIndexes();
		supportedIndexes = new int[] {0, 2, 44};
	}
}
