/*
 * LG E460 profile with fixed internal and card paths. initDirs builds every list from scratch as
 * one internal entry followed by one card entry. reset then adds AudioBackup recording folders,
 * paired with the matching audio roots, but only when the detected carrier is PELE, so those
 * entries exist only once super.reset() has returned.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.config.DeviceInfo;

public class LgE460Profile extends IoAccess
{
    public LgE460Profile()
    {
        deviceModel = "LG-E460f";
        accountName = "Phone";
        accountType = "com.lge.sync";
        // Same id list as the other LG profiles in this package, plus one extra "6:0" entry.
        addContentIds(DBconstans.ContentType.Contact+"", new String[] {
                "1:17", "1:18", "1:24", "1:144", "1:80", "1:48", "1:82", "1:81", "20:131089", "20:131090", "20:131096",
                "6:0"
        });
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        supportedIndexes = new int[] {0, 2, 29, 30, 33};
        hiddenIndexes = new int[]{30, 33};
    }

    @Override
    protected void initDirs()
    {
        // Assigns fresh arrays without calling super.initDirs, so nothing the parent's version
        // would set survives here.
        baseDirs = new String[] { getBasePath(), extSdPath };
        pictureDirs = new String[] { getBasePath() + "DCIM/100LGDSC/", extSdPath + "DCIM/100LGDSC/" };
        audioDirs = new String[] { getBasePath(), extSdPath };
        recordingDirs = new String[] { getBasePath() + "VoiceRecorder/my_sounds/", extSdPath + "VoiceRecorder/my_sounds/" };
        dataDirs = new String[] { getBasePath(), extSdPath };
        videoDirs = new String[] { getBasePath() + "DCIM/100LGDSC/", extSdPath + "DCIM/100LGDSC/" };
    }

    @Override
    protected void initExtSdPath()
    {
        extSdPath = "/storage/external_SD/";
    }

    @Override
    public void reset()
    {
        super.reset();
        if (DeviceInfo.carrier == DeviceInfo.Carrier.PELE)
        {
            // Two roots are appended to match the two AudioBackup folders on the next line.
            audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath(), extSdPath});
            recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "AudioBackup/", extSdPath + "AudioBackup/"});
        }
    }

    @Override
    public boolean isSingleAccount()
    {
        return true;
    }
}
