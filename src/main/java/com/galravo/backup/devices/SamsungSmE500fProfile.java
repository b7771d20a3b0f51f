/*
 * Adds folders on a fixed card path to the parent's lists, and replaces the audio and recording
 * lists with one phone entry and one card entry each.
 */
package com.galravo.backup.devices;

public class SamsungSmE500fProfile extends GtConfig {
	
	public SamsungSmE500fProfile() {
		deviceModel = "Samsung SM-E500F";
	}
	
	@Override
	protected void initDirs() {
		super.initDirs();
		
		baseDirs = appendPaths(baseDirs, new String[] {extSdPath});
		
		pictureDirs = appendPaths(pictureDirs, new String[] {extSdPath + "DCIM/Camera/"});

		// Built directly rather than through appendPaths, so these entries are not filtered; the
		// fixed card path keeps them non-null.
		audioDirs = new String[]{getBasePath(), extSdPath};
		recordingDirs = new String[]{getBasePath() + "Sounds/", extSdPath + "Sounds/"};

		dataDirs = appendPaths(dataDirs, new String[] {extSdPath});
		
		videoDirs = appendPaths(videoDirs, new String[] {extSdPath + "DCIM/Camera/"});
	}
	
	@Override
	protected void initExtSdPath() {
		extSdPath = "/storage/extSdCard/";
	}
}
