/*
 * Profile with one fixed phone account, extra contact content ids, a narrowed account table, and
 * folder lists that depend on the platform version.
 */
package com.galravo.backup.devices;

import android.os.Build;

import com.galravo.backup.AppData.DBconstans;

public class LgD802Profile extends DefaultProfile {

	public LgD802Profile() {
		deviceModel = "LG-D802";
		accountName = "Phone";
		accountType = "com.lge.sync";

		// The key is the string form of the contact content-type constant, and addContentIds
		// stores the ids as one ";id;id;...;" string.
		addContentIds(DBconstans.ContentType.Contact + "", new String[] { "1:17", "1:18", "1:24", "1:144", "1:80", "1:48", "1:82", "1:81", "20:131089", "20:131090", "20:131096" });
	}

	@Override
	protected void initIndexes() {
		super.initIndexes();

		// getAccounts lists the default plus indexes 0, 2 and 29. Indexes 30 and 33 stay reachable
		// through findAccount, so findByKind(SIM) returns index 30.
		supportedIndexes = new int[] { 0, 2, 29, 30, 33 };
		hiddenIndexes = new int[] { 30, 33 };
	}

	@Override
	protected void initDirs() {
		// SDK_INT above 18 means API 19 or later, which keeps the parent's lists and replaces only
		// audio and recording. Older versions build every list here and exclude AudioBackup/.
		if (Build.VERSION.SDK_INT > 18) {
			super.initDirs();
			audioDirs = new String[]{ getBasePath() };
			recordingDirs = new String[]{ getBasePath() + "VoiceRecorder/my_sounds/" };
		}
		else {
			excludedDirs = new String[] { "AudioBackup/" };

			baseDirs = new String[] { getBasePath() };
			pictureDirs = new String[] { getBasePath() + "DCIM/100LGDSC/" };
			audioDirs = new String[] { getBasePath() };
			recordingDirs = new String[] { getBasePath() + "VoiceRecorder/my_sounds/" };
			dataDirs = new String[] { getBasePath() };
			videoDirs = new String[] { getBasePath() + "DCIM/100LGDSC/" };
		}
	}

	@Override
	public boolean isSingleAccount() {
		return true;
	}

}
