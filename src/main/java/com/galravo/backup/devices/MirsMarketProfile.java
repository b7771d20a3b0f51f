/*
 * Adds a fixed set of subfolders under the base path to each of the parent's folder lists.
 */
package com.galravo.backup.devices;

public class MirsMarketProfile extends DefaultProfile {

	public MirsMarketProfile() {
		deviceModel = "IdenDefConfig";
	}
	
	@Override
	protected void initDirs() {
		super.initDirs();
		
		// appendPaths keeps duplicates, so each list grows by two entries: the base, audio and
		// data lists by two copies of the base path, and the others by two subfolders.
		baseDirs = appendPaths(baseDirs, new String[] {getBasePath(), getBasePath()});
		pictureDirs = appendPaths(pictureDirs, new String[] {getBasePath() + "MirsMarket/Wallpapers/", getBasePath() + "MirsMarket/Download/"});
		audioDirs = appendPaths(audioDirs, new String[] {getBasePath(), getBasePath()});
		recordingDirs = appendPaths(recordingDirs, new String[] {getBasePath() + "MirsMarket/Truetones/", getBasePath() + "MirsMarket/Songs/"});
		dataDirs = appendPaths(dataDirs, new String[] {getBasePath(), getBasePath()});
		videoDirs = appendPaths(videoDirs, new String[] {getBasePath() + "MirsMarket/Music_videos/", getBasePath() + "MirsMarket/Videos/"});
	}
}
