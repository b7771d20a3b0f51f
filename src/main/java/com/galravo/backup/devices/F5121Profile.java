/*
 * A profile that relies on the primary-storage parent's runtime card detection but builds every
 * directory list itself, without calling super.initDirs, and reports SMS support. The account has
 * no name and a fixed type.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class F5121Profile extends PrimaryStorageProfile {
    public F5121Profile() {
        deviceModel = "F5121";
        accountName = null;
        accountType = "com.google";
    }

    @Override
    protected void initDirs() {
           // Marks AudioBackup/ as excluded even though AudioBackup/ is also listed as a recording
           // folder below.
           excludedDirs =  new String [] { "AudioBackup/" };
        // All lists are rebuilt from scratch here, so a rebuild after a card change does not grow them.
        audioDirs = new String[]{getBasePath()};
        recordingDirs = new String[]{getBasePath() + "AudioBackup/"};
        audioDirs = appendPaths(audioDirs, getBasePath());
        // Adds Music/Messaging/ as a second recording folder next to AudioBackup/, following the
        // same pattern the parent uses.
        recordingDirs = appendPaths(recordingDirs, getBasePath() +  "Music/Messaging/");
        baseDirs = new String[]{getBasePath()};
        pictureDirs = new String[]{getBasePath() + "DCIM/100ANDRO/"};
        dataDirs = new String[]{getBasePath()};
        videoDirs = new String[]{getBasePath() + "DCIM/100ANDRO/"};
        // With no card detected, the lists stay base-path only. The parent's refreshExtSdPath
        // calls this method again when the card path changes.
        if (TextUtils.isEmpty(extSdPath)) return;
        audioDirs = appendPaths(audioDirs, extSdPath);
        recordingDirs = appendPaths(recordingDirs, extSdPath + "AudioBackup/");
        audioDirs = appendPaths(audioDirs, extSdPath);
        recordingDirs = appendPaths(recordingDirs, extSdPath + "Music/Messaging/");
        baseDirs = appendPaths(baseDirs, extSdPath);
        pictureDirs = appendPaths(pictureDirs, extSdPath + "DCIM/100ANDRO/");
        dataDirs = appendPaths(dataDirs, extSdPath);
        videoDirs = appendPaths(videoDirs, extSdPath + "DCIM/100ANDRO/");
    }

    @Override
    public boolean supportsSms(){
        return true;
    }}
