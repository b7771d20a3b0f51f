/*
 * GT_I9100 profile: it makes the same SDK-based account and card-path choices as the GT_I9070, and
 * its readiness rule ignores the carrier on newer SDKs.
 */
package com.galravo.backup.devices;

import android.os.Build;

import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.utils.BackupUtils;

@SuppressWarnings({"UnusedDeclaration", "StringEquality"})
public class GtI9100Config extends GtI9000Config {

	public GtI9100Config() {
		deviceModel = "GT_I9100";

        if(BackupUtils.parseInt(Build.VERSION.SDK) > 15) {
            accountType = "LOCAL";
            accountName = "My calendar";
        } else if(BackupUtils.parseInt(Build.VERSION.SDK) > 13) {
            accountType = "LOCAL";
        }
    }

    @Override
    protected void initExtSdPath(){
        if(BackupUtils.parseInt(Build.VERSION.SDK) > 15)
            extSdPath = "/storage/extSdCard/";
        else 
            extSdPath =  getBasePath() + "external_sd/";
    }

    @Override
    public boolean isReady(){
        // && binds first, so this is (carrier not PELE and ready) or SDK above 13. SDK 14 is ready
        // even on PELE, while SDK 10 needs both a non-PELE carrier and ready.
        return DeviceInfo.carrier != DeviceInfo.Carrier.PELE && ready || BackupUtils.parseInt(Build.VERSION.SDK) > 13;
    }
}
