/*
 * Base Sony profile: sets the model, account and index lists, declares notes support and a single
 * account, and adds 100ANDRO camera folders to the inherited lists. Card entries, including an
 * AudioBackup recording folder, are appended only when extSdPath is non-empty; by default that
 * path is /mnt/ext_card/.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class SonyProfile extends IoAccess
{
    public SonyProfile()
    {
        deviceModel = "SONY";
        accountName = "SYNCML-ORPHANED";
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[] {16, 0, 1, 2, 31, 41};
        hiddenIndexes = new int[]{31, 41};
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();

        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{getBasePath()});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{getBasePath() + "DCIM/100ANDRO/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{getBasePath()});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{getBasePath() + "DCIM/100ANDRO/"});
        // Internal entries are added before this check, so with no card the picture, video, base
        // and data lists still gain their root and 100ANDRO entries.
        if (TextUtils.isEmpty(extSdPath))
            return;
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioBackup/"});
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/100ANDRO/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/100ANDRO/"});
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/mnt/ext_card/";
    }

    @Override
    public boolean supportsNotes(){ return true; }

    @Override
    public boolean isSingleAccount()
    {
        return true;
    }
}
