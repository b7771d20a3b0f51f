/*
 * GT_S5570 profile on GtConfig, marked not ready.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class GtS5570Config extends GtConfig {

	public GtS5570Config() {
		deviceModel = "GT_S5570";
		ready = false;
	}

}
