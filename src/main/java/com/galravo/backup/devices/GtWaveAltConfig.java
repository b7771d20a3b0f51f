/*
 * GT_WAVE profile on GT_I9000 paths, not ready, with bookmark support.
 */
package com.galravo.backup.devices;

public class GtWaveAltConfig extends GtI9000Config {

	public GtWaveAltConfig() {
		deviceModel = "GT_WAVE";
		ready = false;
	}

    @Override
    public boolean supportsBookmarks(){
        return true;
    }
}
