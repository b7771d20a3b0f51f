/*
 * ST21a variant of the SEMC profile that flags special handling, hides index 31, and adds
 * /mnt/ext_card/ entries plus an internal recording folder.
 */
package com.galravo.backup.devices;

public class St21aProfile extends SemcProfile
{
    public St21aProfile()
    {
        super();
        deviceModel = "ST21a";
        specialHandling = true;
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        hiddenIndexes = new int[]{31};
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();

        // Uses the literal card path instead of extSdPath, so these entries do not depend on
        // whether initExtSdPath has run.
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{"/mnt/ext_card/"});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{"/mnt/ext_card/" + "DCIM/100ANDRO/"});
        // The two audio roots pair with the internal recording/ and card AudioBackup/ folders
        // below.
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath(), "/mnt/ext_card/"});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "recording/", "/mnt/ext_card/" + "AudioBackup/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{"/mnt/ext_card/"});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{"/mnt/ext_card/" + "DCIM/100ANDRO/"});
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/mnt/ext_card/";
    }
}
