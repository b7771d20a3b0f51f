/*
 * LG D850 profile that takes its folder layout from LgD683AudioProfile and changes only how the
 * card path is found. refreshExtSdPath re-detects the path and rebuilds the lists through initDirs
 * when it differs from the last value.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class LgD850Profile extends LgD683AudioProfile
{
    public LgD850Profile()
    {
        deviceModel = "LG-D850";
    }

    // Re-reads the SD card path and rebuilds the directory lists if it changed
    @Override
    public boolean refreshExtSdPath()
    {
        String lastExtSdPath = extSdPath;
        initExtSdPath();
        if (((lastExtSdPath == null) && (extSdPath == null)) || (TextUtils.equals(lastExtSdPath, extSdPath)))
        {
            return super.refreshExtSdPath();
        }
        initDirs();
        return true;
    }

    @Override
    protected void initExtSdPath()
    {
        File externalStorage = StorageMountFinder.findExternalStorage(false);
        // The trailing separator lets subfolder names be appended directly.
        extSdPath = externalStorage == null? null : (externalStorage.getAbsolutePath().endsWith(File.separator) ? externalStorage.getAbsolutePath() : externalStorage.getAbsolutePath() + File.separator);
    }
}
