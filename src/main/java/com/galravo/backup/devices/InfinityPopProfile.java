/*
 * A ready, single-account profile with a local account that narrows the index lists. It builds
 * each directory list as a pair of entries, one under the base path and one under a fixed card
 * path.
 */
package com.galravo.backup.devices;

public class InfinityPopProfile extends AlcatelProfile {
	public InfinityPopProfile() {
		deviceModel = "Infinity POP";
		ready = true;
		accountName = "PC Sync";
		accountType = "LOCAL";
	}

    protected void initIndexes() {
        super.initIndexes();
        supportedIndexes = new int[]{0,1,2,35,36};
        hiddenIndexes = new int[]{36};

    }

	protected void initDirs() {
		// Skips super.initDirs and assigns new arrays, so each list holds exactly these two
		// entries.
		baseDirs = new String[] {getBasePath() , extSdPath  };
		pictureDirs = new String[] {getBasePath() + "DCIM/Camera/", extSdPath + "DCIM/Camera/"  };
		audioDirs = new String[] {getBasePath() , extSdPath  };
		recordingDirs = new String[] {getBasePath() + "Recording/", extSdPath + "Recording/"  };
		dataDirs = new String[] {getBasePath() , extSdPath  };
		videoDirs = new String[] {getBasePath() + "DCIM/Camera/", extSdPath + "DCIM/Camera/"  };
	}

	@Override
	protected void initExtSdPath() {
		// The card entries above are built from this value, so it must be set before initDirs
		// runs.
		extSdPath = "/storage/sdcard1/";
	}

	@Override
	public boolean isSingleAccount(){
		return true;
	}
}
