/*
 * HTC_One New profile: it registers extra contact content ids and builds its directory lists only
 * from the base path, with no card entries.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;

@SuppressWarnings({"UnusedDeclaration", "StringConcatenationMissingWhitespace", "HardcodedFileSeparator"})
public class HtcOneNewConfig extends HtcPcSyncConfig {

    public HtcOneNewConfig() {
        deviceModel = "HTC_One New";
        ready = true;

        // Appending "" turns the Contact constant into its string key; 21 id strings are
        // registered under it.
        addContentIds(DBconstans.ContentType.Contact + "",
                new String[]{"1:16", "1:17", "1:18", "1:24", "1:48", "1:80", "1:81", "1:82", "1:144"
                        , "10:16", "11:16", "12:16", "13:16", "14:16", "17:16", "19:16", "20:131089"
                        , "20:131090", "20:131096", "50:18", "50:24"});
    }

    @Override
    protected void initDirs() {
        // super.initDirs() is not called, so every list here replaces the parent's list instead of
        // extending it.
        excludedDirs = new String[]{"AudioBackup/"};

        baseDirs = new String[] { getBasePath() };
        pictureDirs = new String[] { getBasePath() + "DCIM/100MEDIA/" };

        audioDirs = new String[] { getBasePath() };
        recordingDirs = new String[] { getBasePath() + "My Documents/My Recordings/" };

        dataDirs = new String[] { getBasePath() };
        videoDirs = new String[] { getBasePath() + "DCIM/100MEDIA/" };
    }
}
