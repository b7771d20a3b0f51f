/*
 * LG H930 profile that keeps the H870 layout but points recordings at AudioRecorder/my_sounds, on
 * internal storage and, when known, on the card.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class LgH930Profile extends LgH870Profile
{
    public LgH930Profile()
    {
        deviceModel = "LG-H930";
    }

    @Override
    protected void initDirs()
    {
        super.initDirs();
        recordingDirs = new String[] { getBasePath() + "AudioRecorder/my_sounds/" };
        if (TextUtils.isEmpty(extSdPath)) return;
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "AudioRecorder/my_sounds/"});
    }
}
