/*
 * Reuses the 6033M profile under another model string. It narrows the index lists and limits audio
 * and recording scans to the base path and a fixed card path.
 */
package com.galravo.backup.devices;

public class AlcatelIdol2SProfile extends AlcatelOneTouch6033MProfile {
    public AlcatelIdol2SProfile() {
        deviceModel = "ALCATEL One Touch Idol 2S OT-6050Y";
    }

    @Override
    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{0,1,39,40};
        hiddenIndexes = new int[]{40};
    }

    @Override
    protected void initDirs() {
        super.initDirs();
        // Replaces the parent's audio and recording lists outright, so the parent's Recording/
        // entries are dropped. The base, picture, data and video lists the parent built are kept.
        audioDirs = new String[] { getBasePath() , extSdPath  };
        recordingDirs = new String[] { getBasePath() + "myrecorder/",extSdPath + "myrecorder/" };
    }

    @Override
    protected void initExtSdPath() {
        extSdPath = "/storage/sdcard1/";
    }
}
