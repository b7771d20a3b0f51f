/*
 * LG M700 profile that reuses LgD802Profile2's contact ids and indexes with its own folder layout:
 * camera pictures and video in DCIM/Camera, recordings in AudioRecorder/my_sounds, and nothing
 * excluded. initDirs builds internal-only lists, then adds a card entry to each when a card path
 * is known. refreshExtSdPath reruns it whenever re-detection changes that path.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class LgM700Profile extends LgD802Profile2
{
    public LgM700Profile()
    {
        deviceModel = "LG-M700";
    }

    @Override
    protected void initDirs()
    {
        // Clears the AudioBackup/ exclusion that the parent adds on API level 18 and below.
        excludedDirs = new String[]{};
        baseDirs = new String[]{ getBasePath() };
        pictureDirs = new String[] { getBasePath() + "DCIM/Camera/" };
        audioDirs = new String[]{ getBasePath() };
        recordingDirs = new String[] { getBasePath() + "AudioRecorder/my_sounds/" };
        dataDirs = new String[]{ getBasePath() };
        videoDirs = new String[] { getBasePath() + "DCIM/Camera/" };
        // Stopping here leaves each list with its single internal entry.
        if (TextUtils.isEmpty(extSdPath)) return;

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioRecorder/my_sounds/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    public boolean refreshExtSdPath()
    {
        String lastExtSdPath = extSdPath;
        initExtSdPath();
        // An unchanged result, null both times included, keeps the current lists and lets the
        // parent decide the return value.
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
        File externalStorage = StorageMountFinder.findExternalStorage(false);
        extSdPath = externalStorage == null? null : (externalStorage.getAbsolutePath().endsWith(File.separator) ? externalStorage.getAbsolutePath() : externalStorage.getAbsolutePath() + File.separator);
    }
}
