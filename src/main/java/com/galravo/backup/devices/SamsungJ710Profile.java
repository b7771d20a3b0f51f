/*
 * Samsung J710 profile that keeps SamsungSmG930Profile's picture, video, base and data lists but
 * rebuilds audio and recordings around the Voice Recorder and Sounds folders. When a card path is
 * set, the same two folders and the card's camera and root locations are appended.
 * refreshExtSdPath rebuilds everything only when the re-detected path differs.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class SamsungJ710Profile extends SamsungSmG930Profile
{
    public SamsungJ710Profile()
    {
        super();
        deviceModel = "SM_J710F";
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();
        // Fresh arrays discard the parent's audio and recording entries, so only the folders named
        // here are scanned.
        audioDirs = new String[]{getBasePath()};
        recordingDirs = new String[]{getBasePath() + "Voice Recorder/"};
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "Sounds/"});
        if (TextUtils.isEmpty(extSdPath)) return;

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Voice Recorder/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "Sounds/"});
        baseDirs = DeviceProfile.appendPaths(baseDirs, new String[]{extSdPath});
        pictureDirs = DeviceProfile.appendPaths(pictureDirs, new String[]{extSdPath + "DCIM/Camera/"});
        dataDirs = DeviceProfile.appendPaths(dataDirs, new String[]{extSdPath});
        videoDirs = DeviceProfile.appendPaths(videoDirs, new String[]{extSdPath + "DCIM/Camera/"});
    }

    @Override
    public boolean refreshExtSdPath()
    {
        String lastExtSdPath = extSdPath;
        initExtSdPath();
        // Unlike the LG profiles, an unchanged path returns false directly without asking the
        // parent.
        if (((lastExtSdPath == null) && (extSdPath == null)) || (TextUtils.equals(lastExtSdPath, extSdPath)))
            return false;
        else
        {
            initDirs();
            return true;
        }
    }
}
