/*
 * Huawei CAM-L21 profile whose external card is found at run time on SDK M and later; below M the
 * G510 parent fixes it. initDirs rebuilds all six lists from the base path, then adds card entries
 * only when a card path exists. refreshExtSdPath repeats the lookup, so a card mounted or removed
 * later is picked up.
 */
package com.galravo.backup.devices;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import com.galravo.backup.utils.StorageMountFinder;

@SuppressWarnings({"ConstantConditions"})
public class HuaweiCaml21Config extends HuaweiG510Config {

	public HuaweiCaml21Config() {
		deviceModel = "Huawei CAM-L21";
		ready = true;
		accountName = "Phone";
		accountType = "com.android.huawei.phone";
	}

    @Override
    protected void initDirs(){
        // The parent's initDirs is not called; these assignments replace every list.
        audioDirs = new String[]{ getBasePath() };
        recordingDirs = new String[] { getBasePath() + "Recordings/" };

        baseDirs = new String[]{ getBasePath() };
        pictureDirs = new String[]{ getBasePath() + "DCIM/Camera/" };
        dataDirs = new String[]{ getBasePath() };
        videoDirs = new String[]{ getBasePath() + "DCIM/Camera/" };

        // A null or empty card path leaves the internal-only lists in place.
        if (TextUtils.isEmpty(extSdPath))
            return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Recordings/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    // Re-reads the external SD path and rebuilds the directory lists when it has changed
    @Override
    public boolean refreshExtSdPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String oldExtSdPath = extSdPath;
            initExtSdPath();
            // Both null counts as unchanged. Any other difference, such as null to "/mnt/card/",
            // rebuilds the lists and returns true.
            if ((oldExtSdPath != null || extSdPath != null) && !TextUtils.equals(oldExtSdPath, extSdPath)) {
                initDirs();
                return true;
            }
        }
        // Below M, or when nothing changed, the result comes from the parent's refreshExtSdPath.
        return super.refreshExtSdPath();
    }

    @Override
    protected void initExtSdPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            extSdPath = null;
            final File f = StorageMountFinder.findExternalStorage(true);
            // Adds a trailing separator when one is missing, so "/mnt/card" becomes "/mnt/card/"
            // and suffixes like "DCIM/Camera/" join correctly.
            if (f != null)
                extSdPath = f.getAbsolutePath().endsWith(File.separator)
                        ? f.getAbsolutePath()
                        : f.getAbsolutePath() + File.separator;
        } else
            super.initExtSdPath();
    }
}
