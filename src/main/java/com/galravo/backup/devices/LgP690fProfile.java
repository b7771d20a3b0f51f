/*
 * Reports itself ready unless the device carrier matches one specific carrier constant.
 */
package com.galravo.backup.devices;

import com.galravo.backup.config.DeviceInfo;

public class LgP690fProfile extends LgPcSuiteProfile {
	{
		deviceModel = "LG_P690f";
	}

    @Override
    public boolean isReady() {
        return DeviceInfo.carrier != DeviceInfo.Carrier.CELLCOM;
    }
}
