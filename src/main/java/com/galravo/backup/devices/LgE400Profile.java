/*
 * LG E400 profile whose card sits at a fixed folder under the internal storage root, so no
 * detection is needed. initDirs appends internal and card locations to every inherited list. The
 * default account is a fixed entry of the shared accounts table.
 */
package com.galravo.backup.devices;

public class LgE400Profile extends IoAccess
{
    public LgE400Profile()
    {
        deviceModel = "LG_E400";
        accountName = "LG Mobile Sync";
        accountType = "com.lge.sync";
    }
    
    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[] {0, 2, 32};
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();

        // extSdPath is listed twice in the base, data and audio lists, so each gains three
        // entries, matching the three picture, video and recording folders.
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{getBasePath(), extSdPath, extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{getBasePath() + "DCIM/100LGDSC/", extSdPath + "DCIM/100LGDSC/", extSdPath + "DCIM/Camera/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{getBasePath(), extSdPath, extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{getBasePath() + "DCIM/100LGDSC/", extSdPath + "DCIM/100LGDSC/", extSdPath + "DCIM/Camera/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath(), extSdPath, extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "SoundRecorder/", extSdPath + "SoundRecorder/", extSdPath + "AudioBackup/"});
    }

    @Override
    protected void initExtSdPath()
    {
        // Example: a base path of /mnt/sdcard/ gives /mnt/sdcard/_ExternalSD/.
        extSdPath = getBasePath() + "_ExternalSD/";
    }

    @Override
    public DeviceProfile.AccountDescriptor getDefaultAccount()
    {
        return DeviceProfile.accounts[32];
    }

    @Override
    public boolean isInternalOnly()
    {
        return false;
    }
}
