/*
 * A profile that registers a set of contact content ids and narrows the index lists, two of which
 * are hidden. Each directory list is built as a base-path entry and an external_sd/ card entry.
 */
package com.galravo.backup.devices;

import com.galravo.backup.AppData.DBconstans;

public class LgP768Profile extends DefaultProfile {
	public LgP768Profile() {
		deviceModel = "LG-P768";
		accountName = "Phone";
		accountType = "com.lge.sync";

		addContentIds(DBconstans.ContentType.Contact + "", "1:17", "1:18", "1:24",
				"1:144", "1:80", "1:48", "1:82", "1:81", "20:131089",
				"20:131090", "20:131096", "6:0");
	}

	protected void initIndexes() {
		super.initIndexes();
		supportedIndexes = new int[] { 0, 2, 29, 30, 33 };
		hiddenIndexes = new int[] { 30, 33 };
	}

	protected void initDirs() {
		// Replaces the lists without calling super.initDirs. The card entries rely on
		// initExtSdPath, which places the card folder under the base path.
		baseDirs = new String[] { getBasePath(), extSdPath };
		pictureDirs = new String[] { getBasePath() + "DCIM/100LGDSC/",
				extSdPath + "DCIM/100LGDSC/" };
		audioDirs = new String[] { getBasePath(), extSdPath };
		recordingDirs = new String[] { getBasePath() + "my_sounds/",
				extSdPath + "my_sounds/" };
		dataDirs = new String[] { getBasePath(), extSdPath };
		videoDirs = new String[] { getBasePath() + "DCIM/100LGDSC/",
				extSdPath + "DCIM/100LGDSC/" };
	}

	protected void initExtSdPath() {
		// Because the card folder is derived from the base path, changing the base path also moves
		// every card entry.
		extSdPath = getBasePath() + "external_sd/";
	}

}
