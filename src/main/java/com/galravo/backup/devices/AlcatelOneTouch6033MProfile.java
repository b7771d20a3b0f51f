/*
 * A ready, single-account device profile with a local account. It registers three contact content
 * ids, narrows the index lists and reports call support. Audio and recording scans cover only the
 * base path. The base, picture, data and video lists also get the card path when one is set.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.AppData.DBconstans;

public class AlcatelOneTouch6033MProfile extends AlcatelProfile {
    public AlcatelOneTouch6033MProfile() {
        deviceModel = "ALCATEL ONE TOUCH 6033M";
        ready = true;
        accountName = "PC Sync";
        accountType = "LOCAL";
        addContentIds(DBconstans.ContentType.Contact + "", "20:131089", "20:131090", "20:131096");
    }

    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{0,1,2,35,36};
        hiddenIndexes = new int[]{36};

    }

    protected void initDirs() {
        super.initDirs();
        // Overwrites the parent's audio and recording lists with single base-path entries.
        // Subclasses that append card paths after calling this start from those entries.
        audioDirs = new String[] {getBasePath()};
        recordingDirs = new String[] {getBasePath() + "Recording/"};
        // Without a card path, the base, picture, data and video lists stay as the parent built
        // them.
        if (!TextUtils.isEmpty(extSdPath)) {
            baseDirs = appendPaths(baseDirs, extSdPath);
            pictureDirs = appendPaths(pictureDirs, extSdPath + "DCIM/Camera");
            dataDirs = appendPaths(dataDirs, extSdPath);
            videoDirs = appendPaths(videoDirs, extSdPath + "DCIM/Camera");
        }
    }

    @Override
    public boolean supportsCalls() {
        return true;
    }
    
    @Override
    public boolean isSingleAccount(){
    	return true;
    }
}
