/*
 * Adds to DefaultProfile a check that reports whether the app must work on internal storage alone
 * because no card path is set.
 */
package com.galravo.backup.devices;

import android.text.TextUtils;

/**
 * Base of the profiles whose media the app reaches on internal storage, and on a card only where
 * the profile finds one.
 */
public class IoAccess extends DefaultProfile {

	/**
	 * True while no card path is known.
	 */
	public boolean isInternalOnly() {
		// Null and empty both count as no card, which matches how initExtSdPath clears the path.
		return TextUtils.isEmpty(extSdPath);
	}
}
