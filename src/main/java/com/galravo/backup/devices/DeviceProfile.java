/*
 * Base for per-device settings: which folders hold pictures, videos, audio, recordings and data,
 * where the external card is, and which contact accounts from a shared table the device offers.
 * The constructor fixes the base path and then calls the subclass hooks in a set order, and paths
 * are built from getBasePath and extSdPath. Account lookups scan the table entries named by
 * supportedIndexes and fall back to getDefaultAccount, while hiddenIndexes are left out of
 * listings. Date parsing and formatting go through AppFormats.current, not through the dateFormat
 * field.
 */
package com.galravo.backup.devices;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.utils.CalendarQuery;
import com.galravo.backup.utils.FileStats;
import com.galravo.backup.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.logging.Level;

public abstract class DeviceProfile {

	/**
	 * isStaticName decides what findAccount returns: the table entry itself when true, or a new
	 * descriptor carrying the caller's display name when false.
	 */
	public static enum AccountKind {
		NDEF(false),
		PHONE(true),
		SIM(true),
		G_MAIL(false),
		SYNC_ML(false),
		EXCHANGE(false),
		MOTOROLA(false),
		;
		public final boolean isStaticName;
		private AccountKind(boolean fixedName) {
			this.isStaticName = fixedName;
		}
	}

	/**
	 * One contact account, held as a display name, an authority string and a kind. It does not
	 * override equals or hashCode, so the HashSets built here tell descriptors apart by identity,
	 * and two entries with the same strings both stay in a set.
	 */
	public static class AccountDescriptor {

		public final String displayName;
		public final String authority;
		public final AccountKind kind;

		public AccountDescriptor(String displayName, String auth, AccountKind kind) {
			this.displayName = displayName;
			this.authority = auth;
			this.kind = kind;
		}
	}
	
