/*
 * Sony D2004 profile that uses /storage/emulated/0/ as its root and a fixed /storage/sdcard1/
 * card.
 */
package com.galravo.backup.devices;

public class SonyD2004Profile extends SonyProfile
{
    public SonyD2004Profile()
    {
        super();
        deviceModel = "Sony_D2004";
    }

    @Override
    protected void initDirs()
    {
        // Set before super.initDirs so the parent's lists are built on this root.
        setBasePath("/storage/emulated/0/");
        super.initDirs();
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/100ANDRO/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        // The AudioBackup/ recording folder pairs with the card root appended to audioDirs just
        // above.
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioBackup/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/100ANDRO/"});
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/storage/sdcard1/";
    }
}
