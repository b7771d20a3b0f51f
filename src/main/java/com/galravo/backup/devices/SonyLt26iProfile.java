/*
 * A single-account profile that reports notes support and narrows the index lists. Every directory
 * list is built from the base path alone, with no card entries.
 */
package com.galravo.backup.devices;

public class SonyLt26iProfile extends SemcProfile {
    public SonyLt26iProfile() {
        deviceModel = "SEMC_LT26I";
    }

    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{16,0,1,2,31};
        hiddenIndexes = new int[]{31};
    }

    protected void initDirs() {
           excludedDirs =  new String [] { "AudioBackup/" };
           // Passes the base path twice for audio, and lists it as a plain recording folder next
           // to AudioBackup/, which is also excluded.
           audioDirs = new String[]{getBasePath(), getBasePath()};
           recordingDirs = new String[]{getBasePath() + "AudioBackup/", getBasePath()};
           baseDirs = new String[]{getBasePath()};
           pictureDirs = new String[]{getBasePath() + "DCIM/100ANDRO/"};
           dataDirs = new String[]{getBasePath()};
           videoDirs = new String[]{getBasePath() + "DCIM/100ANDRO/"};
    }
    @Override
    public boolean supportsNotes(){
        return true;
    }
    @Override
    public boolean isSingleAccount(){
    	return true;
    }	
}
