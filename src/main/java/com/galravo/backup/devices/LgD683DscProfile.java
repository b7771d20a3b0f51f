/*
 * Adds folders on a fixed external card path to the lists of LgD802Profile. The card path comes
 * from initExtSdPath, which runs before initDirs.
 */
package com.galravo.backup.devices;

public class LgD683DscProfile extends LgD802Profile {

	public LgD683DscProfile() {
		deviceModel = "LG-D683";
	}

	@Override
	protected void initDirs() {
		super.initDirs();
		
		// Appended without an emptiness check, since the card path here is a fixed non-null
		// string.
		baseDirs = appendPaths(baseDirs, new String[] {extSdPath});
		pictureDirs = appendPaths(pictureDirs, new String[] {extSdPath + "DCIM/100LGDSC/"});
		audioDirs = appendPaths(audioDirs, new String[] {extSdPath});
		recordingDirs = appendPaths(recordingDirs, new String[] {extSdPath + "VoiceRecorder/my_sounds/"});
		dataDirs = appendPaths(dataDirs, new String[] {extSdPath});
		videoDirs = appendPaths(videoDirs, new String[] {extSdPath + "DCIM/100LGDSC/"});
	}
	
	@Override
	protected void initExtSdPath() {
		extSdPath = "/storage/external_SD/";
	}
}
