/*
 * Profile for the Alcatel 996: sets model and account strings, and initDirs adds the storage root
 * to audioDirs, paired with its myrecorder folder in recordingDirs.
 */
package com.galravo.backup.devices;

public class Alcatel996Profile extends AlcatelProfile
{
    public Alcatel996Profile()
    {
        deviceModel = "Alcatel_996";
        accountName = "Local host calendar";
        accountType = "Local host calendar";
    }
    @Override
    protected void initDirs()
    {
        super.initDirs();
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "myrecorder/"});
    }
}
