/*
 * Android Service that runs one backup, media backup or restore on its own thread through
 * SyncHandler, and relays that thread's messages to a bound UI. onStart reads the intent extras,
 * filters the item bits through the permission manager, and optionally builds a SyncProfile from
 * hex extras before starting the handler thread. SyncHandler posts back to handleMessage, which
 * records the latest message and forwards it to clientHandler, or queues it in the static
 * pendingMessages when no UI is attached. The static activeSyncCount keeps a second start from
 * launching a parallel sync. stopSyncService, called on message 22 and in onDestroy, runs the
 * end-of-sync logic and releases the count. Clients act through SyncBinder.
 */
package com.galravo.backup.ReceiversServices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.OpType;
import com.galravo.backup.AppData.Statistics.BaseStat;
import com.galravo.backup.AppData.Statistics.DownloadStat;
import com.galravo.backup.AppData.Statistics.StatsByType;
import com.galravo.backup.AppData.Statistics.TransferStat;
import com.galravo.backup.AppData.Statistics.UploadStat;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.NotificationHelper;
import com.galravo.backup.DispLogic.NotificationHelper.ChannelType;
import com.galravo.backup.KitKatSMSRecieverStub.PrepareSmsActivity;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.SyncHandler;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.Protocol.tracking.Analytics;
import com.galravo.backup.Protocol.tracking.EventBatch.EventBatchBuilder;
import com.galravo.backup.Protocol.tracking.appsflyer.AppsFlyerEvent;
import com.galravo.backup.Protocol.tracking.events.CustomEvent;
import com.galravo.backup.Protocol.tracking.events.TrackingMarker;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.BackupQueue;
import com.galravo.backup.permissions.PermissionProvider;
import com.galravo.backup.utils.BackupUtils;

import java.util.Vector;
import java.util.logging.Level;

import static com.galravo.backup.AppData.DBconstans.BackupActionType.Backup;
import static com.galravo.backup.AppData.DBconstans.ContentType.File;

