/*
 * TCL 5065X profile built on AlcatelOneTouch6033MProfile, with its own account, index lists and
 * sdcard0/sdcard1 paths.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class TclProfile extends AlcatelOneTouch6033MProfile
{
    public TclProfile()
    {
        super();
        deviceModel = "TCL 5065X";
        accountName = "Local";
        accountType = "LOCAL";
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[]{0, 1, 2, 39, 40};
        hiddenIndexes = new int[]{40};
    }

    @Override
    protected void initDirs()
    {
        // The root is set before super.initDirs so the inherited lists use /storage/sdcard0/.
        setBasePath("/storage/sdcard0/");
        super.initDirs();
        // The card audio root and its Recording/ folder are added only for a non-empty card path.
        if (TextUtils.isEmpty(extSdPath)) return;

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Recording/"});
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/storage/sdcard1/";
    }
}
