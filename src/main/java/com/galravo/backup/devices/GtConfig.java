/*
 * Base profile for the GT devices: it turns off strict mode, uses a "local" account and limits the
 * supported indexes. It points audio at the base path and recordings at its Sounds/ folder.
 * Subclasses that call super.initDirs() receive these lists before adding their own.
 */
package com.galravo.backup.devices;

@SuppressWarnings({"ConstantConditions"})
public class GtConfig extends DefaultProfile {

	public GtConfig() {
		deviceModel = "GT";
		strict = false;
		accountName = "local";
		accountType = "local";
	}

    @Override
    protected void initIndexes(){
        super.initIndexes();

        supportedIndexes = new int[]{0, 1, 2, 10, 11, 47};
        // Both hidden indexes, 11 and 47, also appear in supportedIndexes.
        hiddenIndexes = new int[]{11, 47};
    }

    @Override
    protected void initDirs(){
        super.initDirs();

        audioDirs = new String[]{getBasePath()};
        recordingDirs = new String[] { getBasePath() + "Sounds/" };

        // Without a card path, all six lists keep only their base-path entries.
        if(null != extSdPath) {
            audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
            recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Sounds/"});

            baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
            pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
            dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
            videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
        }
    }
}
