/*
 * A single-account profile that registers three contact content ids and reports notes support. It
 * gives each directory list a base-path entry and a fixed /storage/sdcard1/ entry.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;

public class SonyC6603Profile extends SonyProfile {
    public SonyC6603Profile() {
        deviceModel = "C6603";
        addContentIds(DBconstans.ContentType.Contact + "", "20:131089", "20:131090", "20:131096");
    }

    @Override
    protected void initDirs() {
        // Marks AudioBackup/ as excluded even though AudioBackup/ is also listed as a recording
        // folder below.
        excludedDirs = new String[] { "AudioBackup/" };
        // Skips super.initDirs and passes the current arrays, whatever they hold at this point, to
        // appendPaths.
        baseDirs = appendPaths(baseDirs, getBasePath(), extSdPath);
        pictureDirs = appendPaths(pictureDirs, getBasePath() + "DCIM/100ANDRO/", extSdPath + "DCIM/100ANDRO/");
        audioDirs = appendPaths(audioDirs, getBasePath(), extSdPath);
        recordingDirs = appendPaths(recordingDirs, getBasePath() + "AudioBackup/", extSdPath + "AudioBackup/");
        dataDirs = appendPaths(dataDirs, getBasePath(), extSdPath);
        videoDirs = appendPaths(videoDirs, getBasePath() + "DCIM/100ANDRO/", extSdPath +"DCIM/100ANDRO/");
    }

    protected void initExtSdPath() {
        extSdPath = "/storage/sdcard1/";
    }
    
    
    @Override
    public boolean supportsNotes(){
        return true;
    }
    
    @Override
    public boolean isSingleAccount(){
    	return true;
    }
}
