/*
 * A single-account profile with an orphaned-account name that narrows the index lists and reports
 * notes support. It adds a base-path entry and a fixed /mnt/ext_card/ entry to each directory
 * list.
 */
package com.galravo.backup.devices;

public class SonyC1504Profile extends SemcProfile {
    public SonyC1504Profile() {
        deviceModel = "C1504";
        accountName = "SYNCML-ORPHANED";
    }

    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{0,1,2,16,31};
        hiddenIndexes = new int[]{31};

    }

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
        videoDirs = appendPaths(videoDirs, getBasePath() + "DCIM/100ANDRO/", extSdPath + "DCIM/100ANDRO/");
    }

    protected void initExtSdPath() {
        extSdPath = "/mnt/ext_card/";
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
