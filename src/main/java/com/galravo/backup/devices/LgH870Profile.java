/*
 * LG H870 profile that reuses LgD802Profile2's contact ids and indexes but replaces its folder
 * layout, with HDAudioRecorder recordings and no excluded folders. initDirs always starts from
 * internal-only lists, then adds one card entry per list when a card path is known.
 * refreshExtSdPath rebuilds the lists when re-detection gives a different path.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class LgH870Profile extends LgD802Profile2
{
    public LgH870Profile()
    {
        deviceModel = "LG-H870";
    }

    @Override
    protected void initDirs()
    {
        // The empty array clears the AudioBackup/ exclusion the parent sets on API level 18 and
        // below.
        excludedDirs = new String[]{};
        baseDirs = new String[]{ getBasePath() };
        pictureDirs = new String[] { getBasePath() + "DCIM/Camera/" };
        audioDirs = new String[]{ getBasePath() };
        recordingDirs = new String[] { getBasePath() + "HDAudioRecorder/my_sounds/" };
        dataDirs = new String[]{ getBasePath() };
        videoDirs = new String[] { getBasePath() + "DCIM/Camera/" };
        // A null or empty card path leaves each list with exactly one internal entry.
        if (TextUtils.isEmpty(extSdPath)) return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "HDAudioRecorder/my_sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    public boolean refreshExtSdPath()
    {
        String lastExtSdPath = extSdPath;
        initExtSdPath();
        if (((lastExtSdPath == null) && (extSdPath == null)) || (TextUtils.equals(lastExtSdPath, extSdPath)))
            return super.refreshExtSdPath();
        else
        {
            initDirs();
            return true;
        }
    }

    @Override
    protected void initExtSdPath()
    {
        // Passes false to findExternalStorage, whereas the parent passes true.
        File externalStorage = StorageMountFinder.findExternalStorage(false);
        // Example: a mount at /storage/card becomes /storage/card/, so extSdPath + "DCIM/Camera/"
        // gives /storage/card/DCIM/Camera/.
        extSdPath = externalStorage == null? null : (externalStorage.getAbsolutePath().endsWith(File.separator) ? externalStorage.getAbsolutePath() : externalStorage.getAbsolutePath() + File.separator);
    }
}
