/*
 * Reuses the C6603 profile under another model string, choosing the recording folder and the card
 * mount from the platform API level.
 */
package com.galravo.backup.devices;

import android.os.Build;

import com.galravo.backup.utils.BackupUtils;

public class SonyC6902Profile extends SonyC6603Profile {
    public SonyC6902Profile() {
        deviceModel = "C6902";
    }

    @Override
    protected void initDirs() {
        excludedDirs = new String[] { "AudioBackup/" };
        baseDirs = appendPaths(baseDirs, getBasePath(), extSdPath);
        pictureDirs = appendPaths(pictureDirs, getBasePath() + "DCIM/100ANDRO/", extSdPath + "DCIM/100ANDRO/");
        audioDirs = appendPaths(audioDirs, getBasePath(), extSdPath);
        // Build.VERSION.SDK holds the API level as a string. Levels 19 and 20 use recorder/
        // folders, and any other level uses AudioBackup/, which is still listed in excludedDirs.
        int api = BackupUtils.parseInt(Build.VERSION.SDK);
        if(api >18 && api <21 )
        	recordingDirs = appendPaths(recordingDirs, getBasePath()   + "recorder/",
        			                                             extSdPath + "recorder/");
        else
        	recordingDirs = appendPaths(recordingDirs, getBasePath() + "AudioBackup/", extSdPath + "AudioBackup/");
        dataDirs = appendPaths(dataDirs, getBasePath(), extSdPath);
        videoDirs = appendPaths(videoDirs, getBasePath() + "DCIM/100ANDRO/", extSdPath + "DCIM/100ANDRO/");
    }

    protected void initExtSdPath() {
        // API 19 and above use /storage/sdcard1/; 18 and below use /storage/removable/sdcard1/.
        extSdPath = BackupUtils.parseInt(Build.VERSION.SDK) > 18 ? "/storage/sdcard1/":"/storage/removable/sdcard1/";
    }
}
