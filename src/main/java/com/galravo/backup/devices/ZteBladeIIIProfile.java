/*
 * Profile for model "BLADE III_IL", the base of the ZTE profiles. It adds account indexes 37, 38
 * and 54 and keeps the last two hidden.
 */
package com.galravo.backup.devices;

public class ZteBladeIIIProfile extends DefaultProfile {

	public ZteBladeIIIProfile() {
		deviceModel = "BLADE III_IL";
	}

	/**
	 * ZTE local phone account (37) and its USIM accounts (38, 54), the USIM ones hidden.
	 */
	@Override
	protected void initIndexes() {
		super.initIndexes();
		supportedIndexes = new int[] {0, 1, 2, 37, 38, 54};
		// Both hidden indexes also appear in supportedIndexes above.
		hiddenIndexes = new int[] {38, 54};
	}
}
