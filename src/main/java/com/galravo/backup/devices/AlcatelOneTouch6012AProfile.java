/*
 * A ready device profile with a local account, whose base path is set to the sdcard1 mount while
 * its card path is sdcard0. Each media list gets entries under both roots, and calendar support is
 * turned off.
 */
package com.galravo.backup.devices;

public class AlcatelOneTouch6012AProfile extends AlcatelProfile {
    public AlcatelOneTouch6012AProfile() {
        deviceModel = "ONE TOUCH 6012A";
        ready = true;
        accountName = "PC Sync";
        accountType = "LOCAL";
        setBasePath("/storage/sdcard1/");
    }

    protected void initDirs() {
        super.initDirs();
        // Each list keeps what super.initDirs built and gains a card-path variant. Audio and
        // recording also gain base-path variants; for example, Recording/ is scanned under
        // /storage/sdcard0/ and under the base path.
        baseDirs = appendPaths(baseDirs, extSdPath);
        pictureDirs = appendPaths(pictureDirs, extSdPath + "DCIM/Camera/");
        audioDirs = appendPaths(audioDirs, extSdPath);
        recordingDirs = appendPaths(recordingDirs, extSdPath + "Recording/");
        audioDirs = appendPaths(audioDirs, getBasePath());
        recordingDirs = appendPaths(recordingDirs, getBasePath() + "Recording/");
        dataDirs = appendPaths(dataDirs, extSdPath);
        videoDirs = appendPaths(videoDirs, extSdPath + "DCIM/Camera/");
    }

    @Override
    protected void initExtSdPath() {
        extSdPath = "/storage/sdcard0/";
    }
    @Override
    public boolean supportsCalendar(){
        return false;
    }
}
