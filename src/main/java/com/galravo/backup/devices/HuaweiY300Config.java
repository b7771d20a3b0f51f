/*
 * Huawei Y300-0151 profile, ready, with a Huawei phone account and the card path
 * "/storage/sdcard1/". initDirs extends the parent lists with a base-path audio root and a
 * Recordings folder, then adds card entries when a card path is set.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiY300Config extends HuaweiConfig {

	public HuaweiY300Config() {
		deviceModel = "Huawei Y300-0151";
		ready = true;
		accountName = "Phone";
		accountType = "com.android.huawei.phone";
	}

    @Override
    protected void initDirs(){
        super.initDirs();

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "Recordings/"});

        // Subclasses that clear the card path end here, for example the P7 when no card is
        // mounted.
        if (TextUtils.isEmpty(extSdPath))
            return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // The two card roots match the two recording folders added next.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Recordings/", extSdPath + "AudioBackup/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});

    }

    @Override
    protected void initExtSdPath(){
        extSdPath = "/storage/sdcard1/";
    }

}
