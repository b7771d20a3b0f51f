/*
 * Adds music and voice recording folders, on internal storage and on the card, to whatever the
 * parent's initDirs produced. Each recording folder is appended together with its storage root in
 * audioDirs. This gives four paired additions in the order internal music, card music, internal
 * voice, card voice.
 */
package com.galravo.backup.devices;

public class MusicVoiceRecordingsProfile extends PrimaryStorageProfile
{
    @Override
    protected void initDirs()
    {
        super.initDirs();
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "recordings/music recordings/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "recordings/music recordings/"});

        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{getBasePath()});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{getBasePath() + "recordings/voice recordings/"});
        audioDirs = DeviceProfile.appendPaths(audioDirs, new String[]{extSdPath});
        recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[]{extSdPath + "recordings/voice recordings/"});
    }

    @Override
    public boolean supportsNotes(){ return true; }
}