	/**
	 * Profiles address this table by position through supportedIndexes and hiddenIndexes, so every
	 * entry must keep its index. Reordering or removing one shifts all later indexes, while adding
	 * at the end leaves them intact. Entries with null name and authority carry a kind only. Some
	 * indexes repeat the same strings (39, 48 and 58, for instance) but are distinct objects.
	 */
	public static final AccountDescriptor[] accounts = {
		/* 00 */ new AccountDescriptor("", "com.google", AccountKind.G_MAIL),
		/* 01 */ new AccountDescriptor("", "vnd.android.cursor.item/vnd.sonyericsson.syncml.account", AccountKind.SYNC_ML),
		/* 02 */ new AccountDescriptor("", "com.android.exchange", AccountKind.EXCHANGE),
		/* 03 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 04 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 05 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 06 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 07 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 08 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 09 */ new AccountDescriptor(null,	null, AccountKind.NDEF),
		/* 10 */ new AccountDescriptor("vnd.sec.contact.phone",	"vnd.sec.contact.phone", AccountKind.PHONE),
		/* 11 */ new AccountDescriptor("vnd.sec.contact.sim",	"vnd.sec.contact.sim", AccountKind.SIM),
		/* 12 */ new AccountDescriptor(null,	null,	AccountKind.PHONE),
		/* 13 */ new AccountDescriptor(null,	null,	AccountKind.SIM),
		/* 14 */ new AccountDescriptor("Phone", "com.mobileleader.sync", AccountKind.PHONE),
		/* 15 */ new AccountDescriptor(null,	null,	AccountKind.SIM),
		/* 16 */ new AccountDescriptor("Phone contacts", "com.sonyericsson.localcontacts", AccountKind.PHONE),
		/* 17 */ new AccountDescriptor(null,	null,	AccountKind.SIM),
		/* 18 */ new AccountDescriptor(null, null, AccountKind.PHONE),
		/* 19 */ new AccountDescriptor(null,	null,	AccountKind.SIM),
		/* 20 */ new AccountDescriptor("LG PC Suite", "com.mobileleader.sync", AccountKind.PHONE),
		/* 21 */ new AccountDescriptor(null,	null,	AccountKind.SIM),
		/* 22 */ new AccountDescriptor("pcsc", "com.htc.android.pcsc", AccountKind.PHONE),
		/* 23 */ new AccountDescriptor("HTC", "DeviceOnly", AccountKind.PHONE),
		/* 24 */ new AccountDescriptor("SIM", "com.anddroid.contacts.sim", AccountKind.SIM),
		/* 25 */ new AccountDescriptor("LG PC Suite", "com.mobileleader.sync", AccountKind.PHONE),
		/* 26 */ new AccountDescriptor("Contacts", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT", AccountKind.PHONE),
		/* 27 */ new AccountDescriptor("", "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE", AccountKind.MOTOROLA),
		/* 28 */ new AccountDescriptor(null, null, AccountKind.SIM),
		/* 29 */ new AccountDescriptor("Phone", "com.lge.sync", AccountKind.PHONE),
		/* 30 */ new AccountDescriptor("USIM", "com.android.contacts.sim", AccountKind.SIM),
		/* 31 */ new AccountDescriptor("SDN contacts", "com.sonyericsson.sdncontacts", AccountKind.PHONE),
		/* 32 */ new AccountDescriptor("LG Mobile Sync", "com.lge.sync", AccountKind.PHONE),
		/* 33 */ new AccountDescriptor("SIM", "com.android.contacts.sim", AccountKind.SIM),
		/* 34 */ new AccountDescriptor(null, null, AccountKind.PHONE),
		/* 35 */ new AccountDescriptor("Phone", "Local Phone Account", AccountKind.PHONE),
		/* 36 */ new AccountDescriptor("USIM0", "USIM Account", AccountKind.SIM),
		/* 37 */ new AccountDescriptor("local@ztespecial_local.com", "ztespecial_local.com", AccountKind.PHONE),
		/* 38 */ new AccountDescriptor("usim1@ztespecial_usim.com", "ztespecial_usim.com", AccountKind.SIM),
		/* 39 */ new AccountDescriptor("PHONE","com.android.localphone",AccountKind.PHONE),
		/* 40 */ new AccountDescriptor("SIM","com.android.sim",AccountKind.SIM),
		/* 41 */ new AccountDescriptor("SIM contacts", "com.sonyericsson.adncontacts", AccountKind.SIM),
		/* 42 */ new AccountDescriptor("Phone", "com.android.huawei.phone", AccountKind.PHONE),
		/* 43 */ new AccountDescriptor("SIM", "com.android.huawei.sim", AccountKind.SIM),
		/* 44 */ new AccountDescriptor("", "com.google.android.exchange", AccountKind.EXCHANGE),
		/* 45 */ new AccountDescriptor("local@special_local.com", "special_local.com", AccountKind.PHONE),
		/* 46 */ new AccountDescriptor("usim1@special_usim.com", "special_usim.com", AccountKind.SIM),
		/* 47 */ new AccountDescriptor("primary.sim.account_name", "vnd.sec.contact.sim", AccountKind.SIM),
		/* 48 */ new AccountDescriptor("PHONE","com.android.localphone",AccountKind.PHONE),
		/* 49 */ new AccountDescriptor("SIM","com.android.sim",AccountKind.SIM),
		/* 50 */ new AccountDescriptor("Phone","Local Phone Account", AccountKind.PHONE),
		/* 51 */ new AccountDescriptor("USIM0","USIM Account", AccountKind.SIM),
		/* 52 */ new AccountDescriptor("USIM1","USIM Account", AccountKind.SIM),
		/* 53 */ new AccountDescriptor("sim1","com.android.huawei.sim", AccountKind.SIM),
		/* 54 */ new AccountDescriptor("usim2@ztespecial_usim.com","ztespecial_usim.com", AccountKind.SIM),
		/* 55 */ new AccountDescriptor("SIM","com.htc.contacts.sim", AccountKind.SIM),
		/* 56 */ new AccountDescriptor("SIM2","com.android.sim", AccountKind.SIM),
		/* 57 */ new AccountDescriptor("sim2","com.android.huawei.secondsim", AccountKind.SIM),
		/* 58 */ new AccountDescriptor("PHONE","com.android.localphone",AccountKind.PHONE),
		/* 59 */ new AccountDescriptor("SIM","com.android.sim",AccountKind.SIM),
		/* 60 */ new AccountDescriptor("default","com.android.contacts.default", AccountKind.PHONE),
		/* 61 */ new AccountDescriptor("USIM","com.android.contacts.usim", AccountKind.SIM),
	};
	
	
	/**
	 * Folder lists per media kind, each entry built from getBasePath or extSdPath plus a
	 * subfolder. Subclasses fill them in initDirs, and the getters read null as empty.
	 */
	protected String[] videoDirs;
	protected String[] dataDirs;
	protected String[] recordingDirs;
	protected String[] audioDirs;
	protected String[] pictureDirs;
	protected String[] baseDirs;
	/**
	 * Substrings used by isExcluded; a path containing any one of them counts as excluded.
	 */
	protected String[] excludedDirs;
	/**
	 * Positions in accounts that this device offers. Null makes findAccount return
	 * getDefaultAccount and indexOfAccount return -1.
	 */
	protected int[] supportedIndexes = null;
	/**
	 * Positions that getAccounts leaves out and getUnsupportedAccounts returns; findAccount still
	 * finds them.
	 */
	protected int[] hiddenIndexes = null;

	protected String accountName;
	protected String accountType;
	protected String accountDomain;
	/**
	 * Root of the external card, or null when there is none. initExtSdPath sets it before initDirs
	 * runs, so folder lists can use it.
	 */
	protected String extSdPath;
	protected String basePath;
	protected String deviceModel;
	protected boolean ready;
	protected boolean detectAll;
	protected boolean strict;
	protected boolean specialHandling;
	protected int dataType;
	protected DBconstans.MimeType mimeType;
	/**
	 * Only exposed through getDateFormat; parseDate and formatDate do not use it. A
	 * SimpleDateFormat keeps state while it works, so one instance should not serve two threads at
	 * once.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Maps a content type to a ";id;id;" string. It stays null until addContentIds first runs, so
	 * getExtraMap may return null.
	 */
	protected HashMap<String, String> extraMap = null;
	
	public abstract boolean supportsContacts();
	
	public boolean isSingleAccount() {
		return false;
	}
	
	public abstract boolean supportsCalls();
	
	public abstract boolean supportsSms();
	
	public abstract boolean supportsNotes();
	
	public abstract boolean supportsBookmarks();
	
	public abstract boolean supportsSettings();
	
	public abstract boolean supportsMessages();
	
	public abstract boolean supportsWifi();
	
	public abstract boolean supportsApps();
	
	public abstract boolean supportsPhotos();
	
	public abstract boolean supportsCalendar();
	
	public abstract String getVendorName();

	public abstract String getProductName();

	/**
	 * The order matters. The base path is set first because every hook builds on getBasePath, and
	 * initExtSdPath comes before initDirs so the folder lists can use extSdPath. initOrangePaths
	 * runs last, so its additions survive any initDirs that replaces whole arrays. These calls run
	 * inside the superclass constructor, before a subclass's field initializers and constructor
	 * body, so the hooks cannot see values such as deviceModel or accountName set there.
	 */
	public DeviceProfile() {
		setBasePath(Environment.getExternalStorageDirectory().getAbsolutePath());
		initExtSdPath();
		initIndexes();
		initDirs();
		initOrangePaths();
	}
	
	/**
	 * Only for the carrier tested here: adds the base path and a fixed gallery folder to the base,
	 * picture, data and video lists, and the same on the card when extSdPath is non-null. It runs
	 * once, from the constructor, after initDirs.
	 */
	private void initOrangePaths() {
		if (DeviceInfo.carrier == DeviceInfo.Carrier.ORANGE) {
			baseDirs = appendPaths(baseDirs, new String[] {getBasePath()});
			pictureDirs = appendPaths(pictureDirs, new String[] {getBasePath() + "UIUSuit/UIUGallery/UIUCamera/Pictures/"});
			dataDirs = appendPaths(dataDirs, new String[] {getBasePath()});
			videoDirs = appendPaths(videoDirs, new String[] {getBasePath() + "UIUSuit/UIUGallery/UIUCamera/Videos/"});
			if (extSdPath != null) {
				baseDirs = appendPaths(baseDirs, new String[] {extSdPath});
				pictureDirs = appendPaths(pictureDirs, new String[] {extSdPath + "UIUSuit/UIUGallery/UIUCamera/Pictures/"});
				dataDirs = appendPaths(dataDirs, new String[] {extSdPath});
				videoDirs = appendPaths(videoDirs, new String[] {extSdPath + "UIUSuit/UIUGallery/UIUCamera/Videos/"});
			}
		}
	}

	protected abstract void initDirs();
	
	protected abstract void initIndexes();
	
	public boolean needsBackup() {
		return checkSdChanged(false);
	}
	
	public boolean needsRestore() {
		return checkSdChanged(true);
	}
	
	/**
	 * Returns false when the source is missing, empty (no blocks), or lies on the same volume as the
	 * target (same block count, free blocks and block size). Returns true otherwise, including when the source path is null
	 * or empty, or when the check throws.
	 */
	protected boolean checkSdChanged(boolean forRestore) {
		String dir1 = extSdPath;
		String dir2 = getBasePath();
		// For a backup the card is the source and the base path the target; a restore swaps them.
		// Example: a backup with extSdPath null skips every check and returns true.
		if (forRestore) {
			String temp = dir1;
			dir1 = dir2;
			dir2 = temp;
		}
		if (dir1 != null && dir1.length() > 0) {
			try {
				if (!(new File(dir1)).exists()) {
					return false;
				}
				FileStats stats1 = new FileStats(dir1);
				if (stats1.getBlockCount() == 0) {
					return false;
				}
				if ((new File(dir2)).exists()) {
					FileStats stats2 = new FileStats(dir2);
					if (stats2.getBlockCount() == stats1.getBlockCount()
							&& stats2.getFreeBlocks() == stats1.getFreeBlocks()
							&& stats2.getBlockSize() == stats1.getBlockSize()) {
						return false;
					}
				}
			}
			catch (Exception e) {
				AppLog.logWithThrowable(Level.SEVERE, "Unable to check sd.", e);
			}
		}
		return true;
	}
	
	public boolean isReady() {
		return ready;
	}

	/**
	 * From Android 6.0 on, permissions are granted at run time and may be missing.
	 */
	public boolean isPermissionModelEnabled() {
		return android.os.Build.VERSION.SDK_INT >= 23;
	}

	/**
	 * Sums countExisting over the picture, recording and video lists from getAllDirs, so the
	 * result is how many missing folders were created there. The audio, data and base lists are
	 * not included.
	 */
	public int countMissing(boolean strict) {
		int count = 0;
		String[][] allDirs = getAllDirs();
		for (String[] dirs : allDirs) {
			if (dirs != null) {
				count += countExisting(dirs, strict);
			}
		}
		return count;
	}

	/**
	 * For each non-null path that does not exist, it calls FileUtils.ensureDirectory and counts
	 * the calls that return true; paths that already exist add nothing. With strict set, only
	 * paths matching excludedDirs are looked at. Example: {"/x/", null, "/y/"} with only "/y/"
	 * missing and then created gives 1.
	 */
	public int countExisting(String[] dirs, boolean strict) {
		int count = 0;
		for (String dir : dirs) {
			if (dir == null) {
				continue;
			}
			
			if (strict && !isExcluded(dir)) {
				continue;
			}
			
			File d = new File(dir);
			if (!d.exists()) {
				if (FileUtils.ensureDirectory(d)) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * This is a substring test, not a prefix test: "/sd/AudioBackup/old/" matches the entry
	 * "AudioBackup/". A null path or a null list gives false.
	 */
	public boolean isExcluded(String path) {
		if (excludedDirs != null && path != null) {
			for (String s : excludedDirs) {
				if (path.contains(s))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The order is fixed: pictures, recordings, videos. No element is null, because the getters
	 * turn null into an empty array.
	 */
	public String[][] getAllDirs() {
		return new String[][] {getPictureDirs(), getRecordingDirs(), getVideoDirs()};
	}

	/**
	 * Adds a trailing "/" when it is missing, so "/storage/emulated/0" becomes
	 * "/storage/emulated/0/" and subfolder names can be appended directly.
	 */
	protected void setBasePath(String basePath) {
		if (!basePath.endsWith("/"))
			basePath += '/';
		this.basePath = basePath;
	}
	
	/**
	 * This getter and the other list getters return the field itself, not a copy, so writing into
	 * the returned array changes the profile. A null field gives a fresh empty array.
	 */
	public String[] getRecordingDirs() {
		return recordingDirs == null ? new String[0] : recordingDirs;
	}

	public String[] getAudioDirs() {
		return audioDirs == null ? new String[0] : audioDirs;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getAccountDomain() {
		return accountDomain;
	}
	
	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
	
	public String getExtSdPath() {
		return extSdPath;
	}

	public String getStorageState() {
		return Environment.getExternalStorageState();
	}

	public String[] getPictureDirs() {
		return pictureDirs == null ? new String[0] : pictureDirs;
	}

	public String[] getBaseDirs() {
		return baseDirs == null ? new String[0] : baseDirs;
	}

	public int getDataType() {
		return dataType;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getSerialNumber() {
		return null;
	}

	public String[] getVideoDirs() {
		return videoDirs == null ? new String[0] : videoDirs;
	}

	public String[] getDataDirs() {
		return dataDirs == null ? new String[0] : dataDirs;
	}

	/**
	 * Whether text views may flip their alignment for right-to-left text; every device may.
	 */
	public boolean isRtlAlignmentSupported() {
		return true;
	}

	/**
	 * Whether scheduled syncs may run as ordinary ones on this device; profiles that cannot say
	 * false, and their syncs then leave the backup action to the server.
	 */
	public boolean allowsAutoSync() {
		return true;
	}

	public String getImageFormat() {
		return "JPEG";
	}
	
	public String getImageWidth() {
		return "300";
	}
	
	public String getImageHeight() {
		return "300";
	}
	
	public HashMap<String, String> getExtraMap() {
		return extraMap;
	}

	/**
	 * Adds "field:attribute" ids of the content type (its name) to extraMap, in the ";F:A;" form
	 * that VItemCollection.parse strips from received items.
	 */
	protected void addContentIds(String contentType, String... ids) {
		if (extraMap == null) {
			extraMap = new HashMap<String, String>();
		}
		// The existing value is extended, so ids build up across calls and duplicates are kept.
		// Ids "1:17" and "1:18" on an empty map give ";1:17;1:18;", and a later call with "20:1"
		// gives ";1:17;1:18;20:1;". A call with no ids still stores ";".
		StringBuilder sb = new StringBuilder(extraMap.containsKey(contentType) ? extraMap.get(contentType) : ";");
		for (String id : ids) {
			sb.append(id).append(';');
		}
		extraMap.put(contentType, sb.toString());
	}

	/**
	 * Name of an asset whose settings override the shipped config.xml for this device, or null.
	 */
	public String getAccountLabel() {
		return null;
	}

	public abstract AccountDescriptor getDefaultAccount();
	
	/**
	 * Get {@link AccountDescriptor} instance from this Profile.
	 * @param kind - see {@link AccountKind}
	 * @return - appropriate {@link AccountDescriptor}
	 */
	public AccountDescriptor findByKind(AccountKind kind) throws IndexOutOfBoundsException {
		// Matches on kind alone and returns the first supported entry with that kind, hidden
		// entries included.
		return findAccount(new AccountDescriptor(null, null, kind), true);
	}
	
	/**
	 * Get {@link AccountDescriptor} instance from this Profile.
	 * @param name name of the account
	 * @param authority account authority
	 * @return - appropriate {@link AccountDescriptor}
	 */
	public AccountDescriptor findByNames(String name, String authority) throws IndexOutOfBoundsException {
		return findAccount(new AccountDescriptor(name, authority, AccountKind.NDEF), false);
	}
	
	/**
	 * With byKind set it compares kinds; otherwise an entry matches when its display name or its
	 * authority equals the probe's. supportedIndexes is scanned in array order and the first match
	 * wins. A static-name kind returns the table entry itself; any other kind returns a new
	 * descriptor with the probe's name and the entry's authority and kind. Example: supported {0,
	 * 2, 29} with name "Work" and authority "com.google" matches index 0, giving ("Work",
	 * "com.google", G_MAIL). No match, or any exception such as an index past the table, falls
	 * back to getDefaultAccount.
	 */
	public AccountDescriptor findAccount(AccountDescriptor account, boolean byKind) throws IndexOutOfBoundsException {
		if (supportedIndexes == null) {
			return getDefaultAccount();
		}
		try {
			for (int i : supportedIndexes) {
				if (byKind) {
					if (accounts[i].kind == account.kind) {
						return accounts[i];
					}
				}
				else if (accounts[i].displayName.equals(account.displayName) || accounts[i].authority.equals(account.authority)) {
					if (accounts[i].kind.isStaticName)
						return accounts[i];
					return new AccountDescriptor(account.displayName, accounts[i].authority, accounts[i].kind);
				}
			}
		}
		catch(Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Unable to get account description", e);
		}
		return getDefaultAccount();
	}
	
	/**
	 * Uses the same matching and order as findAccount by names, but returns the table index. It
	 * returns -1 when supportedIndexes is null, nothing matches, or the scan throws.
	 */
	public int indexOfAccount(String name, String authority) throws IndexOutOfBoundsException {
		if (supportedIndexes == null) {
			return -1;
		}
		try {
			for (int i : supportedIndexes) {
				if (accounts[i].displayName.equals(name) || accounts[i].authority.equals(authority)) {
					return i;
				}
			}
		}
		catch(Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Unable to get account description", e);
		}
		return -1;
	}
	
	/**
	 * Goes through AppFormats.current, not the dateFormat field. Subclasses that rewrite the input
	 * call this afterwards.
	 */
	public Date parseDate(String s) throws ParseException {
		return AppFormats.current.getDateFormat().parse(s);
	}
	
	public String formatDate(Date date) {
		return AppFormats.current.getDateFormat().format(date);
	}
	
	public HashSet<AccountDescriptor> getAccounts(boolean phoneKindOnly) {
		// Starts with getDefaultAccount, then adds each supported entry that is not hidden,
		// keeping only PHONE entries when phoneKindOnly is set. The set compares by identity, so
		// the default merges with a table entry only when it is that same object. Example:
		// supported {0, 2, 29}, nothing hidden and phoneKindOnly true gives the default plus index
		// 29.
		HashSet<AccountDescriptor> list = new HashSet<AccountDescriptor>(hiddenIndexes == null?1:1+hiddenIndexes.length);
		list.add(getDefaultAccount());
		if (supportedIndexes == null) {
			return list;
		}
		for (int index : supportedIndexes) {
			if (isHidden(index))
				continue;
			if (phoneKindOnly && accounts[index].kind != AccountKind.PHONE)
				continue;
			list.add(accounts[index]);
		}
		return list;
	}
	
	private boolean isHidden(int index) {
		if (hiddenIndexes == null)
			return false;
		for (int each : hiddenIndexes) {
			if (index == each)
				return true;
		}
		return false;
	}
	
	/**
	 * An index outside the table is logged and skipped, and the remaining hidden entries are still
	 * added. Null hiddenIndexes gives an empty set.
	 */
	public HashSet<AccountDescriptor> getUnsupportedAccounts() {
		if (hiddenIndexes == null)
			return new HashSet<AccountDescriptor>(0);
		
		HashSet<AccountDescriptor> list = new HashSet<AccountDescriptor>(hiddenIndexes.length);
		for (int index : hiddenIndexes) {
			try {
				list.add(accounts[index]);
			}
			catch(Exception e) {
				AppLog.logWithThrowable(Level.SEVERE, "Unable to add description to an unsupported set", e);
			}
		}
		return list;
	}
	
	/**
	 * The prefix test ignores case, so "/STORAGE/extsdcard/DCIM/a.jpg" counts as on
	 * "/storage/extSdCard/". It returns false when either string is null or empty.
	 */
	public boolean isOnExtSd(String path) {
		if (extSdPath != null && extSdPath.length() > 0 && path != null && path.length() > 0) {
			return path.toLowerCase().startsWith(extSdPath.toLowerCase());
		}
		return false;
	}
	
	/**
	 * Whether the external SD card is there to read. A file on it that is missing while the card
	 * is out may not have been deleted.
	 */
	public boolean isExternalStorageMounted() {
		return extSdPath != null && extSdPath.length() > 0 && new File(extSdPath).canRead();
	}

	/**
	 * A profile that names its calendar account keeps the backup to that calendar, even when the
	 * subscription covers all calendars.
	 */
	public boolean isCalendarRestricted() {
		return accountName != null || accountType != null;
	}

	/**
	 * Whether the screens must force xhdpi display metrics. No profile needs it by default.
	 */
	public boolean isFixedDensity() {
		return false;
	}

	/**
	 * The orientation the screens request; unspecified leaves it to the system.
	 */
	public int getOrientation() {
		return android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	/**
	 * Whether the system calendar must be opened once so that it refreshes its data. No profile
	 * needs it by default.
	 */
	public boolean isCalendarRefreshRequired() {
		return false;
	}

	/**
	 * Whether the main screen also warns when the phone has no calendars at all, not only when the
	 * default calendar is missing. Off by default.
	 */
	public boolean isCalendarCheckRequired() {
		return false;
	}

	/**
	 * Whether the phone's own shared storage is mounted.
	 */
	public boolean hasInternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(getStorageState());
	}

	/**
	 * Only says that a card path is set; isExternalSdAvailable also checks that the path can be
	 * read.
	 */
	public boolean hasExternalSd() {
		return extSdPath != null && extSdPath.length() > 0;
	}

	public boolean isExternalSdAvailable() {
		return isExternalStorageMounted();
	}

	public abstract boolean refreshExtSdPath();

	public void reset() {
	}
	
	protected abstract void initExtSdPath();
	
	/**
	 * Returns a new array and only reads list1. Nulls are dropped from both lists. An entry of
	 * list2 is also dropped, with a warning, when it starts with "null", which is what
	 * concatenating a null extSdPath gives: null + "DCIM/" is "nullDCIM/". Duplicates are kept.
	 * Example: ({"/a/"}, "/b/", null) gives {"/a/", "/b/"}.
	 */
	public static String[] appendPaths(String[] list1, String... list2) {
		int size1 = list1 == null ? 0 : list1.length;
		int size2 = list2 == null ? 0 : list2.length;
		
		Vector<String> temp = new Vector<String>(size1 + size2);
		
		for (int i = 0; i < size1; ++i)
		{
			if (list1[i] != null)
				temp.add(list1[i]);
		}
		
		for (int i = 0; i < size2; ++i)
		{
			if (list2[i] != null && !list2[i].startsWith("null"))
				temp.add(list2[i]);
			else
				AppLog.logMessage(Level.WARNING, "Unable to append path: " + list2[i]);
		}
		
		return temp.toArray(new String[0]);
	}

	public Uri insertContent(ContentResolver resolver, Uri contentType,
			String content, String title, String addr, long date, boolean read, boolean seen, long timeStamp) throws Exception {
		
		// A negative timeStamp selects the overload without one; zero and above are passed on.
		if (timeStamp < 0) {
			return CalendarQuery.insert(resolver, contentType, content, title, addr, date, read, seen);
		}
		else {
			return CalendarQuery.insert(resolver, contentType, content, title, addr, date, read, seen, timeStamp);
		}
	}


}
