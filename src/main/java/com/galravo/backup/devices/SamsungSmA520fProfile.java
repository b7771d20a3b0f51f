/*
 * Extends the parent's audio and recording lists with a Music folder on the phone and, when a card
 * was detected, on the card as well.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

public class SamsungSmA520fProfile extends SamsungSmG930Profile {
	
	public SamsungSmA520fProfile() {
		deviceModel = "SM-A520F";
	}

	@Override
	protected void initDirs() {
		super.initDirs();

		audioDirs = appendPaths(audioDirs, new String[]{getBasePath()});
		recordingDirs = appendPaths(recordingDirs, new String[]{getBasePath() + "Music/"});

		// extSdPath comes from run-time detection and may be null or empty, in which case no card
		// entries are added.
		if (!TextUtils.isEmpty(extSdPath)) {
			this.audioDirs = appendPaths(audioDirs, new String[]{extSdPath});
			this.recordingDirs = appendPaths(recordingDirs, new String[]{extSdPath + "Music/"});
		}
	}

}
