/*
 * Started service that turns push extras into app actions. Each start hands the intent to a
 * PushIntentProcessor thread. That thread calls handleIntent for the RECEIVER action or
 * dispatchIntent for the PROCESSOR action, and both reach processGcmMessage in this class. That
 * method parses the JSON under AppSettings.gcmKey into commands. It opens a launcher tab for each
 * supported form command, and it starts one sync only when no sync is running and no connection is
 * open. canHandleMessage walks the same commands without launching anything. On API 26 and up the
 * service stays in the foreground from onCreate to onDestroy.
 */
package com.galravo.backup.ReceiversServices.FCM;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.MainActionBarActivity.MainTab;
import com.galravo.backup.DispLogic.NotificationHelper;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.GCM.FormAttributes;
import com.galravo.backup.ReceiversServices.GCM.GCM_Command;
import com.galravo.backup.ReceiversServices.GCM.GCM_Message;
import com.galravo.backup.ReceiversServices.GCM.SyncAttributes;
import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class DefFcmActionHandlerService  extends Service {

    /**
     * Overwritten by every parse in processGcmMessage and canHandleMessage, so it holds the latest
     * message only.
     */
    private GCM_Message message = null;

    /**
     * Services started with startForegroundService on API 26+ must call startForeground soon after
     * start. Id 4141 keeps this notice apart from the 4040 push notification.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        startForeground(4141, NotificationHelper.createBuilder(this, NotificationHelper.ChannelType.BASIC_PUSH)
                .setSmallIcon(R.drawable.ico_cloud_notification)
                .setContentTitle(getString(R.string.My_Phone_Backup))
                .setContentText("").build());
    }

    private void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Base handling for the RECEIVER action acts on the push at once. FcmActionHandlerService
     * overrides it to post a notification instead.
     */
    protected void handleIntent(Context context, Intent intent) {
        dispatchIntent(context, intent);
    }

    protected void processGcmMessage(Context context, Intent intent) {
        Bundle extraBundle = intent.getExtras();
        // acceptsBundle runs before the null check, so any override must accept a null bundle.
        if (!acceptsBundle(extraBundle) || extraBundle == null || extraBundle.isEmpty()) {
            return;
        }

        AppLog.logMessage(Level.INFO, "GCM_MessageExtras: " + extraBundle);

        try {
            GsonBuilder gsonBuilder = GCM_Message.getGsonBuilder();
            Gson gson = gsonBuilder.create();

            String gcmMessageData = extraBundle.getString(AppSettings.gcmKey);
            AppLog.logMessage(Level.INFO, "GCM_MessageData: " + gcmMessageData);

            message = gson.fromJson(gcmMessageData, GCM_Message.class);

            Intent syncIntent = null;
            // Commands run in message order. Form commands launch as they are met, but each SYNC
            // command replaces syncIntent, so only the last valid one is used.
            for (GCM_Command command : message) {
                switch (command.getCommand()) {
                    case OPEN_FORM:
                        FormAttributes form = (FormAttributes) command.getAttributes();
                        Intent openFormIntent = new Intent(context, LauncherActivity.class);
                        // A time-based action makes this intent differ from earlier ones by
                        // filterEquals, so getActivity builds a fresh PendingIntent rather than
                        // matching an old one.
                        openFormIntent.setAction(Long.toString(System.currentTimeMillis()));

                        // SYNC and BACKUP both open the Backup tab, and RESTORE opens Contacts. An
                        // unknown form is logged and its intent is nulled, so nothing launches.
                        switch (form.getForm()) {
                            case SYNC:
                                openFormIntent.putExtra("EXTRA_OPEN_WINDOW", MainTab.Backup.name());
                                break;

                            case BACKUP:
                                openFormIntent.putExtra("EXTRA_OPEN_WINDOW", MainTab.Backup.name());
                                break;

                            case RESTORE:
                                openFormIntent.putExtra("EXTRA_OPEN_WINDOW", MainTab.Contacts.name());
                                break;

                            case SETTINGS:
                                openFormIntent.putExtra("EXTRA_OPEN_WINDOW", MainTab.Settings.name());
                                break;

                            case CLOUD:
                                openFormIntent.putExtra("EXTRA_OPEN_WINDOW", MainTab.MyCloud.name());
                                break;

                            default:
                                AppLog.logMessage(Level.SEVERE, "Form: " + form.getForm() + " is not supported");
                                openFormIntent = null;
                        }

                        if (openFormIntent != null) {
                            PendingIntent pIntent = PendingIntent.getActivity(context, 4040, openFormIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // If send fails, it throws into the catch below, and the remaining
                            // commands are skipped.
                            pIntent.send();
                        }
                        break;

                    case SYNC:
                        // A SYNC command must carry SyncAttributes. A wrong type throws
                        // ClassCastException, which lands in the catch below.
                        SyncAttributes attributes = (SyncAttributes)command.getAttributes();
                        syncIntent = createSyncIntent(context, attributes);
                        break;

                    default:
                        break;
                }
            }

            if (syncIntent != null) {
                // A sync that targets SyncService also brings up the launcher activity. That
                // happens even when the check below then skips the sync.
                if ( SyncService.class.getName().equals(syncIntent.getComponent().getClassName()) ) {
                    Intent progressIntent = new Intent(context, LauncherActivity.class);
                    progressIntent.setAction(Long.toString(System.currentTimeMillis()));

                    // This replaces the time-based action set just above, so the intent is the
                    // standard main and launcher pair.
                    progressIntent.setAction(Intent.ACTION_MAIN);
                    progressIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    PendingIntent pIntent = PendingIntent.getActivity(context, 4040, progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    pIntent.send();
                }

                // The sync starts only when nothing is already syncing and no connection service
                // is connected. Otherwise the push is dropped with no log.
                if (!SyncService.isSyncRunning() && !ConnectionService.isConnected()) {
                    context.startService(syncIntent);    
                }
            }
        }
        catch (Exception e){
            // extraBundle cannot be null here, because the guard above returns early on null.
            AppLog.logWithThrowable(Level.WARNING, "Unable to parse GCM message: " + extraBundle.toString(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so parsing and permission checks move to a new
        // thread, which calls stopSelf when done. START_STICKY can restart the service with a null
        // intent, and the processor ignores that case.
        super.onStartCommand(intent, flags, startId);

        PushIntentProcessor pushProcessor = new PushIntentProcessor(this, intent, this);
        (new Thread(pushProcessor)).start();

        return START_STICKY;
    }


    /**
     * Entry for the PROCESSOR action. It processes the message without the canHandleMessage check
     * that the subclass applies to RECEIVER intents.
     */
    protected void dispatchIntent(Context context, Intent intent) {
        processGcmMessage(context, intent);
    }

    /**
     * Starts the given handler class with the RECEIVER action and the push extras. On API 26+
     * ContextCompat uses startForegroundService, which is why onCreate calls startForeground.
     */
    public static void startHandlerService(Context context, Bundle extras, Class<?> handlerService) {
        Intent pushIntent = new Intent(context, handlerService);
        pushIntent.setAction("com.pelephone.cloud.ReceiversServices.action.RECEIVER");
        pushIntent.putExtras(extras);

        ContextCompat.startForegroundService(context, pushIntent);
    }

    /**
     * Returns null when the attributes, profile or action type is missing, so callers skip the
     * sync. Errors from the builder propagate to the caller.
     */
    private Intent createSyncIntent(Context context, SyncAttributes attributes) throws Exception {
        if (attributes == null) {
            return null;
        }

        SyncProfile profile = attributes.getProfile();
        DBconstans.BackupActionType actionType = attributes.getActionType();
        if (profile == null || actionType == null) {
            return null;
        }

        return AutoSyncService.buildPushSyncIntent(context, profile, actionType);
    }

    /**
     * Dry run of processGcmMessage that parses and walks the commands without launching anything.
     * It returns true for any supported form, or for a valid sync that could start now. For
     * example, a single SETTINGS form gives true, and a lone valid SYNC while SyncService runs
     * gives false. Once result is true, later SYNC commands are not checked, and any exception
     * gives false.
     */
    protected boolean canHandleMessage(Context context, Intent intent) {
        Bundle extraBundle = intent.getExtras();
        if (!acceptsBundle(extraBundle) || extraBundle == null || extraBundle.isEmpty()) {
            return false;
        }

        boolean result = false;

        try {
            AppLog.logMessage(Level.INFO, "GCM_MessageExtras: " + extraBundle);

            String gcmMessageData = extraBundle.getString(AppSettings.gcmKey);

            GsonBuilder gsonBuilder = GCM_Message.getGsonBuilder();
            Gson gson = gsonBuilder.create();

            message = gson.fromJson(gcmMessageData, GCM_Message.class);

            for (GCM_Command command : message) {
                switch (command.getCommand()) {
                    case OPEN_FORM:
                        FormAttributes form = (FormAttributes)command.getAttributes();
                        switch (form.getForm()) {
                            case SYNC:
                            case BACKUP:
                            case RESTORE:
                            case SETTINGS:
                            case CLOUD:
                                result = true;
                                break;

                            default:
                                AppLog.logMessage(Level.WARNING, "Form: " + form.getForm() + " is not supported");
                        }
                        break;

                    case SYNC:
                        if (!result) {
                            SyncAttributes attributes = (SyncAttributes)command.getAttributes();
                            Intent syncIntent = createSyncIntent(context, attributes);
                            if (syncIntent != null) {
                                if (!SyncService.isSyncRunning() && !ConnectionService.isConnected()) {
                                    result = true;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        catch (Exception e){
            AppLog.logWithThrowable(Level.WARNING, "Unable to check if GCM message contain valid command: " + extraBundle.toString(), e);
            return false;
        }

        return result;
    }

    /**
     * Returns true in the base class, so every non-empty bundle passes. Subclasses narrow this.
     */
    public boolean acceptsBundle(Bundle extras) {
        return true;
    }
}
