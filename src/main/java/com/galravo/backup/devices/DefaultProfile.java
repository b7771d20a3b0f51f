/*
 * Holds the default device behavior that most profiles inherit: the account index arrays, folder
 * lists built from internal storage plus an optional card, a phone-kind default account, and the
 * supports* answers, of which only calendar is true. The card path comes from SECONDARY_STORAGE.
 * refreshExtSdPath rebuilds the folder lists whenever that path changes. The card entries appear
 * only if extSdPath is already set when initDirs runs. Subclasses mostly change only the model
 * string or the index arrays.
 */
package com.galravo.backup.devices;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * Profile of a device with no profile of its own, and the base of most profiles: camera pictures
 * and videos in DCIM/Camera/ and recordings in Recordings/ (Android's standard folders), on
 * internal storage and on the card that SECONDARY_STORAGE names, the Google, SyncML and Exchange
 * accounts, and calendar support only.
 */
public class DefaultProfile extends DeviceProfile {

	/**
	 * Subclass constructors run after this one, so their deviceModel assignment replaces "DEFAULT"
	 * while the three flags stay set.
	 */
	public DefaultProfile() {
		deviceModel = "DEFAULT";
		ready = true;
		detectAll = true;
		strict = true;
	}

	@Override
	protected void initIndexes() {
		// Subclasses call this first and then replace supportedIndexes, so hiddenIndexes stays
		// null unless they set it too.
		supportedIndexes = new int[] {0, 1, 2};
		hiddenIndexes = null;
	}

	/**
	 * Builds fresh lists, so calling it again (after the card changed) does not grow them. Each
	 * root in baseDirs/dataDirs/audioDirs pairs with the folder at the same position in
	 * pictureDirs/videoDirs/recordingDirs.
	 */
	@Override
	protected void initDirs() {
		// Internal roots come first; with no card, each of the six lists holds exactly one entry.
		baseDirs = new String[] {getBasePath()};
		pictureDirs = new String[] {getBasePath() + "DCIM/Camera/"};
		dataDirs = new String[] {getBasePath()};
		videoDirs = new String[] {getBasePath() + "DCIM/Camera/"};
		audioDirs = new String[] {getBasePath()};
		recordingDirs = new String[] {getBasePath() + "Recordings/"};
		// Card entries are added to all six lists in the same order, which keeps the position
		// pairing. For example, pictureDirs holds the internal "DCIM/Camera/" folder and then the
		// card's.
		if (!TextUtils.isEmpty(extSdPath)) {
			baseDirs = appendPaths(baseDirs, extSdPath);
			pictureDirs = appendPaths(pictureDirs, extSdPath + "DCIM/Camera/");
			dataDirs = appendPaths(dataDirs, extSdPath);
			videoDirs = appendPaths(videoDirs, extSdPath + "DCIM/Camera/");
			audioDirs = appendPaths(audioDirs, extSdPath);
			recordingDirs = appendPaths(recordingDirs, extSdPath + "Recordings/");
		}
	}

	/**
	 * The first entry of SECONDARY_STORAGE with a trailing separator, or null when it is not set.
	 */
	@Override
	protected void initExtSdPath() {
		// The variable may join several mounts with the path separator; only the first is used.
		// For example, "/storage/sdcard1:/storage/usb" gives "/storage/sdcard1/".
		String secondary = System.getenv("SECONDARY_STORAGE");
		// An unset or empty variable clears any earlier card path, so a removed card drops out on
		// the next refresh.
		if (TextUtils.isEmpty(secondary)) {
			extSdPath = null;
			return;
		}
		String first = secondary.split(File.pathSeparator)[0];
		// The trailing separator lets initDirs join folder names such as "DCIM/Camera/" directly.
		extSdPath = first.endsWith(File.separator) ? first : first + File.separator;
	}

	/**
	 * Looks for the card again; when its path changed, the lists are rebuilt and true returned.
	 */
	@Override
	public boolean refreshExtSdPath() {
		String lastExtSdPath = extSdPath;
		initExtSdPath();
		// TextUtils.equals treats two nulls as equal, so a device that never had a card returns
		// false without rebuilding.
		if (TextUtils.equals(lastExtSdPath, extSdPath)) {
			return false;
		}
		initDirs();
		return true;
	}

	@Override
	public AccountDescriptor getDefaultAccount() {
		return new AccountDescriptor(accountName, accountType, AccountKind.PHONE);
	}

	/**
	 * Each supports* answer is fixed here; a profile turns a content type on only by overriding
	 * its method.
	 */
	@Override
	public boolean supportsContacts() {
		return false;
	}

	@Override
	public boolean supportsCalls() {
		return false;
	}

	@Override
	public boolean supportsSms() {
		return false;
	}

	@Override
	public boolean supportsNotes() {
		return false;
	}

	@Override
	public boolean supportsBookmarks() {
		return false;
	}

	@Override
	public boolean supportsSettings() {
		return false;
	}

	@Override
	public boolean supportsMessages() {
		return false;
	}

	@Override
	public boolean supportsWifi() {
		return false;
	}

	@Override
	public boolean supportsApps() {
		return false;
	}

	@Override
	public boolean supportsPhotos() {
		return false;
	}

	@Override
	public boolean supportsCalendar() {
		return true;
	}

	@Override
	public String getVendorName() {
		// Vendor and product come from the running device's build, not from the profile, so every
		// profile reports the same values on one phone.
		return Build.MANUFACTURER;
	}

	@Override
	public String getProductName() {
		return Build.PRODUCT;
	}
}
