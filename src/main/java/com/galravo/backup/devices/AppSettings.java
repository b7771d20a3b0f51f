/*
 * Holds the app's process-wide settings as static state and builds that state at startup.
 * initApplication does the one-time basic setup: package info, storage root, a first
 * readProperties and the device platform config. initialize is guarded by its own flag; it runs
 * initApplication, then reads device ids, creates the temp folder, starts a media scan and rereads
 * properties now that the platform config is known. readProperties layers XML sources into
 * defaultProps through parseProperties and parseGlobals, and takes the loadedProps snapshot before
 * the user properties are applied. writeProperties serializes defaultProps back, and the remaining
 * helpers reset profiles and caches, check the carrier and derive deduplicated media scan folders.
 */
package com.galravo.backup.devices;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.ContentCache;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.AppData.SubscriptionHolder;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.config.DeviceInfo.Carrier;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.apn.ApnList;
import com.galravo.backup.utils.BadgerNotifier;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.FileUtils;
import com.galravo.backup.utils.SimUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AppSettings {

    /**
     * Scratch folder under the backup folder, "<storageRoot>.Mbkp/tmp". initialize sets it and
     * creates the folder when it is missing.
     */
    public static File tmpDir;
    public static BadgerNotifier badgerNotifier;

    public static BackupQueue deviceInfo = new BackupQueue();

    public static com.galravo.backup.Protocol.LoginProtocol protocol;
    /**
     * Last roaming flag stored by setRoaming. It stays false until an active network reports
     * roaming.
     */
    private static boolean roaming = false;
    protected static final SubscriptionHolder platformChecks = new SubscriptionHolder();
    /**
     * First set from the debuggable bit of the package flags in initApplication; the "debuggable"
     * globals attribute is OR-ed in afterwards, so the attribute can only raise it. When true,
     * readProperties also reads config.xml from the external backup folder.
     */
    public static boolean debuggable = false;

    /**
     * MCC/MNC codes from the permittedMCC_MNC attribute, stored upper-cased. Codes accumulate
     * across sources, and a list that includes ANY clears the whole set, leaving it empty.
     */
    public static final HashSet<String> permittedMccMnc = new HashSet<String>();
    public static String loadError = null;
    /**
     * Live properties: parsing, the setters and the reset helpers edit this object, and
     * writeProperties saves it.
     */
    public static AppProperties defaultProps = new AppProperties();
    /**
     * Copy of defaultProps that readProperties takes after the bundled, platform and debug configs
     * but before the user properties file, so it holds the configured values without user changes.
     * applyLoadedProperties, syncDefaultProps and prepareProfileSelection read from it, so it must
     * be non-null when they run.
     */
    public static AppProperties loadedProps = null;
    /**
     * Built by DeviceConfigFactory in initApplication, with DefaultProfile as the fallback. It is
     * null before that, and for that reason the first readProperties skips the platform override
     * asset.
     */
    public static DeviceProfile platformConfig;
    public static long timestamp = 0;
    public static ApnList apnList = null;
    public static com.galravo.backup.AppData.Statistics.StatsCollector statistics = null;
    public static com.galravo.backup.AppData.ChangeMonitor scanTracker = null;
    public static ContentCache calendarHelper = null;
    public static SyncProfile scanProfile = null;
    public static SyncProfile manualProfile = null;
    public static SyncProfile autoProfile = null;
    public static SyncProfile currentProfile = null;
    public static SyncProfile pendingProfile = null;
    public static boolean duplicateStates = false;
    public static boolean autoStartEnabled = false;
    public static boolean wifiPermitted = true;
    public static boolean firstIdentifiedByCellular = true;
    public static boolean showElectricWarning = false;
    public static boolean showCalendarAlert = false;
    public static boolean alwaysShowSignIn = false;
    public static boolean useNotificationBar = true;
    public static boolean backupOnlyPhoneContacts = false;
    public static boolean includeOnlyKnownContacts = false;
    public static boolean permitRoaming = true;
    public static boolean useGridViewInMediaBackup = false;

    /**
     * Content types from the staticItemSyncSet attribute. It is null when the attribute is absent
     * or no entry is a valid type, and Meeting is removed from it when no usable calendar is
     * found.
     */
    private static Vector<ContentType> staticItemSyncSet = null;
    public static String cloudStorageFolderName = "Backup Downloads";
    public static boolean fastBackupEnabled = false;
    public static boolean kitKatDisabledExtSdCard = false;
    public static int loginVersion = 1;
    public static HashSet<String> permittedNames = new HashSet<String>();

    /**
     * A null value means active. setPaused makes it non-null, and nothing in this class resets it
     * to null.
     */
    private static volatile Boolean paused = null;
    /**
     * Guards initialize and is only set once that whole method succeeds.
     */
    private static boolean initialized = false;
    /**
     * Guards initApplication and is set even when that setup throws.
     */
    private static volatile boolean basicInitialized = false;
    public static Context appContext = null;
    public static String propertiesFileName = "app_props.dta";
    /**
     * External storage path, ending with a separator once initApplication has run, so
     * concatenations such as storageRoot + ".Mbkp/config.xml" form valid paths.
     */
    public static String storageRoot = null;
    public static boolean offlineMode = false;
    public static int retryCount = 0;
    public static boolean reservedFlag = false;
    public static boolean spareFlag = false;
    public static boolean propertiesLoaded = false;
    public static boolean auxiliaryFlag = false;
    public static boolean forceDataClear = false;
    public static boolean loginSkipped = false;
    public static boolean bootRestoreRequested = false;
    public static boolean wakeUpSmsReceived = false;
    public static boolean agreementRequired = false;
    public static boolean skipUpdatePrompt = false;
    public static int serverPort = 9000;
    public static String appVersion = "1.0.0";
    public static String osSdkVersion;
    /**
     * The assignment inside the call stores the SDK string in osSdkVersion before it is parsed. A
     * later OS_VERSION_SDK globals attribute replaces osSdkVersion but does not recompute
     * sdkLevel.
     */
    public static int sdkLevel = BackupUtils.parseInt(osSdkVersion = android.os.Build.VERSION.SDK);
    public static String deviceBrand = android.os.Build.BRAND;
    public static String deviceModel = android.os.Build.MODEL;
    public static String deviceFingerprint = android.os.Build.FINGERPRINT;
    public static ActionLock platformMonitor = null;
    public static String backupFolderSuffix = ".Mbkp";
    public static boolean loginInputEnabled = true;
    public static WifiManager wifiManager = null;
    public static long signInDelay = 1000;
    /**
     * Ninety days in milliseconds: 86,400,000 × 90 = 7,776,000,000. The long literal 1000L makes
     * the product long before it passes the int range. A globals attribute can replace this value.
     */
    public static long meetingAheadInterval = 24 * 60 * 60 * 1000L * 90;
    /**
     * Thirty days: 86,400,000 × 30 = 2,592,000,000 ms. That is above the int maximum, so the L
     * suffix is needed here too.
     */
    public static long meetingBackInterval = 24 * 60 * 60 * 1000L * 30;
    public static Object syncLock = null;
    public static boolean busy = false;
    public static String statusText = "";
    public static AtomicBoolean canBackup = new AtomicBoolean(true);
    public static AtomicBoolean canRestore = new AtomicBoolean(true);
    public static AtomicBoolean canSync = new AtomicBoolean(true);
    public static AtomicBoolean canScan = new AtomicBoolean(true);
    private static volatile boolean ready = false;

    public static String gcmSenderId = "";
    public static String gcmKey = "p1";

    /**
     * Cancels scheduled auto-sync events first, then copies a subset of the configured settings
     * from loadedProps into defaultProps: the auto and manual backup options, offline mode and the
     * auto-backup welcome flag. It also resets the badge count to 0 and marks the user logged out.
     * When b is true, the stored keys, the saved-credentials flag, the username and the password
     * are cleared as well. Nothing is written to disk here.
     */
    public static void applyLoadedProperties(Context context, boolean b) {
        AutoSyncService.cancelScheduledEvents(context);
        if (b) {
            defaultProps.uKey = "";
            defaultProps.smsKey = "";
        }
        defaultProps.isAutoBackupEnabled = loadedProps.isAutoBackupEnabled;
        defaultProps.setAutoBackupOverCellular(loadedProps.isAutoBackupOverCellular());
        defaultProps.isAutoBackupUseVideo = loadedProps.isAutoBackupUseVideo;
        defaultProps.setAutoBackupUseSms(loadedProps.isAutoBackupUseSms());
        defaultProps.isAutoBackupUseAudio = loadedProps.isAutoBackupUseAudio;
        defaultProps.setManualBackupOverCellular(loadedProps.isManualBackupOverCellular());
        defaultProps.isManBackupUseContactPhoto = loadedProps.isManBackupUseContactPhoto;
        if (AppSettings.badgerNotifier != null) {
            AppSettings.badgerNotifier.updateBadge(context, 0, true);
        }
        defaultProps.offlineMode = loadedProps.offlineMode;
        defaultProps.isToShowAutoBackupWelcome = loadedProps.isToShowAutoBackupWelcome;
        defaultProps.isLoggedIn = false;
        if (b) {
            defaultProps.saveCredentials = false;
            defaultProps.setUsername("");
            defaultProps.setPassword("");
        }
    }

    /**
     * Runs the basic setup once per process and returns whether it had already run: false on the
     * first call, true on every later one. The flag is set after the try even when setup throws,
     * so a failed setup is not repeated. The first readProperties happens before platformConfig
     * exists; initialize picks up the platform override asset on its own later read.
     */
    public synchronized static boolean initApplication(final Context context) {
        final boolean b = AppSettings.basicInitialized;
        if (!AppSettings.basicInitialized) {
            try {
                AppSettings.appContext = context;
                AppSettings.badgerNotifier = new BadgerNotifier(context);
                final ComponentName componentName = new ComponentName(context, LauncherActivity.class);
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
                AppSettings.appVersion = packageInfo.versionName;
                // Tests the debuggable bit of the application flags.
                AppSettings.debuggable = ((packageInfo.applicationInfo.flags & 0x2) == 0x2);
                AppSettings.wifiManager = (WifiManager) context.getSystemService("wifi");
                AppSettings.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Adds a trailing separator when there is none; for example "/storage/emulated/0"
                // becomes "/storage/emulated/0/".
                if (!AppSettings.storageRoot.endsWith(File.separator)) {
                    AppSettings.storageRoot = AppSettings.storageRoot + File.separator;
                }
                AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "Package info " + packageInfo);
                readProperties();
                try {
                    // A failure while building the device config falls back to DefaultProfile
                    // rather than leaving platformConfig null.
                    AppSettings.platformConfig = DeviceConfigFactory.buildConfiguration(AppSettings.osSdkVersion, AppSettings.deviceBrand, AppSettings.deviceModel);
                } catch (Exception ex) {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "initApplicationData", "Unable to initialize platform Config - Loading default", ex);
                    AppSettings.platformConfig = new DefaultProfile();
                }
            } catch (Exception ex2) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "initApplicationBasic", "application initialization failed", ex2);
            }
        }
        AppSettings.basicInitialized = true;
        return b;
    }


    public static com.galravo.backup.AppData.SubscriptionHolder getPlatformChecks() {
        return platformChecks;
    }

    /**
     * Takes the roaming state from the active network. With no active network the previous value
     * is kept, and any exception is swallowed, which also leaves the value unchanged.
     */
    public static void updateRoamingState(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr.getActiveNetworkInfo() != null) {
                setRoaming(mgr.getActiveNetworkInfo().isRoaming());
            }
        } catch (Exception e) {
        }
    }


    // Up to API 28 the telephony device id is used; later versions get a random UUID persisted in preferences.
    private static String getDeviceId2(Context context) throws RuntimeException {
        // The UUID is created on the first call and reused afterwards, so it stays the same until
        // the app's preferences are cleared; apply writes it asynchronously.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } else {
            SharedPreferences prefs = context.getSharedPreferences("device_persistent", 0);
            String id = prefs.getString("UUID", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("UUID", id).apply();
            }

            return id;
        }
    }

    /**
     * Returns the value last stored by setRoaming or updateRoamingState.
     */
    public static boolean isRoaming2() {
        return AppSettings.roaming;
    }

    /**
     * True until setPaused has been called.
     */
    public static synchronized boolean isActive() {
        return AppSettings.paused == null;
    }

    /**
     * Runs the calendar check only while the helper is not yet ready, refreshing the helper's
     * state first. Meeting is disabled when the refreshed helper is ready and either of two cases
     * holds. In the first, there is no default calendar (id below 0) on a platform without notes
     * support. In the second, the platform supports messages but no calendars exist. Unlike the
     * same check in initialize, this one also disables Meeting in currentProfile, and
     * manualProfile must be non-null.
     */
    public static void disableMeetingIfNoCalendar() {
        if (AppSettings.currentProfile != null && AppSettings.calendarHelper != null && !AppSettings.calendarHelper.isReady()) {
            AppSettings.calendarHelper.refreshCalendarState();
            if (AppSettings.calendarHelper.isReady() && ((AppSettings.calendarHelper.getCalendarId() < 0L && !AppSettings.platformConfig.supportsNotes()) || (AppSettings.platformConfig.supportsMessages() && !AppSettings.calendarHelper.isCalendarsPresent()))) {
                AppLog.logFromClass(Level.WARNING, AppSettings.class, "initApplicationData", "No default calendar found");
                AppSettings.manualProfile.getProfileItem(ContentType.Meeting, BackupActionType.Backup).setEnabled(false);
                AppSettings.manualProfile.getProfileItem(ContentType.Meeting, BackupActionType.Restore).setEnabled(false);
                AppSettings.currentProfile.getProfileItem(ContentType.Meeting, BackupActionType.Backup).setEnabled(false);
                AppSettings.currentProfile.getProfileItem(ContentType.Meeting, BackupActionType.Restore).setEnabled(false);
                if (AppSettings.staticItemSyncSet != null) {
                    AppSettings.staticItemSyncSet.remove(ContentType.Meeting);
                }
            }
        }
    }

    /**
     * Copies the same seven backup settings as applyLoadedProperties, but without cancelling
     * events, touching the badge or changing the login state.
     */
    public static void syncDefaultProps() {
        AppSettings.defaultProps.isAutoBackupEnabled = AppSettings.loadedProps.isAutoBackupEnabled;
        AppSettings.defaultProps.setAutoBackupOverCellular(AppSettings.loadedProps.isAutoBackupOverCellular());
        AppSettings.defaultProps.isAutoBackupUseVideo = AppSettings.loadedProps.isAutoBackupUseVideo;
        AppSettings.defaultProps.setAutoBackupUseSms(AppSettings.loadedProps.isAutoBackupUseSms());
        AppSettings.defaultProps.isAutoBackupUseAudio = AppSettings.loadedProps.isAutoBackupUseAudio;
        AppSettings.defaultProps.setManualBackupOverCellular(AppSettings.loadedProps.isManualBackupOverCellular());
        AppSettings.defaultProps.isManBackupUseContactPhoto = AppSettings.loadedProps.isManBackupUseContactPhoto;
    }

    /**
     * Carrier predicates that all read DeviceInfo.carrier, so they reflect whatever value
     * DeviceInfo.deserialize or other code last stored there.
     */
    public static class PlatformChecks {
        public static boolean isIspCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier == Carrier.BEZEQINT;
        }

        /**
         * True for eight carrier constants, including the one isIspCarrier checks.
         */
        public static boolean isSupportedCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier == Carrier.PELE || com.galravo.backup.config.DeviceInfo.carrier == Carrier.VAYO || com.galravo.backup.config.DeviceInfo.carrier == Carrier.NETVISION || com.galravo.backup.config.DeviceInfo.carrier == Carrier.CELLCOM || com.galravo.backup.config.DeviceInfo.carrier == Carrier.ORANGE || com.galravo.backup.config.DeviceInfo.carrier == Carrier._012 || com.galravo.backup.config.DeviceInfo.carrier == Carrier.SMILE_012 || com.galravo.backup.config.DeviceInfo.carrier == Carrier.BEZEQINT;
        }

        /**
         * Exact negation of isPrimaryCarrier.
         */
        public static boolean isNotPrimaryCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier != Carrier.PELE;
        }

        /**
         * False for five carrier constants; the other three constants accepted by
         * isSupportedCarrier still count as other here.
         */
        public static boolean isOtherCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier != Carrier.PELE && com.galravo.backup.config.DeviceInfo.carrier != Carrier.VAYO && com.galravo.backup.config.DeviceInfo.carrier != Carrier.CELLCOM && com.galravo.backup.config.DeviceInfo.carrier != Carrier.NETVISION && com.galravo.backup.config.DeviceInfo.carrier != Carrier.BEZEQINT;
        }

        public static boolean isInHouseCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier == Carrier.VAYO;
        }

        public static boolean isPrimaryCarrier() {
            return com.galravo.backup.config.DeviceInfo.carrier == Carrier.PELE;
        }

        /**
         * Both this and isAllowed return constants that do not depend on the carrier.
         */
        public static boolean isRestricted() {
            return false;
        }

        public static boolean isAllowed() {
            return true;
        }
    }

    public static void setRoaming(boolean aRoaming) {
        AppSettings.roaming = aRoaming;
    }

    /**
     * Full startup, run once. It returns true only on the call that completes it and false when
     * startup is already done. A SecurityException in the first or last guarded block returns
     * false and leaves initialized unset, so a later call retries. Other exceptions in those two
     * blocks propagate. initApplication guards itself, so the basic setup still happens only once
     * across retries.
     */
    public synchronized static boolean initialize(final Context context) {
        if (AppSettings.initialized) {
            return false;
        }
        AppSettings.appContext = context;
        if (AppSettings.platformMonitor == null) {
            AppSettings.platformMonitor = new ActionLock();
        }
        try {
            initApplication(AppSettings.appContext);
            // Reading the telephony device id throws SecurityException when the phone-state
            // permission is missing, and that exception is caught below.
            DeviceInfo.imei = getDeviceId2(AppSettings.appContext);
            AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "IMEI: " + DeviceInfo.imei);
            DeviceInfo.imsi = getImsi(AppSettings.appContext);
            AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "IMSI: " + DeviceInfo.imsi);
            AppSettings.tmpDir = new File(AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/tmp");
            if (!AppSettings.tmpDir.exists()) {
                FileUtils.ensureDirectory(AppSettings.tmpDir);
            }
        } catch (SecurityException ex) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "initApplicationData", "application initialization failed", ex);
            return AppSettings.initialized;
        }
        try {
            AppSettings.platformConfig.countMissing(true);
            AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "Loading platform config: " + AppSettings.platformConfig.getDeviceModel());
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "initApplicationData", "Unable to initialize platform Config - Loading default", e);
        }
        try {
            if (AppSettings.platformConfig.supportsSettings()) {
                // Scans the picture and video folders, each already merged with the custom backup
                // folders and deduplicated by getMediaScanPaths; a failure here only logs a
                // warning.
                ContentCache.scanMediaPaths(AppSettings.appContext, new String[][]{getMediaScanPaths(ContentType.Image_File), getMediaScanPaths(ContentType.Video_File)});
            }
        } catch (Exception sx) {
            AppLog.logMessage(Level.WARNING, "Unable to force media scan");
        }
        try {
            // Reads the properties again now that platformConfig exists, so the platform override
            // asset named by getAccountLabel is applied on top of the bundled config.
            readProperties();
            AppSettings.platformConfig.reset();
            // The calendar alert stays on only if the config asked for it and the platform
            // supports WiFi.
            AppSettings.showCalendarAlert = AppSettings.showCalendarAlert && AppSettings.platformConfig.supportsWifi();
            if (AppSettings.debuggable) {
                AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "RUNNING_IN_DEBUG_MODE");
            }
            // Set from the carrier before the cache is created at the next step.
            ContentCache.initialized = (DeviceInfo.carrier == Carrier.MIRS);
            if (ContentCache.initialized) {
                AppLog.logFromClass(Level.INFO, AppSettings.class, "initApplicationData", "DEVICE IS IDEN");
            }
            AppSettings.calendarHelper = ContentCache.create(AppSettings.appContext);
            // Same condition as in disableMeetingIfNoCalendar, but checked at once without a
            // refresh and applied only to manualProfile, which has to be non-null here.
            if (AppSettings.calendarHelper.isReady() && ((AppSettings.calendarHelper.getCalendarId() < 0L && !AppSettings.platformConfig.supportsNotes()) || (AppSettings.platformConfig.supportsMessages() && !AppSettings.calendarHelper.isCalendarsPresent()))) {
                AppLog.logFromClass(Level.WARNING, AppSettings.class, "initApplicationData", "No default calendar found");
                AppSettings.manualProfile.getProfileItem(ContentType.Meeting, BackupActionType.Backup).setEnabled(false);
                AppSettings.manualProfile.getProfileItem(ContentType.Meeting, BackupActionType.Restore).setEnabled(false);
                if (AppSettings.staticItemSyncSet != null) {
                    AppSettings.staticItemSyncSet.remove(ContentType.Meeting);
                }
            }
            // With login version 2, the stored username and password are copied into HttpRequest's
            // static mobile and password fields.
            if (AppSettings.loginVersion == 2) {
                HttpRequest.mobile = AppSettings.defaultProps.getUsername();
                HttpRequest.password = AppSettings.defaultProps.getPassword();
            }
        } catch (SecurityException ex) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "initApplicationData", "application initialization failed", ex);
            return AppSettings.initialized;
        }
        AppSettings.initialized = true;
        return true;
    }

    public synchronized static void setPaused(final boolean b) {
        // Replaces paused with a non-null value, which makes isActive return false.
        AppSettings.paused = new Boolean(true);
    }

    /**
     * Returns a copy, so callers can change it without altering the shared set. If the set is
     * null, the resulting exception yields an empty vector instead.
     */
    public static Vector<ContentType> getStaticItemSyncSet() {
        try {
            return (Vector) AppSettings.staticItemSyncSet.clone();
        } catch (Exception ex) {
            return new Vector<ContentType>(0);
        }
    }

    /**
     * A null or empty sender id counts as absent.
     */
    public static boolean hasGcmSenderId() {
        return !TextUtils.isEmpty(AppSettings.gcmSenderId);
    }

    /**
     * Builds defaultProps from up to four XML sources in order, each parsed over the result of the
     * last. First comes the bundled config.xml asset, then the platform override asset, then the
     * debug config.xml in the external backup folder (only when debuggable), then one user
     * properties file. loadedProps is cloned before the user file. Each source fails independently
     * and is logged, and false is returned only when something outside those inner blocks throws.
     */
    public static boolean readProperties() {
        final InputStream[] array = new InputStream[5];
        try {
            try {
                array[0] = AppSettings.appContext.getResources().getAssets().open("config.xml");
                parseProperties(array[0], false);
            } catch (Exception t) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "ReadProperties", "Unable to extract default application configuration", t);
                // Keeps the reason in loadError; the remaining sources are still tried.
                AppSettings.loadError = t.toString();
            }
            try {
                if (null != AppSettings.platformConfig && null != AppSettings.platformConfig.getAccountLabel() && AppSettings.platformConfig.getAccountLabel().length() > 0) {
                    array[1] = AppSettings.appContext.getResources().getAssets().open(AppSettings.platformConfig.getAccountLabel());
                    parseProperties(array[1], false);
                } else {
                    array[1] = null;
                }
            } catch (Exception t) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "ReadProperties", "Unable to extract overridden platform configuration", t);
            }
            // Set only when the debug config parsed completely, which switches the user properties
            // source to external storage.
            int debugConfigLoaded = 0;
            try {
                if (AppSettings.debuggable) {
                    array[2] = new FileInputStream(AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/config.xml");
                    parseProperties(array[2], false);
                    debugConfigLoaded = 1;
                }
            } catch (Exception t) {
                AppLog.logFromClass(Level.INFO, AppSettings.class, "ReadProperties", "Debug configuration file: '" + AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/config.xml" + "' can't be loaded");
            }
            AppSettings.loadedProps = AppSettings.defaultProps.clone();
            if (debugConfigLoaded != 0) {
                try {
                    // The internal properties.xml file acts as a marker here. If it is absent, as
                    // after app data was cleared, the external copy is not read. writeProperties
                    // creates this marker when it saves externally.
                    if (AppSettings.appContext.getFileStreamPath("properties.xml").exists()) {
                        array[3] = new FileInputStream(AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/properties.xml");
                        parseProperties(array[3], true);
                        AppSettings.propertiesLoaded = true;
                    } else {
                        AppLog.logFromClass(Level.WARNING, AppSettings.class, "ReadProperties", "Won't load properties from sd-card probable cause: Data cleared");
                    }
                } catch (Exception t) {
                    AppLog.logFromClassWithThrowable(Level.INFO, AppSettings.class, "ReadProperties", "Debug property file: '" + AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/properties.xml" + "' can't be loaded", t);
                }
            } else {
                try {
                    array[4] = AppSettings.appContext.openFileInput("properties.xml");
                    // The true flag reaches AppProperties.readFromXml only for the user properties
                    // file, in both branches.
                    parseProperties(array[4], true);
                    AppSettings.propertiesLoaded = true;
                } catch (Exception t) {
                    AppLog.logFromClass(Level.INFO, AppSettings.class, "ReadProperties", "The application property file : '" + AppSettings.appContext.getFilesDir() + "/properties.xml" + "' can't be loaded");
                }
            }
        } catch (Exception t2) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "ReadProperties", "Unable to read properties", t2);
            AppSettings.loadError = t2.toString();
            return false;
        } finally {
            try {
                // Closes each stream opened above; the first close that throws ends the loop, and
                // the exception is ignored.
                for (final InputStream inputStream : array) {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (Exception ex) {
            }
            // Runs in finally, so the upgrade happens even when reading fails. When the properties
            // version is outdated, the welcome screens are flagged to show again and the version
            // is marked current. The result is saved with writeProperties(false), which leaves
            // appLastVersionId untouched.
            if (AppSettings.defaultProps.isPropertiesVersionOutdated()) {
                applyRecoveryDefaults(2);
                AppSettings.defaultProps.markPropertiesUpgraded();
                writeProperties(false);
            }
        }
        return true;

    }

    /**
     * Saves with the version update enabled: writeProperties(true) copies serverPort into
     * appLastVersionId before writing.
     */
    public static void saveProperties() {
        writeProperties(true);
    }

    /**
     * Wipes stored data in a fixed order. It drops the calendar tables, reloads the scan tracker
     * tables if a tracker exists, resets the profile selection with b as the first-try flag,
     * clears the thumbnail and snapshot caches, zeroes the badge and then saves. calendarHelper
     * must be non-null, so initialize has to have run.
     */
    public static void resetApplicationData(final boolean b) {
        AppSettings.calendarHelper.dropTables();
        if (AppSettings.scanTracker != null) {
            AppSettings.scanTracker.reloadTables();
        }
        prepareProfileSelection(true, b);
        com.galravo.backup.Protocol.ThumbnailCache.getInstance().clearCache(AppSettings.appContext);
        SnapshotCache.getInstance(AppSettings.appContext).clearAll();
        if (AppSettings.badgerNotifier != null) {
            AppSettings.badgerNotifier.updateBadge(AppSettings.appContext, 0, true);
        }
        saveProperties();
    }

    /**
     * Walks the document by event type: in XmlPullParser, 1 is END_DOCUMENT and 2 is START_TAG.
     * Known tags are handed to their own parsers, which advance the parser themselves. Other start
     * tags are stepped over one event at a time, so a known tag nested inside an unknown one is
     * still handled.
     */
    private static void parseProperties(final InputStream inputStream, final boolean b) throws Exception {
        final XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStream, "UTF-8");
        for (int eventType = pullParser.getEventType(); eventType != 1; eventType = pullParser.next()) {
            if (eventType == 2) {
                if (pullParser.getName().equals("globals")) {
                    parseGlobals(pullParser);
                } else if (pullParser.getName().equals("apn_list")) {
                    // Each apn_list replaces the previous list instead of merging with it.
                    AppSettings.apnList = ApnList.parse(AppSettings.appContext, pullParser);
                } else if (pullParser.getName().equals(Language.XmlTAG)) {
                    Language.deserializeEnabled(pullParser);
                } else if (pullParser.getName().equals(DeviceInfo.xmlTag)) {
                    DeviceInfo.deserialize(pullParser);
                } else if (pullParser.getName().equals("appProperties")) {
                    // readFromXml receives the current defaultProps, and its result becomes
                    // defaultProps, so each source is read on top of the earlier ones.
                    AppSettings.defaultProps = AppProperties.readFromXml(AppSettings.defaultProps, pullParser, b);
                }
            }
        }
    }

    /**
     * Only step 2 is recognized; any other value changes nothing and returns false.
     */
    private static boolean applyRecoveryDefaults(int recoveryStep) {
        if (recoveryStep != 2) {
            return false;
        }

        AppSettings.defaultProps.isToShowAutoBackupWelcome = true;
        AppSettings.defaultProps.isToShowAppNewFeaturesWelcome = true;
        return true;
    }

    /**
     * Reads the globals element: first its attributes, then its syncProfiles and scanProfile
     * children. Each attribute is handled in its own try, so a bad value is logged and the rest
     * still apply. The parser must be positioned on the globals start tag, and any other tag
     * throws.
     */
    private static void parseGlobals(final XmlPullParser xmlPullParser) throws Exception {
        if (!xmlPullParser.getName().equals("globals")) {
            final Exception ex = new Exception("Inappropriate start tag " + xmlPullParser.getName() + " should be globals");
            throw ex;
        }
        String s = null;
        String s2 = null;
        int i = 0;
        while (i < xmlPullParser.getAttributeCount()) {
            try {
                s = xmlPullParser.getAttributeName(i);
                s2 = xmlPullParser.getAttributeValue(i);
                // Kept outside the else-if chain below and OR-ed in, so the attribute can turn
                // debug mode on but never off.
                if (s.equalsIgnoreCase("debuggable") && !s2.equals("")) {
                    AppSettings.debuggable = (AppSettings.debuggable || Boolean.parseBoolean(s2));
                }
                if (s.equalsIgnoreCase("permittedMCC_MNC") && !s2.equals("")) {
                    // Upper-cased and split on '|'; for example "a|any" gives "A" and "ANY", and
                    // the check below then empties the whole set.
                    final String[] split = s2.toUpperCase().split("\\|");
                    if (split != null) {
                        Collections.addAll(AppSettings.permittedMccMnc, split);
                    }
                    if (AppSettings.permittedMccMnc.contains("ANY")) {
                        AppSettings.permittedMccMnc.clear();
                    }
                } else if (s.equals("OS_VERSION_SDK") && !s2.equals("")) {
                    AppSettings.osSdkVersion = s2;
                } else if (s.equals("OS_BRAND") && !s2.equals("")) {
                    AppSettings.deviceBrand = s2;
                } else if (s.equalsIgnoreCase("OS_MODEL") && !s2.equals("")) {
                    AppSettings.deviceModel = s2;
                } else if (s.equals("OS_MODEL") && !s2.equals("")) {
                    AppSettings.deviceModel = s2;
                } else if (s.equals("FORCE_DATA_CLEAR") && !s2.equals("")) {
                    AppSettings.forceDataClear = Boolean.parseBoolean(s2);
                } else if (s.equals("isToDuplicateStatesFromBackup") && !s2.equals("")) {
                    AppSettings.duplicateStates = Boolean.parseBoolean(s2);
                } else if (s.equals("isWiFiPermitted") && !s2.equals("")) {
                    AppSettings.wifiPermitted = Boolean.parseBoolean(s2);
                } else if (s.equals("isLoginInputEnabled") && !s2.equals("")) {
                    AppSettings.loginInputEnabled = Boolean.parseBoolean(s2);
                } else if (s.equals("signInDelay") && !s2.equals("")) {
                    // A number format error is caught by the per-attribute catch, and the old
                    // value stays.
                    AppSettings.signInDelay = Long.parseLong(s2);
                } else if (s.equals("staticItemSyncSet") && !s2.equals("")) {
                    // A value with no valid type name yields null, which leaves the set absent.
                    AppSettings.staticItemSyncSet = parseContentTypes(s2);
                } else if (s.equals("meetingAheadInterval") && !s2.equals("")) {
                    AppSettings.meetingAheadInterval = Long.parseLong(s2);
                } else if (s.equals("meetingBackInterval") && !s2.equals("")) {
                    AppSettings.meetingBackInterval = Long.parseLong(s2);
                } else if (s.equals("isAlwaysShowSignInDialog") && !s2.equals("")) {
                    AppSettings.alwaysShowSignIn = Boolean.parseBoolean(s2);
                } else if (s.equals("applicationBGRunTimeout") && !s2.equals("")) {
                    // Both obsolete attributes throw, but the throw lands in the per-attribute
                    // catch, so the effect is a logged error and parsing continues.
                    throw new IllegalArgumentException("[applicationBGRunTimeout] tag is Depricated, use [sessionTimeout] tag in Network settings");
                } else if (s.equals("authenticationTimeout") && !s2.equals("")) {
                    throw new IllegalArgumentException("[authenticationTimeout] tag is Depricated, use [sessionTimeout] tag in Network settings");
                } else if (s.equals("isToUseNotificationBar") && !s2.equals("")) {
                    AppSettings.useNotificationBar = Boolean.parseBoolean(s2);
                } else if (s.equals("isToBackupOnlyPhoneContactsTypes") && !s2.equals("")) {
                    AppSettings.backupOnlyPhoneContacts = Boolean.parseBoolean(s2);
                } else if (s.equals("isToIncludeOnlyKnownContactTypes") && !s2.equals("")) {
                    AppSettings.includeOnlyKnownContacts = Boolean.parseBoolean(s2);
                } else if (s.equals("isToPermitRoaming") && !s2.equals("")) {
                    AppSettings.permitRoaming = Boolean.parseBoolean(s2);
                } else if (s.equals("isFirstIdentifiedByCellularNetwork") && !s2.equals("")) {
                    AppSettings.firstIdentifiedByCellular = Boolean.parseBoolean(s2);
                } else if (s.equals("isToShowElectricWarning") && !s2.equals("")) {
                    AppSettings.showElectricWarning = Boolean.parseBoolean(s2);
                } else if (s.equals("isToShowCalendarInformAlert") && !s2.equals("")) {
                    AppSettings.showCalendarAlert = Boolean.parseBoolean(s2);
                } else if (s.equals("isToUseGridViewInMediaBackup") && !s2.equals("")) {
                    AppSettings.useGridViewInMediaBackup = Boolean.parseBoolean(s2);
                } else if (s.equals("cloudStorageFolderName") && !s2.equals("")) {
                    AppSettings.cloudStorageFolderName = s2;
                } else if (s.equals("isFastBackupEnabled") && !s2.equals("")) {
                    AppSettings.fastBackupEnabled = Boolean.parseBoolean(s2);
                } else if (s.equals("isKitKatDisabledExtSdCard") && !s2.equals("")) {
                    AppSettings.kitKatDisabledExtSdCard = Boolean.parseBoolean(s2);
                } else if (s.equals("gcmSenderID") && !s2.equals("")) {
                    AppSettings.gcmSenderId = s2;
                } else if (s.equals("gcmKey") && !s2.equals("")) {
                    AppSettings.gcmKey = s2;
                } else if (s.equals("loginVersion") && !s2.equals("")) {
                    AppSettings.loginVersion = Integer.parseInt(s2);
                }
            } catch (Exception t) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "XDeSerialize", "Unable to DeSerialize attribute: " + s + " value: " + s2, t);
            }
            ++i;
        }
        // Event type 3 is END_TAG, so an empty globals element ends here.
        if (xmlPullParser.nextTag() == 3) {
            return;
        }
        try {
            while (true) {
                if (xmlPullParser.getName().equals("syncProfiles")) {
                    // Reads children until the syncProfiles end tag, deserializing each sync
                    // profile element found.
                    for (int nextTag = xmlPullParser.nextTag(); nextTag != 3 && !xmlPullParser.getName().equals("syncProfiles"); nextTag = xmlPullParser.nextTag()) {
                        if (xmlPullParser.getName().equals(SyncProfile.XmlTAG)) {
                            final SyncProfile xDeSerialize = SyncProfile.XDeSerialize(null, xmlPullParser);
                            // Manual profiles go to manualProfile and auto profiles to
                            // autoProfile, each cloned. A later profile of the same type replaces
                            // an earlier one, and any other operation type is ignored.
                            switch (xDeSerialize.getOperationType()) {
                                case MANUAL: {
                                    AppSettings.manualProfile = xDeSerialize.clone();
                                    break;
                                }
                                case AUTO: {
                                    AppSettings.autoProfile = xDeSerialize.clone();
                                    break;
                                }
                            }
                        }
                    }
                } else if (xmlPullParser.getName().equals("scanProfile")) {
                    for (int nextTag2 = xmlPullParser.nextTag(); nextTag2 != 3 && !xmlPullParser.getName().equals("scanProfile"); nextTag2 = xmlPullParser.nextTag()) {
                        if (xmlPullParser.getName().equals(SyncProfile.XmlTAG)) {
                            final SyncProfile xDeSerialize2 = SyncProfile.XDeSerialize(null, xmlPullParser);
                            // Inside scanProfile, either operation type is stored as scanProfile,
                            // and the last one read wins.
                            switch (xDeSerialize2.getOperationType()) {
                                case MANUAL:
                                case AUTO: {
                                    AppSettings.scanProfile = xDeSerialize2.clone();
                                    continue;
                                }
                            }
                        }
                    }
                }
                // After each child element, keeps looping while more start tags follow and stops
                // at the globals end tag.
                if (xmlPullParser.nextTag() != 3) {
                    continue;
                }
                if (xmlPullParser.getName().equals("globals")) {
                    break;
                }
            }
        } catch (Exception ex2) {
            // Wraps any failure in the child elements, so readProperties logs one exception for
            // the whole source.
            throw new Exception("Unable to parse tag: " + "globals", ex2);
        }
    }

    /**
     * Writes defaultProps as XML. The destination is properties.xml in the external backup folder
     * when a config.xml exists there, and otherwise the app's private properties.xml. When b is
     * true, serverPort is first copied into appLastVersionId.
     */
    public static void writeProperties(final boolean b) {
        if (b) {
            AppSettings.defaultProps.appLastVersionId = AppSettings.serverPort;
        }
        FileOutputStream outputStream = null;
        try {
            if (AppSettings.storageRoot != null && new File(AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/config.xml").exists()) {
                try {
                    outputStream = new FileOutputStream(AppSettings.storageRoot + AppSettings.backupFolderSuffix + "/properties.xml");
                } catch (Exception t) {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "WriteProperties", "Unable to write properties on SD_Card", t);
                }
            } else {
                try {
                    outputStream = AppSettings.appContext.openFileOutput("properties.xml", Context.MODE_PRIVATE);
                } catch (Exception t) {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "WriteProperties", "Unable to write properties on phone's memory", t);
                }
            }

            final XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "UTF-8");
            serializeConfig(serializer);
            // Creates an empty internal properties.xml when it is absent. After an external save,
            // the marker check in readProperties then finds it and loads the external copy next
            // time.
            final File fileStreamPath = AppSettings.appContext.getFileStreamPath("properties.xml");
            if (!fileStreamPath.exists()) {
                fileStreamPath.createNewFile();
            }
            // Set only after serialization has returned without an exception.
            AppSettings.propertiesLoaded = true;
        } catch (Exception t2) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "WriteProperties", "Unable to serialize application properties", t2);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes a standalone UTF-8 document whose single root element is config and whose content is
     * only the AppProperties output. The caller owns the output and closes it.
     */
    public static void serializeConfig(final XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag("", "config");
        AppProperties.writeToXml(AppSettings.defaultProps, xmlSerializer);
        xmlSerializer.endTag("", "config");
        xmlSerializer.endDocument();
    }

    /**
     * With b true, the current properties are kept, lastBackupDate is cleared to -1 and firstTry
     * is set when requested. With b false, defaultProps reverts to a fresh copy of loadedProps,
     * dropping unsaved edits. In both cases the backup and restore selection bit masks are then
     * read from currentProfile, which must be non-null. Nothing is saved here.
     */
    public static void prepareProfileSelection(final boolean b, final boolean firstTry) {
        if (b) {
            if (firstTry) {
                AppSettings.defaultProps.firstTry = true;
            }
            AppSettings.defaultProps.lastBackupDate = -1L;
        } else {
            AppSettings.defaultProps = AppSettings.loadedProps.clone();
        }
        AppSettings.defaultProps.selectedItemsBitMaskBackup = AppSettings.currentProfile.getRawSelectedItems(BackupActionType.Backup);
        AppSettings.defaultProps.selectedItemsBitMaskRestore = AppSettings.currentProfile.getRawSelectedItems(BackupActionType.Restore);
    }

    /**
     * Splits on '|' and keeps each name that matches a ContentType constant exactly; invalid names
     * are logged and skipped. For example, "Meeting|Foo" gives [Meeting], while "Foo" alone gives
     * null, the same result as an empty string.
     */
    private static Vector<ContentType> parseContentTypes(final String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        final String[] split = s.split("\\|");
        final Vector<ContentType> vector = new Vector<ContentType>(split.length);
        for (final String s2 : split) {
            try {
                vector.add(ContentType.valueOf(s2));
            } catch (IllegalArgumentException ex) {
                AppLog.logFromClassWithThrowable(Level.WARNING, AppSettings.class, "parseContentTypeList", "Unable to parse content type with value:" + s2, ex);
            }
        }
        if (vector.size() < 1) {
            return null;
        }
        return vector;
    }

    /**
     * Returns an empty string instead of throwing when the subscriber id cannot be read.
     */
    public static String getImsi(final Context context) {
        try {
            return SimUtils.getInstance().getSubscriberId(context);
        } catch (Exception t) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, AppSettings.class, "getIMSI", "failed to retrieve imsi", t);
            return "";
        }
    }

    /**
     * Starts from the platform folders for images, recordings or video and appends the user's
     * custom backup folders; any other content type gets only the custom folders. The combined
     * list is then reduced by dedupeNestedPaths.
     */
    public static String[] getMediaScanPaths(final ContentType contentType) {
        Vector vector = new Vector();
        switch (contentType) {
            case Image_File: {
                vector = new Vector(Arrays.asList(AppSettings.platformConfig.getPictureDirs()));
                break;
            }
            case Audio_File: {
                vector = new Vector(Arrays.asList(AppSettings.platformConfig.getRecordingDirs()));
                break;
            }
            case Video_File: {
                vector = new Vector(Arrays.asList(AppSettings.platformConfig.getVideoDirs()));
                break;
            }
        }
        vector.addAll(Arrays.asList(AppSettings.defaultProps.customBackupFolders.getPaths()));
        return dedupeNestedPaths((String[]) vector.toArray(new String[vector.size()]));
    }

    /**
     * Works on a copy sorted with CaseInsensitiveComparator. It marks every later entry that
     * contains an earlier one, ignoring case, and then removes the marked entries. For example,
     * "/sdcard/DCIM/Camera" and "/sdcard/dcim" sort with "/sdcard/dcim" first; the camera path
     * contains it, so only "/sdcard/dcim" is returned. Two equal entries become one, and the input
     * array is not changed.
     */
    private static String[] dedupeNestedPaths(final String[] array) {
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; ++i) {
            list.add(array[i]);
        }
        Collections.sort(list, new CaseInsensitiveComparator());
        final ArrayList<String> list2 = new ArrayList<String>();
        for (int j = 0; j < list.size(); ++j) {
            for (int k = j + 1; k < list.size(); ++k) {
                if (list.get(k).toLowerCase().contains(list.get(j).toLowerCase())) {
                    list2.add(list.get(k));
                }
            }
        }
        for (final String s : list2) {
            if (list.contains(s)) {
                list.remove(s);
            }
        }
        final String[] array2 = new String[list.size()];
        list.toArray(array2);
        return array2;
    }
}
