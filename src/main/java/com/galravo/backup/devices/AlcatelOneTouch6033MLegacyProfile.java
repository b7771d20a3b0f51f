/*
 * A variant of the 6033M profile with the same model string. It sets the base path to the sdcard1
 * mount, uses sdcard0 as the card path, and turns calendar support off.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class AlcatelOneTouch6033MLegacyProfile extends AlcatelOneTouch6033MProfile {
    public AlcatelOneTouch6033MLegacyProfile() {
        deviceModel = "ALCATEL ONE TOUCH 6033M";
    }

    protected void initDirs() {
        // Runs before super.initDirs, so the parent builds its directory lists only after the base
        // path has been set.
        setBasePath("/storage/sdcard1/");
        super.initDirs();
        if (!TextUtils.isEmpty(extSdPath)){
            // Appended after the parent replaced audioDirs and recordingDirs with base-path-only
            // arrays, so the card entries follow those.
            audioDirs = appendPaths(audioDirs, extSdPath);
            recordingDirs = appendPaths(recordingDirs, extSdPath + "Recording/");
        }
    }

    protected void initExtSdPath() {
        extSdPath = "/storage/sdcard0/";
    }


   public boolean supportsCalendar(){
    return false;
   }
}
