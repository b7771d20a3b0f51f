/*
 * Base SEMC profile: sets the model, account name and a fixed supported index list, and adds the
 * 100ANDRO and 100MSDCF DCIM folders under the storage root for pictures and video.
 */
package com.galravo.backup.devices;

public class SemcProfile extends IoAccess
{
    public SemcProfile()
    {
        deviceModel = "SEMC";
        accountName = "SYNCML-ORPHANED";
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[] {16, 0, 1, 2};
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();

        // The root is listed twice so base and data entries line up one-to-one with the two
        // picture and video folders.
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{getBasePath(), getBasePath()});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{getBasePath() + "DCIM/100ANDRO/", getBasePath() + "DCIM/100MSDCF/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{getBasePath(), getBasePath()});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{getBasePath() + "DCIM/100ANDRO/", getBasePath() + "DCIM/100MSDCF/"});
    }
}
