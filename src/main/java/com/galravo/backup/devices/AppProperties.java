/*
 * Holds the app's saved settings in one serializable object and maps it to and from a single
 * appProperties XML element: one attribute per setting, plus a nested custom_backup_folders list.
 * readFromXml fills either a given instance or a new one, so attributes absent from the XML leave
 * existing values in place, and then makes the two cellular flags agree. writeToXml writes every
 * field back, with username and password in the AES-encrypted, Base64-encoded form their setters
 * store. Device name and IMEI are Base64-encoded on write and decoded on read, and denied
 * permission groups travel as a '|'-joined list. The nested CustomBackupFolders set and its
 * CustomBackupFolder entries handle their own XML child elements, and the outer read and write
 * call them.
 */
package com.galravo.backup.devices;

import android.content.Context;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.utils.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AppProperties implements Serializable {
	/** Placeholder: the real 32-byte AES key goes here */
	public static final byte[] aesKey = new byte[32];

	/** Version of properties xml */
	private int propertiesVersion = 1;

	public boolean saveCredentials = false;
	public boolean showCustomFolderNotification = true;
	public boolean firstTry = true;
	public boolean isFirstRestore = true;
	public boolean isFirstBackup = true;
	public boolean agreementAccepted = false;
	/**
	 * setUsername stores the encrypted Base64 form here, and readFromXml copies the stored
	 * attribute unchanged. getUsername decrypts it on every call.
	 */
	private String username = "";
	/**
	 * Uses the same storage scheme as username, through setPassword and getPassword.
	 */
	private String password = "";
	public int operatorId = -1;
	public Language currentLanguage = Language.System;
	public long lastBackupDate = -1L;
	/**
	 * -1 means no saved selection. writeToXml omits the attribute unless the mask is positive, so
	 * -1 and 0 are never written, and a later read leaves the target object's value as it was.
	 */
	public int selectedItemsBitMaskBackup = -1;
	public int selectedItemsBitMaskRestore = -1;
	public int appLastVersionId = 0;
	/**
	 * Kept private so that setServerFreeSpace can clamp negative values to zero.
	 */
	private long serverFreeSpace = 0L;
	public String lastActiveUser = "";
	public String uKey = "";
	public String smsKey = "";
	public boolean isWiFiUsageAgreementConfirmed = true;
	public boolean showMediaElectricWarning = true;
	public boolean showCalendarInformAlert = true;
	public boolean isToAcceptMediaBackupAndRestoreUpon3GConnection = true;
	public boolean isOTPToStayConnected = true;
	public boolean isStartUpAutoStartSync = false;
	public boolean isFirstRun = false;
	public boolean isToShowKitKatDefaultSMSNotification = false;
	public boolean isToShowKitKatDefaultResetSMSNotification = false;
	public boolean isToShowKitKatNoSmsRestoreNotification = false;
	public boolean isToShowSmsNotSupportedNotification = true;
	public int gcmRegistrationTokenAppVersion = 0;
	public String gcmRegistrationToken = "";
	public boolean isAutoBackupEnabled = false;
	public boolean isToShowAutoBackupWelcome = true;
	public boolean isToShowAppNewFeaturesWelcome = true;
	public int transcodingWarnViewsCount = 1;
	/**
	 * The auto and manual cellular flags have synchronized accessors. After loading, readFromXml
	 * makes the two equal, copying from whichever mode isAutoBackupEnabled selects.
	 */
	private boolean isAutoBackupOverCellular = false;
	private boolean isManualBackupOverCellular = false;
	public boolean isAutoBackupUseVideo = false;
	/**
	 * Only setAutoBackupUseSms writes this, and it always stores false; isAutoBackupUseSms does
	 * not read it.
	 */
	private boolean autoBackupUseSms = false;
	public boolean isAutoBackupUseAudio = false;
	/** Contact backup use contact photo setting */
	public boolean isManBackupUseContactPhoto = true;
	public String activeDeviceName = "";
	public String activeDeviceIMEI = "";
	public int tutorialStatus = 3;

	/**
	 * Denied permission groups, saved as a '|'-joined list of enum names; parsePermissionGroups
	 * rebuilds and sorts the list on read.
	 */
	public Vector<PermissionEntry> lastDeniedPermissionsGroups = new Vector<PermissionEntry>();
	/**
	 * Replaced as a whole, not merged, when the XML contains a custom_backup_folders element.
	 */
	public CustomBackupFolders customBackupFolders = new CustomBackupFolders();
	public boolean isLoggedIn = false;
	public boolean offlineMode = false;

	/**
	 * Reverses encodeProperty: Base64-decodes the text and reads the bytes as UTF-8. Null or empty
	 * input gives an empty string, and any decoding failure is logged and also gives an empty
	 * string, so callers never see an exception.
	 */
	private static String decodeProperty(String enc) {

		if (enc == null || "".equals(enc)) {
			return "";
		}

		try {
			return new String( Base64Codec.decode(enc.toCharArray()), "UTF-8");
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to decode property ");
			return "";
		}
	}

	/**
	 * Base64-decodes the stored text and AES-decrypts it with aesKey, using the provider's default
	 * mode and padding for the bare "AES" name, the same setup encrypt uses. Null or empty input
	 * returns an empty string. A bad key, bad padding or malformed Base64 is logged as severe and
	 * also returns an empty string, so getUsername and getPassword see the same result as for an
	 * unset value.
	 */
	public static String decrypt(String encPass) {

		if (encPass == null || "".equals(encPass)) {
			return "";
		}

		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decryptedPass = cipher.doFinal( Base64Codec.decode(encPass.toCharArray()) );
			return new String(decryptedPass, "UTF-8");
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Unable to decrypt password", e);
			return "";
		}
	}

	/**
	 * Pares permissions groups separated by '|' symbol
	 */
	private static Vector<PermissionEntry> parsePermissionGroups(String groupList) {
		// Returns null rather than an empty vector for empty input; readFromXml only calls this
		// with a non-empty attribute.
		if (groupList == null || groupList.equals(""))
			return null;
		// Splits on a literal '|', escaped because split takes a regex. Names that are not
		// PermissionEntry constants are logged and dropped, so for "X|bogus" only X survives, if X
		// is a constant.
		String[] groups = groupList.split("\\|");
		Vector<PermissionEntry> list = new Vector<PermissionEntry>(groups.length);
		for (String g : groups) {
			try {
				PermissionEntry e = PermissionEntry.valueOf(g);
				list.add(e);
			} catch (IllegalArgumentException e) {
				AppLog.logFromClassWithThrowable( Level.WARNING, AppProperties.class,
						"parsePermissionsGroupListFromString",
						"Unable to parse permission group with value:" + g, e);
			}
		}
		// Sort permission groups
		Collections.sort(list, PermissionManager.getGroupComparator());

		// The list comes back ordered by PermissionManager's group comparator, not in the order it
		// was stored.
		return list;
	}

	/**
	 * Expects the parser on the appProperties start tag and throws otherwise. Fields are filled on
	 * appPropertiesOld when one is given, so any attribute that is missing, or empty for most
	 * fields, keeps its previous value; with null, a new object with field defaults is filled. A
	 * malformed number or unknown language name throws out of the method and leaves the given
	 * instance partly updated.
	 */
	public static AppProperties readFromXml(AppProperties appPropertiesOld, XmlPullParser parser, boolean forOtp) throws Exception {
		int next;

		if (!parser.getName().equals("appProperties"))
			throw new Exception("Unable to resolve Xml tag [" + parser.getName()
					+ "] should beappProperties");
	
		AppProperties appProperties = appPropertiesOld;
		if (appProperties == null) {
			appProperties = new AppProperties();
		}
		// Attribute order does not matter: each attribute is matched by name, and unrecognised
		// names are ignored.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("currentLanguage")
					&& !parser.getAttributeValue(i).equals("")) {
					// Enum.valueOf throws IllegalArgumentException unless the text exactly matches
					// a Language constant name.
					Language newLang = Enum.valueOf(Language.class, parser.getAttributeValue(i));
					// With forOtp set, a language whose isEnabled flag is false is rejected and
					// the current one kept. For example, if Arabic were disabled, a current Hebrew
					// with a stored Arabic stays Hebrew.
					if (forOtp && !newLang.isEnabled) {
						// If used for OTP and the language is disabled for this carrier
						// stay with the current language
						newLang = appProperties.currentLanguage;
					}
					appProperties.currentLanguage = newLang;
			} else if (parser.getAttributeName(i).equals("username")
					&& !parser.getAttributeValue(i).equals("")) {
				// Copied verbatim in its encrypted form; getUsername decrypts it later.
				appProperties.username = parser.getAttributeValue(i);
			} else if (parser.getAttributeName(i).equals("password")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.password = parser.getAttributeValue(i);

			} else if (parser.getAttributeName(i).equals("operatorId")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.operatorId = Integer.parseInt(parser.getAttributeValue(i));

			} else if (parser.getAttributeName(i).equals("saveCredentials")) {
				// Unlike most attributes, an empty value is not skipped here.
				// Boolean.parseBoolean("") is false, so an empty saveCredentials attribute clears
				// the flag.
				appProperties.saveCredentials = Boolean.parseBoolean(parser.getAttributeValue(i));

			} else if (parser.getAttributeName(i).equals("showCustomFolderNotification")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.showCustomFolderNotification = Boolean.parseBoolean(parser
						.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("firstTry")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.firstTry = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isFirstRestore")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isFirstRestore = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isFirstBackup")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isFirstBackup = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("agreementAccepted")) {
				// As with saveCredentials, an empty value parses to false; parseBoolean also
				// returns false for any text other than a case-insensitive "true".
				appProperties.agreementAccepted = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("selectedItemsBitMask_Backup")
					&& !parser.getAttributeValue(i).equals("")) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and the
				// exception reaches the caller; the same holds for every int and long attribute in
				// this loop.
				appProperties.selectedItemsBitMaskBackup = Integer.parseInt(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("selectedItemsBitMask_Restore")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.selectedItemsBitMaskRestore = Integer.parseInt(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("lastBackupDate")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.lastBackupDate = Long.parseLong(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("appLastVersionId")
					&& !parser.getAttributeValue(i).equals("")) {

				appProperties.appLastVersionId = Integer.parseInt(parser.getAttributeValue(i));

			} else if (parser.getAttributeName(i).equals("serverFreeSpace")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.serverFreeSpace = Long.parseLong(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("uKey")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.uKey = parser.getAttributeValue(i);
			} else if (parser.getAttributeName(i).equals("smsKey")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.smsKey = parser.getAttributeValue(i);
			} else if (parser.getAttributeName(i).equals("isWiFiUsageAgreementConfirmed")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isWiFiUsageAgreementConfirmed = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("showMediaElectricWarning")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.showMediaElectricWarning = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("showCalendarInformAlert")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.showCalendarInformAlert = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToAcceptMediaBackupAndRestoreUpon3GConnection")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToAcceptMediaBackupAndRestoreUpon3GConnection = Boolean
						.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isOTPToStayConnected")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isOTPToStayConnected = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isStartUpAutoStartSync")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isStartUpAutoStartSync = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isFirstRun")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isFirstRun = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowKitKatDefaultSMSNotification")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowKitKatDefaultSMSNotification = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowKitKatDefaultResetSMSNotification")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowKitKatDefaultResetSMSNotification = Boolean
						.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowKitKatNoSmsRestoreNotification")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowKitKatNoSmsRestoreNotification = Boolean
						.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowSmsNotSupportedNotification")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowSmsNotSupportedNotification = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("gcmRegistrationTokenAppVersion")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.gcmRegistrationTokenAppVersion = Integer.parseInt(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("gcmRegistrationToken")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.gcmRegistrationToken = parser.getAttributeValue(i);
			} else if (parser.getAttributeName(i).equals("isAutoBackupEnabled")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isAutoBackupEnabled = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isManualBackupOverCellular")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isManualBackupOverCellular = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isAutoBackupOverCellular")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isAutoBackupOverCellular = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isAutoBackupUseVideo")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isAutoBackupUseVideo = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isAutoBackupUseSMS")
					&& !parser.getAttributeValue(i).equals("")) {
				// Goes through the setter, which discards the parsed value, so SMS auto backup
				// stays off whatever the file holds.
				appProperties.setAutoBackupUseSms( Boolean.parseBoolean(parser.getAttributeValue(i) ) );
			} else if (parser.getAttributeName(i).equals("isAutoBackupUseAudio")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isAutoBackupUseAudio = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowAutoBackupWelcome")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowAutoBackupWelcome = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("tutorialStatus")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.tutorialStatus = Integer.parseInt(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isToShowAppNewFeaturesWelcome")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isToShowAppNewFeaturesWelcome = Boolean
						.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isManBackupUseContactPhoto")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isManBackupUseContactPhoto = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("isLoggedIn")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.isLoggedIn = Boolean.parseBoolean(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("lastActiveUser")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.lastActiveUser = parser.getAttributeValue(i);
			} else if (parser.getAttributeName(i).equals("lastDeniedPermissionsGroups")
					&& !parser.getAttributeValue(i).equals("")) {
				// Replaces the whole list with the parsed and sorted one.
				appProperties.lastDeniedPermissionsGroups = parsePermissionGroups(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("transcodingWarnViewsCount")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.transcodingWarnViewsCount = Integer.parseInt(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("activeDeviceName")
					&& !parser.getAttributeValue(i).equals("")) {
				// writeToXml stores this Base64-encoded. decodeProperty turns a corrupt value into
				// an empty name instead of failing the load.
				appProperties.activeDeviceName = decodeProperty(parser.getAttributeValue(i));
			} else if (parser.getAttributeName(i).equals("activeDeviceIMEI")
					&& !parser.getAttributeValue(i).equals("")) {
				appProperties.activeDeviceIMEI = decodeProperty(parser.getAttributeValue(i));
			}
			else if (parser.getAttributeName(i).equals("currentPropertiesVersion")
					&& !parser.getAttributeValue(i).equals("")) {
				// Read from currentPropertiesVersion, the name writeToXml uses. When a file lacks
				// this attribute, a new object stays at version 1.
				appProperties.propertiesVersion = Integer.parseInt(parser.getAttributeValue(i));
			}
		}

		// read the custom folders
		do {
			// nextTag skips whitespace and stops at the next start or end tag, throwing on other
			// text. Child elements other than custom_backup_folders are stepped through and
			// ignored.
			next = parser.nextTag();

			// Stops at this element's own end tag; the END_DOCUMENT check ends the loop on
			// truncated input rather than looping forever.
			if (next == XmlPullParser.END_TAG && "appProperties".equals(parser.getName())) {
				break;
			} else if (next == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if ("custom_backup_folders".equals(parser.getName())) {
				// Reads up to the folders' end tag, so the next nextTag continues after it; a
				// second such element would replace the first.
				appProperties.customBackupFolders = CustomBackupFolders.readFromXml(parser);
			}

		} while (true);

		// Correct WiFi/Mobile settings
		if (appProperties.isAutoBackupEnabled) {
			appProperties.isManualBackupOverCellular = appProperties.isAutoBackupOverCellular;
		}
		else {
			appProperties.isAutoBackupOverCellular = appProperties.isManualBackupOverCellular;
		}

		return appProperties;

	}

	/**
	 * Inverse of decrypt: AES-encrypts with aesKey, Base64-encodes the ciphertext through
	 * Base64Codec into a byte stream, and returns that stream's text. Null or empty input and any
	 * cipher failure give an empty string, so an empty username is stored as empty and read back
	 * as empty.
	 */
	public static String encrypt(String plainPass) {

		if (plainPass == null || "".equals(plainPass)) {
			return "";
		}

		try {
			Cipher cipher = Cipher.getInstance("AES");
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encryptedPass = cipher.doFinal(plainPass.getBytes());

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64Codec.encode(encryptedPass, out);
			return out.toString();
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Unable to encrypt password", e);
			return "";
		}
	}

	/**
	 * Turns the text into UTF-8 bytes and Base64-encodes them, so any characters in device names
	 * survive as XML attribute text; decodeProperty reverses this. Null and empty give an empty
	 * string, which decodeProperty maps back to empty.
	 */
	private static String encodeProperty(String plainTxt) {

		if (plainTxt == null || "".equals(plainTxt)) {
			return "";
		}

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64Codec.encode(plainTxt.getBytes("UTF-8"), out);
			return out.toString();
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to encode property");
			return "";
		}
	}

	/**
	 * Locks on this object, like the other three cellular accessors, so a value set through a
	 * setter is visible to a later getter on another thread.
	 */
	public synchronized boolean isAutoBackupOverCellular() {
		return isAutoBackupOverCellular;
	}

	public synchronized void setAutoBackupOverCellular( boolean isAutoBackupOverCellular ) {
		this.isAutoBackupOverCellular = isAutoBackupOverCellular;
	}

	public synchronized boolean isManualBackupOverCellular() {
		return isManualBackupOverCellular;
	}

	public synchronized void setManualBackupOverCellular( boolean isManualBackupOverCellular ) {
		this.isManualBackupOverCellular = isManualBackupOverCellular;
	}

	/**
	 * Decrypts on every call; returns an empty string when nothing is stored or decryption fails.
	 */
	public String getPassword() {
		return decrypt(password);
	}

	public boolean isPropertiesVersionOutdated() {
		// Any value other than 2 counts as outdated, including values above 2.
		return propertiesVersion != 2;
	}

	public void markPropertiesUpgraded() {
		// Changes memory only; the new version reaches storage on the next writeToXml.
		propertiesVersion = 2;
	}

	public long getServerFreeSpace() {
		return serverFreeSpace;
	}

	public void setServerFreeSpace(long serverFreeSpace) {

		// Negative input is clamped: -5 stores 0, while 1024 stores 1024.
		if (serverFreeSpace < 0L) {
			this.serverFreeSpace = 0L;
		} else {
			this.serverFreeSpace = serverFreeSpace;
		}
	}

	public String getUsername() {
		return decrypt(username);
	}

	/**
	 * Tries to detect if the currently used language is RTL language
	 */
	public boolean isRightToLeftLanguage(Context appCtx) {
		// With no explicit choice, the device locale decides. "iw" is the legacy Java code for
		// Hebrew, so it is checked along with "he", plus "ar" for Arabic.
		if (currentLanguage == null || currentLanguage == Language.System) {
			String lang = appCtx.getResources().getConfiguration().locale.getLanguage();
			return lang.equals("iw") || lang.equals("he") || lang.equals("ar");
		}
		else {
			// Among explicit choices only Hebrew and Arabic count as right-to-left; every other
			// constant falls through to false.
			switch (currentLanguage) {
			case Hebrew:
			case Arabic:
				return true;
			}
		}

		return false;
	}

	public boolean isUsernameValid(String str) {
		return true;
	}

	/**
	 * Deep-copies through Java serialization: writes this object, including the folder set and
	 * permission list, into a byte array, then reads a new instance back. Any failure, such as a
	 * field that cannot be serialized, returns null instead of throwing, so callers must check for
	 * null.
	 */
	@Override
	public AppProperties clone() {

		try {
			ObjectOutputStream ObjectStream;
			ByteArrayOutputStream ByteArrStream = new ByteArrayOutputStream();
			ObjectStream = new ObjectOutputStream(ByteArrStream);
			ObjectStream.writeObject(this);
			ObjectStream.flush();
			ObjectStream.close();

			ByteArrayInputStream inStr = new ByteArrayInputStream(ByteArrStream.toByteArray());
			ObjectInputStream objInStr = new ObjectInputStream(inStr);
			return (AppProperties) objInStr.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void setPassword(String password) {
		// Stores the encrypted form; a null or empty password, or an encryption failure, leaves an
		// empty string.
		this.password = encrypt(password);
	}

	public void setUsername(String username) {
		this.username = encrypt(username);
	}

	/**
	 * Checks is string contain RTL (only the first 20 characters are checked)
	 */
	public boolean containsRtlCharacters(CharSequence str) {
		if (str == null)
			return false;

		char[] data = str.toString().toCharArray();
		// Only the first 20 characters are scanned, so a Hebrew letter at index 25 is not found.
		int len = Math.min(data.length, 20);

		for (int i = 0; i < len; i++) {
			// Checks the Hebrew letter range 0x05D0 to 0x05EA and two Arabic letter ranges, 0x0621
			// to 0x063A and 0x0641 to 0x064A. Arabic digits, marks and other right-to-left scripts
			// are not matched.
			if ((data[i] >= 0x05d0 && data[i] <= 0x05ea) || ((data[i] >= 0x0621 && data[i] <= 0x063a))
					|| ((data[i] >= 0x0641 && data[i] <= 0x064a))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return always false, SMS auto backup is not used
	 */
	public boolean isAutoBackupUseSms() {
		return false;
	}

	/**
	 * Ignores the given value and keeps SMS auto backup off
	 */
	public void setAutoBackupUseSms(boolean autoBackupUseSms) {
		this.autoBackupUseSms = false;
	}

	/**
	 * A set of folders the user added for backup, held by AppProperties and written as a nested
	 * custom_backup_folders element.
	 */
	public static class CustomBackupFolders extends HashSet<CustomBackupFolder> implements Serializable {

		/**
		 * Writes one child element per folder in HashSet iteration order, not the order the
		 * folders were added; an empty set still writes an empty custom_backup_folders element.
		 */
		public void writeToXml(XmlSerializer serializer) throws IOException {
			Iterator<CustomBackupFolder> it = iterator();

			serializer.startTag(null, "custom_backup_folders");

			while (it.hasNext()) {
				CustomBackupFolder item = it.next();
				item.writeToXml(serializer);
			}

			serializer.endTag(null, "custom_backup_folders");

		}

		public String[] getRoots() {
			return collectFolderValues(true);
		}

		public String[] getPaths() {
			return collectFolderValues(false);
		}

		/**
		 * Fills an array the size of the set with either each root or each path. The ternary calls
		 * it.next() once per slot, so every folder supplies exactly one value, in HashSet
		 * iteration order.
		 */
		private String[] collectFolderValues( boolean roots ) {
			String[] paths = new String[size()];
			Iterator<CustomBackupFolder> it = iterator();
			for (int i = 0; i < paths.length && it.hasNext(); i++)
				paths[i] = roots ? it.next().getRoot() : it.next().getPath();
			return paths;
		}

		/**
		 * For a string, checks the folder paths ignoring case
		 * @param object - path for check
		 */
		@Override
		public boolean contains(Object object) {
			// A non-string argument falls back to HashSet lookup through CustomBackupFolder's
			// hashCode and equals. A string is compared with each folder path ignoring case, so
			// "/sdcard/DCIM" matches a folder stored as "/SDCARD/dcim"; roots are not compared.
			if ( !(object instanceof String) ) {
				return super.contains(object);
			}

			// Builds the full path array on every call, so each lookup makes a pass over the whole
			// set.
			String[] paths = getPaths();
			String compared = object.toString();
			for (String path : paths) {
				if (path.equalsIgnoreCase(compared)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Requires the parser on the custom_backup_folders start tag and reads children until the
		 * matching end tag. Each custom_backup_folder is parsed and added, and duplicates collapse
		 * according to the set's equality.
		 */
		public static CustomBackupFolders readFromXml(XmlPullParser parser) throws Exception {
			if (!"custom_backup_folders".equals(parser.getName()))
				throw new Exception("Unable to resolve CustomFoldersXmlTag tag [" + parser.getName()
						+ "] should becustom_backup_folders");

			CustomBackupFolders customFolders = new CustomBackupFolders();

			int next;

			// read the custom folders
			do {
				next = parser.nextTag();

				if (next == XmlPullParser.END_TAG && "custom_backup_folders".equals(parser.getName())) {
					break;
				} else if (next == XmlPullParser.END_DOCUMENT) {
					break;
				}

				if ("custom_backup_folder".equals(parser.getName())) {
					// CustomBackupFolder.readFromXml returns with the parser on the child's end
					// tag, so the loop continues at the next sibling.
					customFolders.add(CustomBackupFolder.readFromXml(parser));
				}

			} while (true);

			return customFolders;
		}
	}

	/**
	 * One backup folder entry: root and path strings plus a content type that stays File when the
	 * XML gives none.
	 */
	public static class CustomBackupFolder implements Serializable {
		private String root = "";
		private String path = "";
		private DBconstans.ContentType type = DBconstans.ContentType.File;

		public CustomBackupFolder(String root, String path, DBconstans.ContentType type) {
			this.root = root;
			this.path = path;
			this.type = type;
		}

		/**
		 * Used only by readFromXml, which then sets the fields from the XML.
		 */
		private CustomBackupFolder() {
		}

		public String getPath() {
			return path;
		}

		public String getRoot() {
			return root;
		}

		public DBconstans.ContentType getType() {
			return type;
		}

		public void setType(DBconstans.ContentType type) {
			this.type = type;
		}

		@Override
		public int hashCode() {
			// Adds the type's ordinal and both string hashes, so folders with equal type, root and
			// path get the same hash. This throws if the public constructor was given a null root,
			// path or type.
			return type.ordinal() + path.hashCode() + root.hashCode();
		}

		public void writeToXml(XmlSerializer serializer) throws IOException {
			// The type goes into an attribute and root and path into CDATA sections, so characters
			// such as '<' or '&' in a path need no escaping; readFromXml reads them back as text.
			serializer.startTag(null, "custom_backup_folder");
			serializer.attribute(null, "type", getType().name());

			serializer.startTag(null, "root");
			serializer.cdsect(getRoot());
			serializer.endTag(null, "root");

			serializer.startTag(null, "path");
			serializer.cdsect(getPath());
			serializer.endTag(null, "path");

			serializer.endTag(null, "custom_backup_folder");
		}

		public static CustomBackupFolder readFromXml(XmlPullParser parser) throws Exception {
			if (!"custom_backup_folder".equals(parser.getName()))
				throw new Exception("Unable to resolve CustomFolderXmlTag tag [" + parser.getName()
						+ "] should becustom_backup_folder");

			CustomBackupFolder customFolder = new CustomBackupFolder();

			for (int i = 0; i < parser.getAttributeCount(); i++) {
				if ("type".equals(parser.getAttributeName(i))) {
					// An unknown type name makes valueOf throw IllegalArgumentException; with no
					// type attribute the default File stays.
					customFolder.setType(DBconstans.ContentType.valueOf(parser.getAttributeValue(i)));
				}
			}

			int next;

			// read root and path
			do {
				// root and path may appear in either order. nextText returns the element's text
				// and leaves the parser on its end tag, and a missing child leaves that field
				// empty.
				next = parser.nextTag();

				if (next == XmlPullParser.END_TAG
						&& "custom_backup_folder".equals(parser.getName())) {
					break;
				} else if (next == XmlPullParser.END_DOCUMENT) {
					break;
				}

				if ("root".equals(parser.getName())) {
					customFolder.root = parser.nextText();
				} else if ("path".equals(parser.getName())) {
					customFolder.path = parser.nextText();
				}
			} while (true);

			return customFolder;
		}
	}

	/**
	 * Writes every field as an attribute of one appProperties element, then the nested folders,
	 * using the attribute names readFromXml expects. Username and password go out in their stored
	 * encrypted form, device name and IMEI Base64-encoded, and the SMS flag always as false.
	 */
	public static void writeToXml(AppProperties appProperties, XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "appProperties");
		serializer.attribute(null, "currentLanguage", appProperties.currentLanguage.name());

		// The null guards write an empty attribute, which readFromXml then skips, keeping the
		// value already in memory.
		serializer.attribute(null, "username", appProperties.username != null ? appProperties.username : "");
		serializer.attribute(null, "password", appProperties.password != null ? appProperties.password : "");

		/*
		 * For this carrier the uKey is only kept while
		 * OTP stay-connected is enabled
		 */
		if ( DeviceInfo.carrier == DeviceInfo.Carrier.PELE) {
			serializer.attribute(null, "uKey", appProperties.isOTPToStayConnected ? appProperties.uKey : "");
		} else {
			serializer.attribute(null, "uKey", appProperties.uKey);
		}
		serializer.attribute(null, "smsKey", appProperties.smsKey);

		serializer.attribute(null, "operatorId",
				Integer.toString(appProperties.operatorId));
		serializer.attribute(null, "saveCredentials",
				Boolean.toString(appProperties.saveCredentials));
		serializer.attribute(null, "showCustomFolderNotification",
				Boolean.toString(appProperties.showCustomFolderNotification));
		serializer.attribute(null, "firstTry",
				Boolean.toString(appProperties.firstTry));
		serializer.attribute(null, "isFirstRestore",
				Boolean.toString(appProperties.isFirstRestore));
		serializer.attribute(null, "isFirstBackup",
				Boolean.toString(appProperties.isFirstBackup));

		serializer.attribute(null, "agreementAccepted",
				Boolean.toString(appProperties.agreementAccepted));

		// Only positive masks are written, so the default -1 is left out, and reading a file
		// without this attribute keeps the target object's current mask.
		if (appProperties.selectedItemsBitMaskBackup > 0 ) {
			serializer.attribute(null, "selectedItemsBitMask_Backup",
					Integer.toString(appProperties.selectedItemsBitMaskBackup));
		}

		if (appProperties.selectedItemsBitMaskRestore > 0 ) {
			serializer.attribute(null, "selectedItemsBitMask_Restore",
					Integer.toString(appProperties.selectedItemsBitMaskRestore));
		}

		serializer.attribute(null, "lastBackupDate",
				Long.toString(appProperties.lastBackupDate));

		serializer.attribute(null, "appLastVersionId",
				Integer.toString(appProperties.appLastVersionId));

		serializer.attribute(null, "serverFreeSpace",
				Long.toString(appProperties.serverFreeSpace));
		serializer.attribute(null, "isWiFiUsageAgreementConfirmed",
				Boolean.toString(appProperties.isWiFiUsageAgreementConfirmed));
		serializer.attribute(null, "showMediaElectricWarning",
				Boolean.toString(appProperties.showMediaElectricWarning));
		serializer.attribute(null, "isStartUpAutoStartSync",
				Boolean.toString(appProperties.isStartUpAutoStartSync));
		serializer.attribute(null, "isFirstRun",
				Boolean.toString(appProperties.isFirstRun));
		serializer.attribute(null, "showCalendarInformAlert",
				Boolean.toString(appProperties.showCalendarInformAlert));
		serializer.attribute(null, "isToAcceptMediaBackupAndRestoreUpon3GConnection",
				Boolean.toString(appProperties.isToAcceptMediaBackupAndRestoreUpon3GConnection));
		serializer.attribute(null, "isOTPToStayConnected",
				Boolean.toString(appProperties.isOTPToStayConnected));
		serializer.attribute(null, "isToShowKitKatDefaultSMSNotification",
				Boolean.toString(appProperties.isToShowKitKatDefaultSMSNotification));
		serializer.attribute(null, "isToShowKitKatDefaultResetSMSNotification",
				Boolean.toString(appProperties.isToShowKitKatDefaultResetSMSNotification));
		serializer.attribute(null, "isToShowKitKatNoSmsRestoreNotification",
				Boolean.toString(appProperties.isToShowKitKatNoSmsRestoreNotification));
		serializer.attribute(null, "isToShowSmsNotSupportedNotification",
				Boolean.toString(appProperties.isToShowSmsNotSupportedNotification));
		serializer.attribute(null, "gcmRegistrationTokenAppVersion",
				Integer.toString(appProperties.gcmRegistrationTokenAppVersion));
		serializer.attribute(null, "gcmRegistrationToken",
				appProperties.gcmRegistrationToken);
		serializer.attribute(null, "isAutoBackupEnabled",
				Boolean.toString(appProperties.isAutoBackupEnabled));
		serializer.attribute(null, "isAutoBackupOverCellular",
				Boolean.toString(appProperties.isAutoBackupOverCellular));
		serializer.attribute(null, "isManualBackupOverCellular",
				Boolean.toString(appProperties.isManualBackupOverCellular));
		serializer.attribute(null, "isAutoBackupUseVideo",
				Boolean.toString(appProperties.isAutoBackupUseVideo));
		serializer.attribute(null, "isAutoBackupUseSMS",
				Boolean.toString(appProperties.isAutoBackupUseSms()));
		serializer.attribute(null, "isAutoBackupUseAudio",
				Boolean.toString(appProperties.isAutoBackupUseAudio));
		serializer.attribute(null, "isToShowAutoBackupWelcome",
				Boolean.toString(appProperties.isToShowAutoBackupWelcome));
		serializer.attribute(null, "tutorialStatus",
				Integer.toString(appProperties.tutorialStatus));
		serializer.attribute(null, "isToShowAppNewFeaturesWelcome",
				Boolean.toString(appProperties.isToShowAppNewFeaturesWelcome));
		serializer.attribute(null, "isManBackupUseContactPhoto",
				Boolean.toString(appProperties.isManBackupUseContactPhoto));

		serializer.attribute(null, "isLoggedIn", Boolean.toString(appProperties.isLoggedIn));

		serializer.attribute(null, "lastActiveUser", appProperties.lastActiveUser);

		serializer.attribute(null, "lastDeniedPermissionsGroups", 
				joinPermissionGroups(appProperties.lastDeniedPermissionsGroups));

		serializer.attribute(null, "transcodingWarnViewsCount",
				Integer.toString(appProperties.transcodingWarnViewsCount));

		serializer.attribute(null, "activeDeviceName",
				encodeProperty(appProperties.activeDeviceName));
		serializer.attribute(null, "activeDeviceIMEI",
				encodeProperty(appProperties.activeDeviceIMEI));
		// Records the version so that, after the next read, isPropertiesVersionOutdated reflects
		// what was stored.
		serializer.attribute(null, "currentPropertiesVersion",
				Integer.toString(appProperties.propertiesVersion));

		// write the custom folders
		appProperties.customBackupFolders.writeToXml(serializer);

		serializer.endTag(null, "appProperties");
	}

	/**
	 * Joins enum names with '|', the separator parsePermissionGroups splits on, so two entries X
	 * and Y become "X|Y". A null or empty list gives an empty string, which readFromXml skips on
	 * load.
	 */
	private static String joinPermissionGroups(Vector<PermissionEntry> lastDeniedPermissionsGroups) {
		StringBuilder builder = new StringBuilder();
		if (lastDeniedPermissionsGroups != null)
		for (PermissionEntry entry : lastDeniedPermissionsGroups) {
			if (builder.length() > 0)
				builder.append('|');
			builder.append(entry.name());
		}
		return builder.toString();
	}
}