public class SyncService extends Service
        implements Handler.Callback, ServiceCallback, TrackingMarker {

    /**
     * Built with a period of two days (2 × 86,400,000 = 172,800,000 ms). AutoSyncRunnable consults
     * hasUserRequest and isExpired on it and clears it after an auto sync runs.
     */
    static public SyncScheduler syncTimer = new SyncScheduler(DateUtils.DAY_IN_MILLIS * 2);

    /**
     * Incremented in onStart and decremented in stopSyncService on each call. A sync stopped by
     * message 22 and again in onDestroy drops it below zero, which is why onStart clamps it back
     * to 0. It is volatile because isSyncRunning reads it from other components.
     */
    public volatile static int activeSyncCount = 0;
    private static final String hashIdKey = SyncService.class.getCanonicalName()+"_HASH_ID_1";

    /**
     * Static, so queued messages outlive the service instance. It stays null until the first
     * accepted onStart, which creates it, and each later accepted start clears it.
     * getPendingMessages can therefore return null.
     */
    private static Vector<Message> pendingMessages = null;
    /**
     * Static copy of the last accepted action type. getActionType falls back to it while this
     * instance's actionType is still null.
     */
    private static BackupActionType lastActionType = null;
    /**
     * Lazily created holder for the most recent message other than 24, with the time it was
     * stored.
     */
    private static MessageHolder lastMessage;

    /**
     * Starts with no filter; registerWifiReceiver replaces it with a receiver bound to the current
     * networkFilter.
     */
    public WifiReceiver wifiReceiver = new WifiReceiver();
    NetworkStateFilter networkFilter = null;

    private NotificationManager notificationManager = null;

    private Handler clientHandler = null;
    private SyncHandler syncHandler = null;

    private BackupActionType actionType = null;
    private CharSequence title = null;
    private int bitwiseItems = 0;
    private boolean isAutoRun = false;
    private boolean isBackground = false;
    private boolean isForeground = false;
    private boolean useNotificationBar = true;
    private boolean isFastBackup = false;
    Intent startIntent = null;
    private StatsByType statistics = null;
    private Class<? extends BaseStat> statisticClass = null;
    private BaseStat statistic = null;
    private ContentType contentType = null;
    final SyncBinder binder = new SyncBinder();
    private boolean isInterruptedAutoSync = false;
    boolean isFromAutoSync = false;

    private long startTimeMillis = 0L;

    /**
     * Pairs a copied message with the wall-clock time it was stored. clear resets both to null and
     * 0.
     */
    public class MessageHolder {
        Message message;
        long timestamp;

        public void setMessage(Message message, long timestamp) {
            this.message = message;
            this.timestamp = timestamp;
        }

        public Message getMessage() {
            return message;
        }

        public void clear() {
            setMessage(null, 0L);
        }
    }

    /**
     * Listens for Wi-Fi network-state changes. The receiver stays registered only while the filter
     * accepts the network info, BSSID and Wi-Fi info. With no filter, or a rejected state, it
     * unregisters whatever receiver the service field holds at that moment.
     */
    public class WifiReceiver extends BroadcastReceiver {
        NetworkStateFilter networkFilter = null;

        public WifiReceiver(NetworkStateFilter networkFilter) {
            this.networkFilter = networkFilter;
        }

        public void setNetworkFilter(NetworkStateFilter networkFilter) {
            this.networkFilter = networkFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                if (networkFilter != null &&
                        networkFilter.isAllowed(
                                (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO),
                                intent.getStringExtra(WifiManager.EXTRA_BSSID),
                                (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)))
                    return;
                unregisterWifiReceiver();
            }
        }

        public WifiReceiver() {
        }
    }

    /**
     * Interface handed to bound clients. Its getters read the service's fields live, so most
     * values describe the running sync, while lastActionType, lastMessage and pendingMessages can
     * describe the previous one.
     */
    public class SyncBinder extends Binder {

        // cleared when a failure is reported while no UI handler is attached
        public boolean enabled = true;

        /**
         * Re-targets a running SyncHandler to a new Handler on this service, so messages still
         * pass through handleMessage, which now forwards them to the new clientHandler. Passing
         * null detaches the UI, and later messages are queued instead.
         */
        public void setHandler(Handler handler) {
            clientHandler = handler;
            if (syncHandler != null)
                syncHandler.setHandler(new Handler(SyncService.this));
        }

        public BackupActionType getActionType() {
            return (actionType == null) ? lastActionType : actionType;
        }

        public int getItemsBitwise() {
            return bitwiseItems;
        }

        public MessageHolder getMessageHolder() {
            if (lastMessage == null)
                lastMessage = new MessageHolder();
            return lastMessage;
        }

        public AsyncRequest.ResponseStatus getSyncStatus() {
            // UNAVAILABLE before the first start and after stopSyncService has nulled the handler.
            return syncHandler == null ? AsyncRequest.ResponseStatus.UNAVAILABLE : syncHandler.serverResponse;
        }

        public Vector<Message> getPendingMessages() {
            return pendingMessages;
        }

        public SyncHandler getSyncHandler() {
            return syncHandler;
        }

        public boolean isFromAutoSync() {
            return isFromAutoSync;
        }

        public boolean isInterruptedAutoSync() {
            return isInterruptedAutoSync;
        }

        public boolean isIdle() {
            // True only when no queued failure has cleared enabled and no failed items are
            // recorded. A null statistics object counts as no failures.
            return enabled && (statistics == null || statistics.getFailedItemCount() == 0);
        }

        public boolean isSyncInProgress() {
            return syncHandler != null && syncHandler.isRunning();
        }

        public boolean isUiDetached() {
            return clientHandler == null;
        }

        public void showForegroundNotification() {
            Intent intent = new Intent(SyncService.this, LauncherActivity.class);
            // A timestamp action makes each Intent differ under Intent.filterEquals, so request
            // code 3030 yields a fresh PendingIntent rather than updating an older one.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.putExtra("EXTRA_OPEN_WINDOW", "OpenNone");

            PendingIntent contentIntent = PendingIntent.getActivity(SyncService.this, 3030, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            int textId;
            // Restore is tested first, so an auto-sync restore still shows the restore text. Auto
            // backup and manual backup texts are chosen only for the other action types.
            if (actionType == BackupActionType.Restore) {
                textId = R.string.notify_restore_operation_ongoing;
            } else if (isFromAutoSync) {
                textId = R.string.notify_autobackup_operation_ongoing;
            } else {
                textId = R.string.notify_backup_operation_ongoing;
            }

            Notification notification = NotificationHelper.createBuilder(SyncService.this, ChannelType.BASIC_SYNC)
                    .setSmallIcon(R.drawable.ico_sync_notification)
                    .setContentTitle(getString(R.string.My_Phone_Backup))
                    .setContentText(getString(textId))
                    .setContentIntent(contentIntent)
                    .build();

            // Notification id 5050 is the one stopForeground(true) in hideForegroundNotification
            // removes.
            startForeground(5050, notification);
        }

        public void hideForegroundNotification() {
            stopForeground(true);
        }

        public void setNetworkFilter(NetworkStateFilter networkFilter) {
            // The filter goes to the service field, which the next registerWifiReceiver uses, and
            // to the current receiver, so it also applies to a receiver that is already
            // registered.
            WifiReceiver receiver = wifiReceiver;
            SyncService.this.networkFilter = networkFilter;
            receiver.setNetworkFilter(networkFilter);
        }

        SyncFinishedListener finishedListener = null;

        public void setListener(SyncFinishedListener finishedListener) {
            this.finishedListener = finishedListener;
        }

        public final Handler getHandler() {
            return clientHandler;
        }
    }

    /**
     * Returning true keeps the Wi-Fi receiver registered for that network state; false makes it
     * unregister.
     */
    public interface NetworkStateFilter {
        boolean isAllowed(NetworkInfo networkInfo, String bssid, WifiInfo wifiInfo);
    }

    public interface SyncFinishedListener {
        void onFinished();
    }

    public interface SyncStateListener {
        void onStateChanged(boolean cellularProhibited);
        void onReset();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 24) {
            SyncHandler.MyMessageObject msgObj = (SyncHandler.MyMessageObject) message.obj;
            if (msgObj != null)
                bitwiseItems = msgObj.getFirstValue();
        } else {
            if ((lastMessage == null))
                lastMessage = new MessageHolder();

            // A copy is stored because the Looper recycles the original Message once this callback
            // returns.
            lastMessage.setMessage(copyMessage(message), System.currentTimeMillis());

            if (clientHandler != null) {
                // Message.obtain makes an independent copy for the UI handler, since the original
                // is recycled after dispatch.
                clientHandler.sendMessage(Message.obtain(message));
                // Message 22 ends the sync, so the end logic runs and the count is released even
                // when a UI is attached.
                if (message.what == 22) {
                    stopSyncService("SyncService.handleMessage");
                }
            } else {
                // no UI attached: queue the message for later delivery
                try {
                    // Codes 4, 5, 13, 14 and 50 are queued and also clear binder.enabled, so
                    // isIdle reports false to a UI that attaches later. Codes 6, 20, 21, 30 and 32
                    // are only queued. Code 22 is queued, stops the sync and also stops
                    // ConnectionService unless resumeAutoSync returns true or blocked classes
                    // remain.
                    switch (message.what) {
                        case 4:
                            pendingMessages.add(copyMessage(message));
                            binder.enabled = false;
                            break;
                        case 5:
                            pendingMessages.add(copyMessage(message));
                            binder.enabled = false;
                            break;
                        case 6:
                            pendingMessages.add(copyMessage(message));
                            break;
                        case 13:
                            pendingMessages.add(copyMessage(message));
                            binder.enabled = false;
                            break;
                        case 14:
                            pendingMessages.add(copyMessage(message));
                            binder.enabled = false;
                            break;
                        case 20:
                            pendingMessages.add(copyMessage(message));
                            break;
                        case 21:
                            pendingMessages.add(copyMessage(message));
                            break;
                        case 22:
                            pendingMessages.add(copyMessage(message));
                            stopSyncService("SyncService.handleMessage");
                            if (!AppSettings.deviceInfo.resumeAutoSync(this) && !ConnectionService.hasBlockedClasses())
                                stopService(new Intent(this, ConnectionService.class));
                            break;
                        case 30:
                            pendingMessages.add(copyMessage(message));
                            break;
                        case 32:
                            pendingMessages.add(copyMessage(message));
                            break;
                        case 50:
                            pendingMessages.add(copyMessage(message));
                            binder.enabled = false;
                            break;
                        default:
                            // Other codes are dropped when they repeat the last queued code. For
                            // example, with the queue [6], incoming 9, 9, 10 leaves [6, 9, 10].
                            Message last = (pendingMessages.size() > 0) ? pendingMessages.lastElement() : null;
                            if (last == null || last.what != message.what)
                                pendingMessages.add(copyMessage(message));
                            break;
                    }
                } catch (Exception ex) {
                    // Any failure while queueing disables the binder and leaves the message
                    // unhandled by returning false.
                    AppLog.logWithThrowable(Level.SEVERE, "Unable to process received message: ", ex);
                    binder.enabled = false;
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Listens for the local sim_changed broadcast, the action that SimChangeReceiver sends;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(simChangeReceiver, new IntentFilter("com.galravo.action.sim_changed"));
    }

    @Override
    public void onDestroy() {
        // Runs even when no sync is active, which can push activeSyncCount below zero; the clamp
        // in onStart absorbs this.
        stopSyncService("SyncService.onDestroy");
        PrepareSmsActivity.checkDefaultSmsNotification(this);
        unregisterWifiReceiver();
        if (simChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(simChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Service.onStartCommand's default implementation calls this method, so every non-null
        // start intent reaches it.
        super.onStart(intent, startId);

        if (intent == null)
            return;

        DataSmsReceiver.disableSms();

        synchronized (this) {
            // Brings a count made negative by repeated stopSyncService calls back to 0 before the
            // check.
            if (activeSyncCount < 0)
                activeSyncCount = 0;
            // A start while another sync runs is ignored. A start before scanTracker exists
            // stops the service when no sync is running. Neither starts a second sync.
            if (activeSyncCount >= 1 || AppSettings.scanTracker == null) {
                if (AppSettings.scanTracker == null) {
                    AppLog.logMessage(Level.WARNING, "Service ignored monitor not initialized.");
                }

                if (activeSyncCount < 1)
                    stopSelf();
                return;
            }
            // The increment happens under the same lock as the check, so two starts cannot both
            // pass it.
            activeSyncCount++;
        }

        // A new sync starts enabled and with an empty queue, so failures and messages from the
        // previous sync are not delivered again.
        binder.enabled = true;

        if (pendingMessages == null)
            pendingMessages = new Vector<Message>();
        else
            pendingMessages.clear();

        // The extra must hold the exact name of a BackupActionType constant. valueOf throws for
        // any other string; a missing extra falls back to Backup.
        String actionTypeName = intent.getStringExtra("EXTRA_BACKUP_ACTION_TYPE");
        actionType = (actionTypeName != null) ? BackupActionType.valueOf(actionTypeName) : null;
        AppLog.logMessage(Level.INFO, "Received backup action: [" + ((actionType != null) ? actionType.name() : "null") + "]");
        if (actionType == null)
            actionType = BackupActionType.Backup;

        // Kept in the static field so getActionType still answers after a new instance is created.
        lastActionType = actionType;

        startIntent = intent;
        // isAutoRun, isBackground and useNotificationBar default to their current field values, so
        // a missing extra keeps the previous start's value. The other flags reset to false.
        isAutoRun = intent.getBooleanExtra("isAutoRun", isAutoRun);
        isBackground = intent.getBooleanExtra("isBackground", isBackground);
        isFromAutoSync = intent.getBooleanExtra("isFromAutoSync", false);
        isInterruptedAutoSync = intent.getBooleanExtra("isInterruptedAutoSync", false);
        useNotificationBar = intent.getBooleanExtra("useNotificationBar", useNotificationBar);
        isFastBackup = intent.getBooleanExtra("isFastBackup", false);
        // Without an itemsBitwise extra, a fast backup selects only the Contact bit, and any other
        // sync selects nothing.
        bitwiseItems = intent.getIntExtra("itemsBitwise", isFastBackup ? ContentType.Contact.bitWise : 0);
        int itemsBitwiseForMonitor = intent.getIntExtra("itemsBitwiseForMonitor", 0);
        if (AppSettings.platformConfig.isPermissionModelEnabled()) {
            // Filter the requested sync items through the permission manager.
            bitwiseItems = PermissionProvider.getInstance(this)
                    .createPermissionManager()
                    .stripGroupBits(bitwiseItems);
        }

        SyncProfile syncProfile = null;

        String syncProfileHex = intent.getStringExtra("EXTRA_AUTO_BACKUP_SYNC_PROFILE");
        // The auto-backup profile wins over the push profile and always uses the Backup action.
        // The push profile uses the requested actionType. Exceptions in the push branch are
        // ignored, so syncProfile keeps whatever was assigned before the failure.
        if (!TextUtils.isEmpty(syncProfileHex)) {// used for Auto Backup
            syncProfile = SyncProfile.composeFullProfile();
            syncProfile.setProfileStates(BackupUtils.parseHex(syncProfileHex.toUpperCase()), Backup);
            syncProfile.setOperationType(OpType.MANUAL);
            syncProfile.setSelectionFlags(Backup, bitwiseItems);
        } else {
            String syncProfilePushHex = intent.getStringExtra("EXTRA_PUSH_SYNC_PROFILE");
            if (!TextUtils.isEmpty(syncProfilePushHex)) {// used for Push
                try {
                    syncProfile = SyncProfile.composeFullProfile();
                    syncProfile.setProfileStates(BackupUtils.parseHex(syncProfilePushHex.toUpperCase()), actionType);
                    syncProfile.setOperationType(OpType.MANUAL);
                    syncProfile.setSelectionFlags(actionType, bitwiseItems);
                } catch (Exception ignored) {
                }
            }
        }

        // MediaRestore has no case here, so it sends no start analytics and title keeps its
        // previous value.
        switch (actionType) {
            case Backup:
                Analytics.getDispatcher(this)
                        .dispatch(buildAnalytics("Backup").build());

                // The title depends on the user's saved backup selection, not on bitwiseItems:
                // without the File bit it names only contacts.
                int bitwise = AppSettings.defaultProps.selectedItemsBitMaskBackup;
                if ((bitwise & File.bitWise) == 0)
                    title = getText(R.string.Contacts_backup);
                else
                    title = getText(R.string.Contacts_and_media_files_backup);
                break;

            case MediaBackup:
                Analytics.getDispatcher(this)
                        .dispatch(buildAnalytics("Media Backup").build());
                title = getText(R.string.Upload_media_files);
                break;

            case Restore:
                Analytics.getDispatcher(this)
                        .dispatch(buildAnalytics("Restore").build());
                title = getText(R.string.Restore);
                break;
        }

        SyncTerminationListener listener = new SyncTerminationListener(this);
        // new Handler(this) binds to the looper of the thread calling onStart, so handleMessage
        // runs there while SyncHandler works on its own thread.
        syncHandler = new SyncHandler(listener, getContentResolver(),
                new Handler(this), actionType, isAutoRun, isFromAutoSync);
        syncHandler.setSyncFlags(bitwiseItems);
        syncHandler.setCollectionType(itemsBitwiseForMonitor);
        syncHandler.setFastBackup(isFastBackup);

        AppLog.logMessage(Level.INFO, "SyncService handler " + clientHandler);

        syncHandler.setRestoreAccounts(intent.getStringExtra("EXTRA_RESTORE_FROM_ACCOUNT"));
        if (syncHandler != null && syncProfile != null)
            syncHandler.setProfile(syncProfile);

        // The sync runs on a separate thread, and onStart returns at once.
        new Thread(syncHandler).start();

        // show the ongoing notification only when no UI handler is attached
        if (clientHandler == null)
            binder.showForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system after being killed receives a null intent. It
        // stops itself here instead of resuming a sync.
        if (intent == null) {
            try {
                stopForeground(true);
                stopSelf();
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "intent is null", ex);
            }
            return START_STICKY;
        } else
            // call service like a regular service
            return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Read by AutoSyncRunnable to avoid starting an auto sync over a running one.
     */
    public static boolean isSyncRunning() {
        return activeSyncCount > 0;
    }

    /**
     * Updates the pending first-run flags and reports the transferred size
     * when the sync is stopped.
     */
    private void runSyncEndLogic() {
        AppLog.logMessage(Level.INFO, "Executing sync end logic");
        // The flags are updated only when the binder is idle, meaning no queued failure and no
        // failed items. Because of the else-if, at most one flag is cleared per call. A first
        // backup also sends the FirstBackup event.
        if ((AppSettings.defaultProps.isFirstRestore || AppSettings.defaultProps.isFirstBackup) && binder.isIdle()) {
            try {
                if (AppSettings.defaultProps.isFirstRestore && actionType == BackupActionType.Restore) {
                    AppSettings.defaultProps.isFirstRestore = false;
                    AppSettings.saveProperties();
                } else if (AppSettings.defaultProps.isFirstBackup && (actionType == BackupActionType.Backup || actionType == BackupActionType.MediaBackup)) {
                    AppSettings.defaultProps.isFirstBackup = false;
                    Analytics.getDispatcher(this).dispatch(new AppsFlyerEvent("FirstBackup"));
                    AppSettings.saveProperties();
                }
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to store application properties", ex);
            }
        }

        try {
            String category = null;
            TransferStat stat = null;
            switch (actionType) {
                case Backup:
                    category = "Backup";
                    stat = (TransferStat) AppSettings.statistics.getStats(UploadStat.class).getStat(File);
                    break;
                case MediaBackup:
                    category = "Media Backup";
                    stat = (TransferStat) AppSettings.statistics.getStats(UploadStat.class).getStat(File);
                    break;
                case Restore:
                    category = "Restore";
                    stat = (TransferStat) AppSettings.statistics.getStats(DownloadStat.class).getStat(File);
                    break;
                case MediaRestore:
                    category = "Media Restore";
                    stat = (TransferStat) AppSettings.statistics.getStats(DownloadStat.class).getStat(File);
                    break;
            }
            // Only transfers of at least 1 << 20 = 1,048,576 bytes are reported. The label is
            // whole megabytes, so 5,500,000 bytes >>> 20 gives "5-MB". An action type without a
            // case leaves stat null, and the resulting exception is caught and logged.
            long size = stat.getTotalByteCount();
            if (size >= (1 << 20)) {
                String action = "Sync";
                String label = (size >>> 20) + "-MB";
                Analytics.getDispatcher(this)
                        .dispatch(new CustomEvent(action, category, label, size, true));
            }
        } catch (Exception e) {
            AppLog.logMessage(Level.WARNING, "Unable to send sent size to google analytics");
        }
    }

    private BroadcastReceiver simChangeReceiver = new SimChangeReceiver2(this);

    public void registerWifiReceiver() {
        // Unregistering first means the old receiver is not left registered beside the new one.
        unregisterWifiReceiver();
        wifiReceiver = new WifiReceiver(networkFilter);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver, filter);
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING, "Failed to register wifi reciever.", ex);
        }
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered. That exception is
                // ignored, so calling this again from onDestroy or from WifiReceiver has no
                // effect.
                unregisterReceiver(wifiReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    private EventBatchBuilder buildAnalytics(String action) {
        return addSyncAnalytics(action, null);
    }

    /**
     * Overwrites every extra that onStart reads with its default, so a reused intent carries no
     * options from a previous sync. A null action type becomes Backup in onStart, and the empty
     * profile strings skip both profile branches.
     */
    public static Intent resetIntentExtras(Intent intent) {
        if (intent == null)
            return intent;

        // default values
        intent.putExtra("useNotificationBar", AppSettings.useNotificationBar);
        intent.putExtra("EXTRA_BACKUP_ACTION_TYPE", (String) null);
        intent.putExtra("isFastBackup", false);
        intent.putExtra("isFromAutoSync", false);
        intent.putExtra("isAutoRun", false);
        intent.putExtra("isBackground", false);
        intent.putExtra("itemsBitwise", 0);
        intent.putExtra("itemsBitwiseForMonitor", 0);

        intent.putExtra("EXTRA_PUSH_SYNC_PROFILE", "");
        intent.putExtra("isInterruptedAutoSync", false);
        intent.putExtra("isSilentMode", false);
        intent.putExtra("isFromNotification", false);
        intent.putExtra("EXTRA_RESTORE_FROM_ACCOUNT", "");
        intent.putExtra("EXTRA_AUTO_BACKUP_SYNC_PROFILE", "");

        return intent;
    }

    private void stopSyncService(String pCaller) {
        // The end logic runs before the handler is stopped, while actionType and the statistics
        // still describe this sync. The handler is then nulled, so getSyncStatus reports
        // UNAVAILABLE, and the count is decremented whether or not a sync was running.
        runSyncEndLogic();

        if (syncHandler != null)
            syncHandler.stopSync("SyncService.onStopService(" + pCaller + ")");
        syncHandler = null;
        activeSyncCount--;
    }

    private Message copyMessage(Message message) {
        Message m = new Message();
        // copyFrom copies what, arg1, arg2, obj, replyTo and the data bundle, but not the target
        // handler.
        m.copyFrom(message);
        return m;
    }

    /**
     * Adds four events under category "Sync" and the given action: unlabeled, auto or manual,
     * background or foreground, and first try or not first try. A fifth "first run" event is added
     * while isFirstRun is set.
     */
    private EventBatchBuilder addSyncAnalytics(String action, EventBatchBuilder b) {
        String category = "Sync";
        if (b == null)
            b = new EventBatchBuilder();
        b.add(new CustomEvent(category, action, null, null));
        b.add(new CustomEvent(category, action, isAutoRun ? "auto" : "manual", null));
        b.add(new CustomEvent(category, action, (isBackground || !isForeground) ? "background" : "foreground", null));
        b.add(new CustomEvent(category, action, AppSettings.defaultProps.firstTry ? "first try" : "not first try", null));
        if (AppSettings.defaultProps.isFirstRun)
            b.add(new CustomEvent(category, action, "first run", null));

        return b;
    }
}
