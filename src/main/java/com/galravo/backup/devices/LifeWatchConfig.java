/*
 * Profile for the LifeWatch V model: it uses a local account, limits supported indexes to three
 * and adds device-specific audio and recording folders.
 */
package com.galravo.backup.devices;

public class LifeWatchConfig extends DefaultProfile {

	public LifeWatchConfig(){
		super();
		
		deviceModel = "LifeWatch V";
		ready = false;
		
        accountName = "Local";
        accountType = "Local";
	}
	
    @Override
    protected void initIndexes(){
    	super.initIndexes();

        supportedIndexes = new int[]{0, 2, 34};
    }

    @Override
    protected void initDirs(){
		// Calls the parent first and then appends its own paths, so the inherited directories stay
		// in the lists.
		super.initDirs();
		
		audioDirs = DeviceProfile.appendPaths(audioDirs, new String[] { getBasePath() });
		recordingDirs = DeviceProfile.appendPaths(recordingDirs, new String[] {getBasePath() + "My Voice/"});
    }
}
