package com.galravo.backup.devices;

public class SamsungN910Profile extends GtN7300Config
{
    public SamsungN910Profile()
    {
        super();
        deviceModel = "SM_N910F";
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        // Replaces the parent's audio and recording lists outright. The card entry sits at index 1
        // of both, after the internal entry at index 0; with no card path, both lists drop it.
        audioDirs = DeviceProfile.appendPaths(new String[]{getBasePath()}, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(new String[]{getBasePath() + "Voice Recorder/"}, new String[]{extSdPath + "Voice Recorder/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }
}
