/*
 * GT_N7000 profile on GT_I9000 paths.
 */
package com.galravo.backup.devices;

import com.galravo.backup.config.DeviceInfo;

@SuppressWarnings({"StringEquality"})
public class GtN7000Config extends GtI9000Config {

	public GtN7000Config() {
		deviceModel = "GT_N7000";
	}

    @Override
    public boolean isReady(){
        // Ignores the ready flag: false for CELLCOM or PELE carriers, true for any other.
        return DeviceInfo.carrier != DeviceInfo.Carrier.CELLCOM && DeviceInfo.carrier != DeviceInfo.Carrier.PELE;
    }
}
