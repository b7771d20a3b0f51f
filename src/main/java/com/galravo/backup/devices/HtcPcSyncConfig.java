/*
 * Profile registered for the "O2_DE" token; it labels the device HTC, sets the PC Sync account
 * type and narrows the supported index set.
 */
package com.galravo.backup.devices;

public class HtcPcSyncConfig extends DefaultProfile {
	
	public HtcPcSyncConfig(){
		super();
		
		deviceModel = "HTC";
		
        accountName = "PC Sync";
        accountType = "com.htc.pcsc";
	}
    
    @Override
    protected void initIndexes(){
    	super.initIndexes();

        supportedIndexes = new int[]{0, 1, 2, 22, 23, 24};
    	// Both hidden indexes are also in the supported set.
    	hiddenIndexes = new int[] {23, 24};
    }
    
    @Override
    protected void initDirs(){
		// Does not call super.initDirs(), so every list is set here. Paths are appended straight
		// to getBasePath() with no separator added.
		audioDirs = new String[]{getBasePath()};
		recordingDirs = new String[]{getBasePath() + "My Documents/My Recordings/"};
		baseDirs = new String[]{getBasePath()};
		pictureDirs = new String[]{getBasePath() + "DCIM/100MEDIA/"};
		dataDirs = new String[]{getBasePath()};
		videoDirs = new String[]{getBasePath() + "DCIM/100MEDIA/"};
    }
}
