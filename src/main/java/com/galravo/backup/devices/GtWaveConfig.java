/*
 * GT_WAVE profile on GT_I9000 paths, marked not ready.
 */
package com.galravo.backup.devices;

public class GtWaveConfig extends GtI9000Config {

	public GtWaveConfig() {
		deviceModel = "GT_WAVE";
		ready = false;
	}

}
