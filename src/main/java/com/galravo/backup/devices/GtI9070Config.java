/*
 * GT_I9070 profile on the GT_I9000 base, whose calendar account and card path depend on the parsed
 * SDK level.
 */
package com.galravo.backup.devices;

import android.os.Build;

import com.galravo.backup.utils.BackupUtils;

@SuppressWarnings({"UnusedDeclaration"})
public class GtI9070Config extends GtI9000Config {

	public GtI9070Config() {
		deviceModel = "GT_I9070";

        // SDK 16 or higher sets both account fields; 14 or 15 changes only the type and keeps
        // GtConfig's "local" name.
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

}
