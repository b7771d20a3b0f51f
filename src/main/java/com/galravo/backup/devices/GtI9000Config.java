/*
 * GT_I9000 profile: the external card is an "external_sd/" folder under the base path, and
 * initDirs adds card entries to all six lists after GtConfig's. Audio gets the card root twice,
 * matched by two recording folders, AudioBackup/ and Sounds/.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class GtI9000Config extends GtConfig {

	public GtI9000Config() {
		deviceModel = "GT_I9000";
	}

    @Override
    protected void initDirs(){
        super.initDirs();

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioBackup/", extSdPath + "Sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    protected void initExtSdPath(){
        // For example, if getBasePath() returns "/mnt/sdcard/", the card path is
        // "/mnt/sdcard/external_sd/".
        extSdPath = getBasePath() + "external_sd/";
    }
}
