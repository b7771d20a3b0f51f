/*
 * R800a profile that extends the SEMC layout with app and Wi-Fi support and pairs the storage root
 * with its Recordings folder for audio.
 */
package com.galravo.backup.devices;

public class R800aProfile extends SemcProfile
{
    public R800aProfile()
    {
        deviceModel = "R800a";
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "Recordings/"});
    }

    @Override
    public boolean supportsApps(){ return true; }

    @Override
    public boolean supportsWifi(){ return true; }
}
