/*
 * A profile whose card folder sits inside the base path under external_sd/. Every directory list
 * is extended with base-path and external_sd/ entries on top of what the parent built.
 */
package com.galravo.backup.devices;

public class LgP705Profile extends DefaultProfile {
	{
		deviceModel = "LG-P705";
		accountName = "Phone";
		accountType = "com.lge.sync";
	}

    protected void initIndexes(){
        super.initIndexes();
        supportedIndexes = new int[] {0,2,29};
    }

	protected void initDirs() {
		super.initDirs();
		baseDirs = appendPaths(baseDirs, getBasePath(), getBasePath() + "external_sd/");
		pictureDirs = appendPaths(pictureDirs, getBasePath() + "DCIM/100LGDSC/", getBasePath() + "external_sd/DCIM/100LGDSC/");
		// Passes the external_sd/ root twice for audio. Recordings also include an AudioBackup/
		// folder on the card.
		audioDirs = appendPaths(audioDirs, getBasePath(), getBasePath() + "external_sd/", getBasePath() + "external_sd/");
		recordingDirs = appendPaths(recordingDirs, getBasePath() +  "my_sounds/", getBasePath() + "external_sd/my_sounds/", getBasePath() + "external_sd/AudioBackup/");
		dataDirs = appendPaths(dataDirs, getBasePath(), getBasePath() + "external_sd/");
		videoDirs = appendPaths(videoDirs, getBasePath() + "DCIM/100LGDSC/", getBasePath() + "external_sd/DCIM/100LGDSC/");
	}

    protected void initExtSdPath() {
        // Built from getBasePath(), so it follows whatever base path is set when this runs.
        // initDirs writes the same path out directly instead of reading extSdPath.
        extSdPath = getBasePath() + "external_sd/";
    }
}
