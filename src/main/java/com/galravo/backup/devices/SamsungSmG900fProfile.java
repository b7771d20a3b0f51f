/*
 * Finds the external card at run time and rebuilds the folder lists when the card path changes.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

import com.galravo.backup.utils.StorageMountFinder;

import java.io.File;

public class SamsungSmG900fProfile extends GtI9300Config {
	
	public SamsungSmG900fProfile() {
		deviceModel = "SM_G900F";
	}

	@Override
	public boolean refreshExtSdPath() {
		String oldPath = extSdPath;
		
		initExtSdPath();
		
		// A change means the two paths differ and at least one is non-null: null to a path, a path
		// to null, or one path to another all rebuild. The parent's refreshExtSdPath is not
		// consulted.
		if ((oldPath != null || extSdPath != null) && !TextUtils.equals(oldPath, extSdPath)) {
			initDirs();
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void initExtSdPath() {
		File f = StorageMountFinder.findExternalStorage(false);
		// Adds a trailing separator when it is missing, so "/mnt/card" becomes "/mnt/card/" and
		// subfolder names can be appended. The path is null when no card is found.
		extSdPath = f == null? null : f.getAbsolutePath().endsWith(File.separator) ? f.getAbsolutePath() : f.getAbsolutePath() + File.separator;
	}
}
