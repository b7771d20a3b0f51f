/*
 * Profile whose accounts are indexes 0, 2 and 20 of the shared table, with the calendar account
 * set in the constructor and one extra recording folder under the base path.
 */
package com.galravo.backup.devices;

public class LgPcSuiteProfile extends DefaultProfile {

	public LgPcSuiteProfile() {
		deviceModel = "LG";
		accountName = "LG PC Suite";
		accountType = "com.mobileleader.sync";
	}
	
	@Override
	protected void initIndexes() {
		super.initIndexes();
		
		supportedIndexes = new int[] {0, 2, 20};
	}
	
	@Override
	protected void initDirs() {
		super.initDirs();

		audioDirs = appendPaths(audioDirs, new String[] {getBasePath()});
		recordingDirs = appendPaths(recordingDirs, new String[] {getBasePath() + "SoundRecorder/"});
	}
}
