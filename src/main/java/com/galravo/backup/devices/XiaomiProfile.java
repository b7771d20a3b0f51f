/*
 * A profile with a local account, not ready by default, that detects the external card at runtime.
 * It rebuilds its directory lists whenever the card path changes. Recordings are looked for only
 * under MIUI/sound_recorder/ on the base path, while the base, picture, data and video lists gain
 * card entries when a card is present.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class XiaomiProfile extends DefaultProfile {

    public XiaomiProfile() {
        deviceModel = "Xiaomi";
        accountType = "LOCAL";
        ready = false;
    }

    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{ 0,1,2,60,61};
        hiddenIndexes = new int[]{61};
    }

    protected void initDirs() {
        // All lists are rebuilt from scratch here, so a rebuild after a card change does not grow them.
        baseDirs = new String[]{getBasePath()};
        pictureDirs = new String[]{getBasePath() + "DCIM/Camera/"};
        audioDirs = new String[]{getBasePath()};
        recordingDirs = new String[]{getBasePath() + "MIUI/sound_recorder/"};
        dataDirs = new String[]{getBasePath()};
        videoDirs = new String[]{getBasePath() + "DCIM/Camera/"};
        // Without a card path the lists stay base-path only. Audio and recording never get card
        // entries in this method.
        if (TextUtils.isEmpty(extSdPath)) return;
        baseDirs = appendPaths(baseDirs, extSdPath);
        pictureDirs = appendPaths(pictureDirs, extSdPath + "DCIM/Camera/");
        dataDirs = appendPaths(dataDirs, extSdPath);
        videoDirs = appendPaths(videoDirs, extSdPath + "DCIM/Camera/");
    }

    @Override
    public boolean refreshExtSdPath() {
        final String prevExtSdPath = extSdPath;
        initExtSdPath();
        // When nothing changed, it defers to the parent's refreshExtSdPath and returns that
        // result.
        if ((prevExtSdPath == null && extSdPath == null) || TextUtils.equals(prevExtSdPath, extSdPath))
            return super.refreshExtSdPath();
        // A changed card path, such as null becoming a mounted card, rebuilds the lists here and
        // returns true.
        initDirs();
        return true;
    }

    protected void initExtSdPath() {
        File sd = StorageMountFinder.findExternalStorage(true);
        // Stores null when no card is found; otherwise stores the absolute path ending in a
        // separator.
        extSdPath = sd == null ? null : sd.getAbsolutePath().endsWith(File.separator) ? sd.getAbsolutePath() : sd.getAbsolutePath() + File.separator;
    }
}
