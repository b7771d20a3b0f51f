/*
 * LG K520 profile built on LgD958Profile: it keeps the inherited lists, appends card locations
 * when a card path is known, and finds that card through StorageMountFinder. refreshExtSdPath
 * compares the re-detected path with the previous one and rebuilds the lists through initDirs only
 * when it changed.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class LgK520Profile extends LgD958Profile
{
    public LgK520Profile()
    {
        deviceModel = "LG-K520";
    }

    @Override
    public void initIndexes()
    {
        super.initIndexes();
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();

        if (TextUtils.isEmpty(extSdPath)) return;
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // Two card roots match the two recording folders appended on the next line, keeping
        // audioDirs and recordingDirs the same length.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "VoiceRecorder/my_sounds/",  extSdPath + "AudioBackup/"});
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
        File externalStorage = StorageMountFinder.findExternalStorage(true);
        extSdPath = externalStorage == null? null : (externalStorage.getAbsolutePath().endsWith(File.separator) ? externalStorage.getAbsolutePath() : externalStorage.getAbsolutePath() + File.separator);
    }
}
