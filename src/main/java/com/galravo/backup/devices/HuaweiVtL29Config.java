/*
 * HUAWEI VT-L29 profile that keeps the P7's card lookup and refresh but builds every list itself.
 * The P7's refreshExtSdPath calls initDirs, so a changed card path runs this override.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

@SuppressWarnings({"UnusedDeclaration"})
public class HuaweiVtL29Config extends HuaweiP7Config {

	public HuaweiVtL29Config() {
		deviceModel = "HUAWEI VT-L29";
	}

    @Override
    protected void initDirs(){
        // The base path is set here because neither the P7 nor the Y300 initDirs runs.
        setBasePath("/storage/emulated/0");

        baseDirs = new String[]{ getBasePath() };
        pictureDirs = new String[]{ getBasePath() + "DCIM/Camera/" };
        dataDirs = new String[]{ getBasePath() };
        videoDirs = new String[]{ getBasePath() + "DCIM/Camera/" };

        // Like the lists above, these two are replaced instead of being appended to their
        // current contents.
        audioDirs = new String[]{getBasePath(), getBasePath()};
        recordingDirs = new String[]{getBasePath() + "Recordings/", getBasePath() + "Sounds/"};

        // A null or empty card path stops here with internal entries only. The P7 lookup gives
        // null when no card is found on SDK M and later.
        if (TextUtils.isEmpty(extSdPath))
            return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Recordings/", extSdPath + "Sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});

    }

}
