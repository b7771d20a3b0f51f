/*
 * Schedules one-shot alarms whose PendingIntents start a service in this package by action: a
 * camera upload check, or a sync after one hour, four hours or a given delay. It also builds the
 * intents that start SyncService or ConnectionService with a mask of content types to back up.
 * Scheduling, lookup and cancel must each build the same PendingIntent (action, package, request
 * code, and foreground-service versus plain-service type), or they will not match each other.
 * While started, the service stays in the foreground and hands each start to an AutoSyncRunnable
 * on a new thread; runAutoSync starts the built auto-sync intent only when some content bits
 * remain.
 */
package com.galravo.backup.ReceiversServices;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.NotificationHelper;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;

import java.util.logging.Level;

/**
 * Service in charge of scheduling triggering of automatic push mechanism.
 */
public class AutoSyncService extends Service {

    /**
     * Delays are in milliseconds and are added to System.currentTimeMillis() in scheduleAlarm.
     */
    private static final int CAMERA_UPLOAD_INTERVAL = 600000; // 10 minutes
    private static final int SYNC_UPDATE_INTERVAL = 14400000; // 4 hours
    private static final int SCHEDULER_UPDATE_INTERVAL = 3600000; // 1 hour

    /**
     * Request codes keep the two PendingIntents apart; every scheduler path shares SCHEDULER_REQ,
     * so they replace, find or cancel one and the same alarm.
     */
    private static final int CAMERA_UPLOAD_REQ = 1234567;
    private static final int SCHEDULER_REQ = 1234568;

