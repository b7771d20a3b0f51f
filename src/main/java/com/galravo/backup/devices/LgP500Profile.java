/*
 * A default-based profile that sets its model and account in an instance initializer and narrows
 * the supported indexes. It adds a base-path audio entry and a VoiceRecorder/ recording entry to
 * the parent's lists.
 */
package com.galravo.backup.devices;

public class LgP500Profile extends DefaultProfile {
	{
		deviceModel = "LG-P500";
        accountName = "Phone";
		accountType = "com.mobileleader.sync";
	}

    protected void initIndexes(){
        super.initIndexes();
        supportedIndexes = new int[] {0,2,14};
    }

	protected void initDirs() {
		super.initDirs();
		audioDirs = appendPaths(audioDirs, getBasePath());
		recordingDirs = appendPaths(recordingDirs, getBasePath() + "VoiceRecorder/");
	}
}
