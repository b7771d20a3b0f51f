/*
 * GT_N7300 profile whose card path depends on the carrier and, for PELE, on a setting that is
 * checked again on each reset.
 */
package com.galravo.backup.devices;

import com.galravo.backup.config.DeviceInfo;

@SuppressWarnings({"StringEquality"})
public class GtN7300Config extends GtConfig {

	public GtN7300Config() {
		deviceModel = "GT_N7300";
		accountName = "My calendar";
		accountType = "LOCAL";
	}

    @Override
    protected void initDirs() {
        super.initDirs();

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioBackup/", extSdPath +
                "Sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    protected void initExtSdPath(){
        // PELE gets "/storage/extSdCard/"; every other carrier value gets "/mnt/extSdCard/".
        extSdPath = DeviceInfo.carrier != DeviceInfo.Carrier.PELE ? "/mnt/extSdCard/" : "/storage/extSdCard/";
    }

    @Override
    public void reset(){
        super.reset();

        // Only PELE is rebuilt here. The path is re-read and dropped when the kitKat setting is on
        // and sdkLevel is at least 19. initDirs runs last so the lists use the final path.
        if(DeviceInfo.carrier == DeviceInfo.Carrier.PELE){
            initExtSdPath();
            if(AppSettings.kitKatDisabledExtSdCard && AppSettings.sdkLevel >= 19)
                extSdPath = null;

            initDirs();
        }
    }
}
