/*
 * A profile base that finds the external card at runtime and rebuilds its directory lists when the
 * card path changes. initDirs adds base-path entries to what the parent builds, plus card-path
 * audio and Music/Messaging/ recording entries when a card is present. refreshExtSdPath reruns
 * initDirs only when the card path changes. SMS and messages are reported as supported and notes
 * as not supported.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class PrimaryStorageProfile extends SonyProfile {
    public PrimaryStorageProfile() {
        deviceModel = "F3311";
        accountName = null;
        accountType = "com.google";
    }

    protected void initDirs() {
        super.initDirs();
        audioDirs = appendPaths(audioDirs, getBasePath());
        recordingDirs = appendPaths(recordingDirs, getBasePath() + "Music/Messaging/");
        // Without a card path, only the base-path entries are added.
        if (TextUtils.isEmpty(extSdPath)) return;
        audioDirs = appendPaths(audioDirs, extSdPath);
        recordingDirs = appendPaths(recordingDirs, extSdPath + "Music/Messaging/");
    }


    @Override
    public boolean refreshExtSdPath() {
        final String prevExtSdPath = extSdPath;
        initExtSdPath();
        // Both null, or equal strings, count as no change. TextUtils.equals already returns true
        // for two nulls, so the first test only short-circuits.
        if ((prevExtSdPath == null && extSdPath == null) || TextUtils.equals(prevExtSdPath, extSdPath))
            return false;
        // Rebuilds with the new extSdPath, dispatching to a subclass override of initDirs when one
        // exists.
        initDirs();
        return true;
    }

    protected void initExtSdPath() {
        File sd = StorageMountFinder.findExternalStorage(true);
        // Stores null when no card is found; otherwise stores the absolute path ending in a
        // separator.
        extSdPath = sd == null ? null : sd.getAbsolutePath().endsWith(File.separator) ? sd.getAbsolutePath() : sd.getAbsolutePath() + File.separator;
    }

    @Override
    public boolean supportsSms(){
        return true;
    }

    @Override
    public boolean supportsNotes(){
        return false;
    }

    @Override
    public boolean supportsMessages(){
        return true;
    }

}
