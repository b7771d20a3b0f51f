/*
 * LG E975 profile that limits scanning to internal storage. initDirs replaces every list with a
 * single internal entry and excludes AudioBackup/, and the profile declares call support and a
 * single account.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;

public class LgE975Profile extends IoAccess
{
    public LgE975Profile()
    {
        deviceModel = "LG-E975";
        accountName = "Phone";
        accountType = "com.lge.sync";
        addContentIds(DBconstans.ContentType.Contact+"", new String[] {
                "1:17", "1:18", "1:24", "1:144", "1:80", "1:48", "1:82", "1:81", "20:131089", "20:131090", "20:131096"
        });
    }

    @Override
    protected void initIndexes()
    {
        super.initIndexes();
        // Hidden entries come from the supported list; here only 33.
        supportedIndexes = new int[] {0, 2, 29, 33};
        hiddenIndexes = new int[]{33};
    }

    @Override
    protected void initDirs()
    {
        // Without super.initDirs, any parent defaults are replaced rather than extended.
        excludedDirs = new String[]{"AudioBackup/"};
        baseDirs = new String[]{ getBasePath() };
        pictureDirs = new String[] { getBasePath() + "DCIM/100LGDSC/" };
        audioDirs = new String[]{ getBasePath() };
        recordingDirs = new String[] { getBasePath() + "VoiceRecorder/" };
        dataDirs = new String[]{ getBasePath() };
        videoDirs = new String[] { getBasePath() + "DCIM/100LGDSC/" };
    }

    @Override
    public boolean supportsCalls(){ return true; }

    @Override
    public boolean isSingleAccount()
    {
        return true;
    }
}
