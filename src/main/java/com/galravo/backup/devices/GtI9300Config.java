/*
 * GT_I9300 profile on GtConfig, with a "My calendar"/"LOCAL" account and call support. Its card
 * path is "/storage/extSdCard/" above SDK 15 and "/mnt/extSdCard/" otherwise. initDirs adds that
 * card to all six lists after GtConfig's own entries.
 */
package com.galravo.backup.devices;

import android.os.Build;

import com.galravo.backup.utils.BackupUtils;

@SuppressWarnings({"UnusedDeclaration", "StringEquality"})
public class GtI9300Config extends GtConfig {

	public GtI9300Config() {
		deviceModel = "GT_I9300";
		accountName = "My calendar";
		accountType = "LOCAL";
	}

    @Override
    protected void initDirs(){
        super.initDirs();

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // The card root goes in twice, so audio grows by the same count as the two recording
        // folders added next.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioBackup/", extSdPath + "Sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }    

    @Override
    protected void initExtSdPath(){
        if(BackupUtils.parseInt(Build.VERSION.SDK) > 15)
            extSdPath = "/storage/extSdCard/";
        else 
            extSdPath = "/mnt/extSdCard/";
    }

    @Override
    public boolean supportsCalls(){
        return true;
    }
}
