/*
 * HUAWEI G510-0251 profile, ready, with a Huawei phone account and a fixed "/storage/sdcard1/"
 * card path.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiG510Config extends HuaweiConfig {

	public HuaweiG510Config() {
		deviceModel = "HUAWEI G510-0251";
		ready = true;
		accountName = "Phone";
		accountType = "com.android.huawei.phone";
	}

    @Override
    protected void initDirs(){
        super.initDirs();

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // Audio gains three roots, the base path and then the card twice, matching the three
        // recording folders added next. The card entries use extSdPath as it stands when initDirs
        // runs.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath(), extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs,
                new String[]{getBasePath() + "Recordings/", extSdPath + "Recordings/",
                extSdPath + "AudioBackup/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    protected void initExtSdPath(){
        extSdPath =  "/storage/sdcard1/";
    }
}
