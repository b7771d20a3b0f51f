/*
 * Profile for GT_B7510B: GtConfig defaults plus a dataType of 0.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class GtB7510BConfig extends GtConfig {

	public GtB7510BConfig() {
		deviceModel = "GT_B7510B";
		dataType = 0;
	}

}
