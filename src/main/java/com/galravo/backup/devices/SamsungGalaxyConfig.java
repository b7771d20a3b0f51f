/*
 * Samsung_Galaxy profile, not ready and not strict, with a "local" account. Its second storage is
 * an "sd/" folder inside the base path, not extSdPath.
 */
package com.galravo.backup.devices;

public class SamsungGalaxyConfig extends DefaultProfile {

	public SamsungGalaxyConfig(){
		deviceModel = "Samsung_Galaxy";
		ready = false;
		strict = false;
		accountName = "local";
		accountType = "local";
	}

    @Override
    protected void initDirs(){
        super.initDirs();

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath() + "sd/"});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "sd/Sounds/"});

        // For example, a base of "/mnt/sdcard/" adds "/mnt/sdcard/sd/" twice, alongside the Camera
        // and ScreenCapture picture folders.
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{getBasePath() + "sd/", getBasePath() + "sd/"});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{getBasePath() + "sd/DCIM/Camera/", getBasePath() + "sd/ScreenCapture/"});

        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{getBasePath() + "sd/"});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{getBasePath() + "sd/DCIM/Camera/"});
    }
}