    /**
     * Checks whether the alarm pending intent is already scheduled with the Alarm Manager.
     */
    public static boolean isSchedulerScheduled(final Context context) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches; only
        // the scheduler alarm is checked, never the camera one.
        Intent intent = new Intent("galravo.intent.action.SCHEDULER_EVENT").setPackage(context.getPackageName());
        // The type must match the one scheduleAlarm created, or no PendingIntent is found.
        PendingIntent look = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, SCHEDULER_REQ, intent, PendingIntent.FLAG_NO_CREATE)
                : PendingIntent.getService(context, SCHEDULER_REQ, intent, PendingIntent.FLAG_NO_CREATE);

        return (look != null);
    }

    public static void scheduleCameraUploadCheck(Context context) {
        // FLAG_CANCEL_CURRENT in scheduleAlarm drops the earlier alarm, so captures at minute 0
        // and minute 3 lead to a single check at minute 13.
        scheduleAlarm(context, "galravo.intent.action.CAMERA_UPLOAD_EVENT", CAMERA_UPLOAD_REQ,
                (long) CAMERA_UPLOAD_INTERVAL);
    }

    public static void scheduleFourHourSync(Context context) {
        // Shares the scheduler request code, so it replaces any pending hourly alarm rather than
        // adding a second one.
        scheduleSyncAfter(context, SYNC_UPDATE_INTERVAL);
    }

    public static void scheduleHourlySync(Context context) {
        // Also replaces a pending four-hour or custom-delay sync alarm, since all of them share
        // SCHEDULER_REQ.
        scheduleAlarm(context, "galravo.intent.action.SCHEDULER_EVENT", SCHEDULER_REQ, (long) SCHEDULER_UPDATE_INTERVAL);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The notification is built in onCreate so that startForeground is called soon after a
        // start through getForegroundService on Android O and later, as that platform requires.
        final Notification notification = NotificationHelper.createBuilder(this, NotificationHelper.ChannelType.BASIC_SYNC)
                .setSmallIcon(R.drawable.ico_sync_notification)
                .setContentTitle(getString(R.string.My_Phone_Backup))
                .setContentText("")
                .build();

        // 6060 is the notification id; stopForeground(true) in onDestroy removes this
        // notification.
        startForeground(6060, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            intent.getAction();
        }
        // activate running process
        Thread eventFlow = new Thread(new AutoSyncRunnable(AutoSyncService.this));
        eventFlow.start();
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is why the intent is null-checked.
        return START_STICKY;
    }

    private static void scheduleAlarm(Context context, String intentAction, int requestCode, long timeIntervalBase) {
        // A negative delay sets no alarm; zero schedules for the current time.
        if (timeIntervalBase < 0) {
            return;
        }

        PendingIntent pi;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request
                // code and intent, so an alarm set earlier for it will not be delivered.
                pi = PendingIntent.getForegroundService(context, requestCode, new Intent(intentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else {
                pi = PendingIntent.getService(context, requestCode, new Intent(intentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // Wall-clock trigger: with a one-hour delay the alarm is due 3600000 ms from now; an
            // RTC alarm does not wake the device, and set() may deliver late.
            long triggerAtMillis = (System.currentTimeMillis() + timeIntervalBase);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, triggerAtMillis, pi);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers get no sign that nothing was
            // scheduled.
            AppLog.logWithThrowable(Level.SEVERE, "Can't schedule service for [" + intentAction + "]", e);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start commands.
        return null;
    }

    /**
     * Schedules the sync event to be triggered after the given delay.
     */
    public static void scheduleSyncAfter(Context context, long time) {
        // No range check here; scheduleAlarm silently ignores a negative time.
        scheduleAlarm(context, "galravo.intent.action.SCHEDULER_EVENT", SCHEDULER_REQ, time);
    }

    public static void cancelScheduledEvents(Context context) {
        // cancel camera upload scheduling
        cancelAlarm(context, "galravo.intent.action.CAMERA_UPLOAD_EVENT", CAMERA_UPLOAD_REQ);
        // cancel the sync scheduling
        cancelAlarm(context, "galravo.intent.action.SCHEDULER_EVENT", SCHEDULER_REQ);
    }

    /**
     * Cancels a scheduled event for future trigger
     */
    private static void cancelAlarm(Context context, String intentAction, int requestCode) {
        try {
            PendingIntent pi;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // AlarmManager.cancel matches alarms by an equal intent, so this only needs the
                // same action, package, request code and service type as scheduleAlarm used.
                pi = PendingIntent.getForegroundService(context, requestCode, new Intent(intentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else {
                pi = PendingIntent.getService(context, requestCode, new Intent(intentAction).setPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            // Cancelling the PendingIntent itself makes isSchedulerScheduled return false
            // afterwards.
            pi.cancel();
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Can't cancel service scheduling for [" + intentAction + "]", e);
        }
    }

    /**
     * Clears the value bits only when condition holds and BackupUtils.hasAnyFlag finds them; e.g.
     * flags 0b1011, value 0b0010, true gives 0b1001, and false leaves 0b1011.
     */
    private static int clearFlagsIf(int flags, int value, boolean condition) {
        return condition && BackupUtils.hasAnyFlag(flags, value) ? flags &~ value : flags;
    }

    /**
     * Returns null when sp or actionType is null, when trimming leaves no bits, or when permission
     * stripping empties the selection; exceptions from the profile calls reach the caller.
     */
    public static Intent buildPushSyncIntent(Context ctx, SyncProfile sp, DBconstans.BackupActionType actionType) throws Exception {
        // Read before building: a running ConnectionService sends the intent straight to
        // SyncService, otherwise ConnectionService is started.
        boolean isConnectionServiceRunning = ConnectionService.isRunning();
        Intent pushIntent = null;

        if ( sp != null && actionType != null ) {
            int allowedSelection = sp.getRawSyncValidItems(actionType);
            boolean isConnected = BackupUtils.isWifiConnected(ctx);
            boolean rootAccess = AppSettings.fastBackupEnabled && ! AppSettings.defaultProps.isManBackupUseContactPhoto ;

            // remove any items that we can't backup now
            int selection;
            // Without per-type sync, only file content is trimmed, based on Wi-Fi or the
            // manual backup's mobile data setting.
            if (!AppSettings.defaultProps.isAutoBackupEnabled) {
                // Example: Wi-Fi off and manual cellular backup off turn a Contact|File selection
                // into Contact only.
                selection = clearFlagsIf(
                        allowedSelection,
                        DBconstans.ContentType.File.bitWise,
                        ! (isConnected || AppSettings.defaultProps.isManualBackupOverCellular()));
            } else {
                // Each media or SMS type is dropped when its auto-backup setting is off; File bits
                // are trimmed last by connectivity, as in the other branch.
                selection = clearFlagsIf(
                        allowedSelection,
                        DBconstans.ContentType.SMS.bitWise,
                        ! AppSettings.defaultProps.isAutoBackupUseSms());

                selection = clearFlagsIf(
                        selection,
                        DBconstans.ContentType.Video_File.bitWise,
                        ! AppSettings.defaultProps.isAutoBackupUseVideo);

                selection = clearFlagsIf(
                        selection,
                        DBconstans.ContentType.Audio_File.bitWise,
                        ! AppSettings.defaultProps.isAutoBackupUseAudio);

                selection = clearFlagsIf(
                        selection,
                        DBconstans.ContentType.File.bitWise,
                        ! ( isConnected || AppSettings.defaultProps.isAutoBackupOverCellular() ));
            }

            // A zero result after stripGroupBits returns null before setSelectionFlags, so the
            // profile keeps its earlier flags on that path.
            if (AppSettings.platformConfig.isPermissionModelEnabled()) {
                selection = PermissionProvider.getInstance(ctx).createPermissionManager().stripGroupBits(selection);
                if (selection == 0) return null;
            }
            // The caller's profile is updated in place, even when the trimmed selection is zero.
            sp.setSelectionFlags(actionType, selection);

            if (selection != 0) {
                pushIntent = new Intent(ctx, (isConnectionServiceRunning ? SyncService.class : ConnectionService.class));
                SyncService.resetIntentExtras(pushIntent);
                pushIntent.putExtra("useNotificationBar", AppSettings.useNotificationBar);
                pushIntent.putExtra("EXTRA_BACKUP_ACTION_TYPE", actionType.name());
                pushIntent.putExtra("isFastBackup", rootAccess);
                pushIntent.putExtra("isFromAutoSync", false);
                pushIntent.putExtra("isAutoRun", false);
                pushIntent.putExtra("isBackground", true);
                pushIntent.putExtra("isFromNotification", true);
                // itemsBitwise is read back from the profile after setSelectionFlags, and the item
                // states travel as a hex string.
                pushIntent.putExtra("itemsBitwise", sp.getRawSyncValidItems(actionType));
                pushIntent.putExtra("EXTRA_PUSH_SYNC_PROFILE", Long.toHexString(sp.getRawItemStates(actionType)));
            } else {
                // Logs the mask before trimming, to show what was removed.
                AppLog.logMessage(Level.INFO, "push profile trim to zero from " + allowedSelection);
            }
        }
        return pushIntent;
    }

    public static Intent buildAutoSyncIntent(Context ctx, boolean addExtras) {
        return buildSyncIntent(ctx, null, addExtras);
    }

    /**
     * A given outdent keeps its existing extras and only gets its class replaced; with none, a
     * fresh intent gets reset extras. addExtras marks a background, silent run and may route
     * through ConnectionService.
     */
    public static Intent buildSyncIntent(Context ctx, Intent outdent, boolean addExtras) {
        // the connection service is started first only for background runs
        Class<?> serviceClass = SyncService.class;
        if (addExtras && !ConnectionService.isRunning()) {
            serviceClass = ConnectionService.class;
        }
        boolean fastBackup = AppSettings.fastBackupEnabled && ! AppSettings.defaultProps.isManBackupUseContactPhoto ;
        boolean isConnected = BackupUtils.isWifiConnected(ctx);

        Intent syncIntent;
        if (outdent == null) {
            syncIntent = new Intent(ctx, serviceClass);
            SyncService.resetIntentExtras(syncIntent);
        } else {
            syncIntent = outdent;
            syncIntent.setClass(ctx, serviceClass);
        }
        syncIntent.putExtra("useNotificationBar", AppSettings.useNotificationBar);
        syncIntent.putExtra("EXTRA_BACKUP_ACTION_TYPE", DBconstans.BackupActionType.Backup.name());
        syncIntent.putExtra("isFastBackup", fastBackup);
        syncIntent.putExtra("isFromAutoSync", true);

        SyncProfile sp = AppSettings.manualProfile.clone();

        // Contacts and meetings are always requested before permission stripping. Example: Wi-Fi
        // on, SMS off, video on, audio off gives Contact|Meeting|Image_File|Video_File.
        int allowedSelection = DBconstans.ContentType.Contact.bitWise | DBconstans.ContentType.Meeting.bitWise;

        if ( AppSettings.defaultProps.isAutoBackupUseSms()) {
            allowedSelection = allowedSelection | DBconstans.ContentType.SMS.bitWise;
        }

        if (isConnected || AppSettings.defaultProps.isAutoBackupOverCellular()) {

            allowedSelection = allowedSelection | DBconstans.ContentType.Image_File.bitWise;

            if( AppSettings.defaultProps.isAutoBackupUseVideo ) {
                allowedSelection = allowedSelection | DBconstans.ContentType.Video_File.bitWise;
            }

            if (AppSettings.defaultProps.isAutoBackupUseAudio) {
                allowedSelection = allowedSelection | DBconstans.ContentType.Audio_File.bitWise;
            }
        }

        if (AppSettings.platformConfig.isPermissionModelEnabled()) {
            allowedSelection = PermissionProvider.getInstance(ctx).createPermissionManager().stripGroupBits(allowedSelection);
        }

        // The monitor mask ignores connectivity and permissions: images always, plus video or
        // audio when those settings are on.
        int allowedSelectionForMonitor = DBconstans.ContentType.Image_File.bitWise;
        if( AppSettings.defaultProps.isAutoBackupUseVideo ) {
            allowedSelectionForMonitor |= DBconstans.ContentType.Video_File.bitWise;
        }
        if (AppSettings.defaultProps.isAutoBackupUseAudio) {
            allowedSelectionForMonitor = allowedSelectionForMonitor | DBconstans.ContentType.Audio_File.bitWise;
        }

        sp.setSelectionFlags(DBconstans.BackupActionType.Backup, allowedSelection);
        // runAutoSync reads this extra and skips the start when it is zero.
        syncIntent.putExtra("itemsBitwise", sp.getRawSyncValidItems(DBconstans.BackupActionType.Backup));
        syncIntent.putExtra("itemsBitwiseForMonitor", allowedSelectionForMonitor);

        // If encoding the profile fails, only a warning is logged and the intent is returned
        // without that extra.
        try {
            syncIntent.putExtra("EXTRA_AUTO_BACKUP_SYNC_PROFILE", Long.toHexString(sp.getRawItemStates(DBconstans.BackupActionType.Backup)));
        } catch(Exception e)  {
            AppLog.logWithThrowable(Level.WARNING, "Enable auto backup failed.", e);
        }

        if (addExtras) {
            syncIntent.putExtra("isBackground", true);
            syncIntent.putExtra("isSilentMode", true);
        }

        // Set in both modes, so any intent built here is marked as an automatic run.
        syncIntent.putExtra("isAutoRun", true);

        return syncIntent;
    }

    final boolean runAutoSync() {
        final Intent syncIntent = buildAutoSyncIntent(this, true);
        // A missing extra reads as 0 as well, so nothing is started and false is returned.
        if (syncIntent.getIntExtra("itemsBitwise", 0) == 0) {
            return false;
        } else {
            startService(syncIntent);
            return true;
        }
    }

}
