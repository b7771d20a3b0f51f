/*
 * HTC_Desire_610 profile that moves the base path to "/storage/emulated/0/" and uses a fixed
 * "/storage/ext_sd/" card.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"UnusedDeclaration"})
public class HtcDesire610Config extends HtcPcSyncConfig {

	public HtcDesire610Config() {
		deviceModel = "HTC_Desire_610";
	}

    @Override
    protected void initDirs(){
        // Set before super.initDirs() so the inherited lists are built from the new base path.
        setBasePath("/storage/emulated/0/");
        super.initDirs();

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs,
                new String[]{extSdPath + "My Documents/My Recordings/"});

        // Base and data each get the card root twice, so they grow by the same two entries as the
        // picture and video lists beside them.
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath, extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/100MEDIA/", extSdPath + "DCIM/Camera/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath, extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/100MEDIA/", extSdPath + "DCIM/Camera/"});
    }

    @Override
    protected void initExtSdPath(){
        extSdPath = "/storage/ext_sd/";
    }
}
