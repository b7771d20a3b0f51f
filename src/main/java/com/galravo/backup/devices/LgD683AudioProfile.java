/*
 * Replaces every folder list with phone folders plus, when extSdPath is set, the same folders on a
 * fixed card path. It keeps the accounts and content ids that LgD802Profile sets up.
 */
package com.galravo.backup.devices;

import com.galravo.backup.utils.BackupUtils;

public class LgD683AudioProfile extends LgD802Profile {

	public LgD683AudioProfile() {
		deviceModel = "LG-D683";
	}

	@Override
	protected void initDirs() {
		// super.initDirs is not called, so the version-dependent lists of LgD802Profile do not
		// apply here.
		excludedDirs = new String[] {"AudioBackup/"};

		baseDirs = new String[] {getBasePath()};
		pictureDirs = new String[] {getBasePath() + "DCIM/Camera/"};
		// The base path appears twice, as many entries as recordingDirs has.
		audioDirs = new String[] {getBasePath(), getBasePath()};
		recordingDirs = new String[] {getBasePath() + "VoiceRecorder/my_sounds/", getBasePath() + "AudioBackup/"};
		dataDirs = new String[] {getBasePath()};
		videoDirs = new String[] {getBasePath() + "DCIM/Camera/"};

		// initExtSdPath runs before initDirs in the constructor, so at construction this branch
		// sees the fixed path.
		if (!BackupUtils.isEmpty(extSdPath)) {
			baseDirs = appendPaths(baseDirs, new String[] {extSdPath});
			pictureDirs = appendPaths(pictureDirs, new String[] {extSdPath + "DCIM/Camera/"});
			audioDirs = appendPaths(audioDirs, new String[] {extSdPath, extSdPath});
			recordingDirs = appendPaths(recordingDirs, new String[] {extSdPath + "VoiceRecorder/my_sounds/", extSdPath + "AudioBackup/"});
			dataDirs = appendPaths(dataDirs, new String[] {extSdPath});
			videoDirs = appendPaths(videoDirs, new String[] {extSdPath + "DCIM/Camera/"});
		}
	}
	
	@Override
	protected void initExtSdPath() {
		extSdPath = "/storage/external_SD/";
	}
}
