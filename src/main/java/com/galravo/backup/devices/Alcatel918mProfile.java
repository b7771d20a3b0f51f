/*
 * Profile for the Alcatel 918M: the constructor fixes model and account strings, and initDirs adds
 * the storage root to audioDirs, paired with its SoundRec folder in recordingDirs.
 */
package com.galravo.backup.devices;

public class Alcatel918mProfile extends AlcatelProfile
{
    public Alcatel918mProfile()
    {
        deviceModel = "Alcatel_918M";
        accountName = "nobody@localhost";
        accountType = "localhost";
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "SoundRec/"});
    }

    @Override
    public String getSerialNumber()
    {
        // Fixed string, the same for every instance, with no hardware value read.
        return "indicate_phone_or_sim_contact";
    }
}
