/*
 * Calendar-account profile that detects the external card at run time. It adds the card root and
 * its voice-recorder folder to the audio and recording lists, and rebuilds the lists when the card
 * path changes.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class SamsungSmG930Profile extends CalendarProfile {
	
	public SamsungSmG930Profile() {
		deviceModel = "SM_G930";
	}
	
	@Override
	protected void initDirs() {
		super.initDirs();
		
		// Skipped when no card was detected, so no card entries are added then.
		if (!TextUtils.isEmpty(extSdPath)) {
			audioDirs = appendPaths(audioDirs, new String[] {extSdPath});
			recordingDirs = appendPaths(recordingDirs, new String[] {extSdPath + "Voice Recorder/"});
		}
	}

	@Override
	public boolean refreshExtSdPath() {
		String oldPath = extSdPath;
		
		initExtSdPath();
		
		// On a change the lists are rebuilt and true is returned; otherwise the parent's
		// refreshExtSdPath decides the result.
		if ((oldPath != null || extSdPath != null) && !TextUtils.equals(oldPath, extSdPath)) {
			initDirs();
			return true;
		}
		
		return super.refreshExtSdPath();
	}

	@Override
	protected void initExtSdPath() {
		File f = StorageMountFinder.findExternalStorage(false);
		// A trailing separator is added as needed, so extSdPath + "Voice Recorder/" forms a proper
		// path.
		extSdPath = f == null? null : f.getAbsolutePath().endsWith(File.separator) ? f.getAbsolutePath() : f.getAbsolutePath() + File.separator;
	}
}
