/*
 * Samsung GIO profile on GtConfig, marked not ready.
 */
package com.galravo.backup.devices;

public class SamsungGioConfig extends GtConfig {

	public SamsungGioConfig() {
		deviceModel = "Samsung GIO";
		ready = false;
	}
}
