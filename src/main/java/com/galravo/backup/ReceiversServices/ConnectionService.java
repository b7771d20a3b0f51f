/*
 * Runs one login session for the backup app as an Android service. onStartCommand admits only one
 * running instance, resets session state and checks roaming. It then either asks the user how to
 * proceed or starts a background network check, while handleIntent creates the
 * ConnectionDialogHandler that authenticates. Screens talk to it through ServiceBinder: with a
 * ConnectionView attached, dialogs and status go straight to it; otherwise they are queued as
 * PendingAction objects for a screen to drain, usually after the notification's PendingIntent
 * brings the app forward. On successful authentication the saved start intent is cloned to start
 * SyncService, or an automatic backup is started, and static counters and flags expose the session
 * state to other code.
 */
package com.galravo.backup.ReceiversServices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.LauncherActivity;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.Protocol.ConnectionDialogHandler;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.Protocol.ResponseStatus;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BadgerNotifier;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Level;

public class ConnectionService extends Service implements ServiceCallback {

    /**
     * Holds class names in Class.toString() form, added and removed through the binder;
     * hasBlockedClasses reports whether any are held and onDestroy empties the list. Vector's
     * methods are synchronized, so calls from different threads don't corrupt it.
     */
    private static final Vector<String> blockedClassNames = new Vector<String>();

    /**
     * Raised under the lock in onStartCommand for each accepted start and lowered in onDestroy; a
     * negative value is clamped back to 0 on the next start. isStopped and isRunning read it.
     */
    public static volatile int runningCount = 0;
    /**
     * Reset to the wall-clock time of each accepted start.
     */
    protected static volatile long startTime = System.currentTimeMillis();
    public static boolean isDialogShown = false;
    /**
     * Cleared on each accepted start and read through the static isConnected().
     */
    static volatile boolean isConnected = false;
    /**
     * Null until handleIntent runs. Binder methods that check for null then return -1, false or,
     * for isIdle, true; acceptAgreement, skipLogin and startAuthentication use it directly, so
     * they need handleIntent to have run first.
     */
    private ConnectionDialogHandler protocolHandler = null;
    private long lastAuthTime = 0;
    /**
     * The binder to be used by the activity to communicate with the service
     */
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * The attached screen. While it is null, dialogs and status requests are turned into queued
     * PendingAction entries instead.
     */
    private ConnectionView callbackHandler = null;
    /**
     * Start intent kept for the session: onBind merges bind extras into it, and
     * onAuthenticationFinished clones it to start SyncService.
     */
    Intent serviceIntent = null;
    private boolean isBackground = false;
    private boolean isAutoRun = false;
    /**
     * Keeps its previous value when a start intent lacks the extra.
     */
    private boolean useNotificationBar = false;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private boolean isSilentMode = false;
    private boolean isFromAutoSync = false;
    private boolean isFromNotification = false;
    boolean loginAborted = false;   // set when login is aborted

    /**
     * Dialog and status requests go to callbackHandler when one is attached. Otherwise they are
     * queued as PendingAction objects, and all but showMessage then call bringToForeground so a
     * screen can pick them up.
     */
    public class ServiceBinder extends Binder {
        /**
         * FIFO queue: offer appends and peek and poll read from the head. LinkedList is not
         * synchronized, so callers on different threads share it unguarded.
         */
        private LinkedList<PendingAction> pendingActions = new LinkedList<PendingAction>();

        public void addBlockedClass(Class clazz) {
            if (clazz != null)
                blockedClassNames.add(clazz.toString());
        }

        /**
         * Marks the subscription as accepted, then picks one next step. With the permission model
         * on, the first-run flag is cleared and the protocol proceeds past the agreement step;
         * otherwise loginSkipped is cleared and isAborted is called on the handler.
         */
        public void acceptAgreement() {
            protocolHandler.provisionCommand.subscribe = true;
            // Accepted on the code screen: the code is sent with the agreement.
            if (isWaitingForOtp())
                protocolHandler.startAuthentication();
            else if (AppSettings.platformConfig.isPermissionModelEnabled()) {
                AppSettings.defaultProps.isFirstRun = false;
                protocolHandler.proceed(ResponseStatus.SHOW_AGREEMENT.bitWise);
            }else {
                AppSettings.loginSkipped = false;
                protocolHandler.isAborted();
            }
        }

        /**
         * Fires the notification's content intent, which onStartCommand points at
         * LauncherActivity, then cancels notification 5050 and marks the service as not in the
         * background. Before any start the content intent is null and the method only logs. A
         * failure, such as a cancelled PendingIntent, is logged and leaves isBackground unchanged.
         */
        public void bringToForeground() {
            try {
                PendingIntent src = ConnectionService.this.notification.contentIntent;
                if (src == null) {
                    AppLog.logMessage(Level.INFO, "Application coming to foreground in a moment won't start intent");
                    return;
                }
                src.send();
                ConnectionService.this.notificationManager.cancel(5050);
                isBackground = false;
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to bring to foreground", e);
            }
        }

        /**
         * Clears the handler's aborted flag, records that login was skipped and ends the session
         * through stopSync.
         */
        public void skipLogin() {
            protocolHandler.aborted = false;
            AppSettings.loginSkipped = true;
            stopSync();
        }

        public void setProgress(int resId) {
            callbackHandler.setTitleResource(resId);
        }

        /**
         * -1 means no protocol handler exists yet.
         */
        public int getConnectionState() {
            return protocolHandler != null ? protocolHandler.getConnectionState() : -1;
        }

        public void sendOtpCode(int code) {
            if (protocolHandler != null)
                protocolHandler.sendOtp(code);
        }

        public LoginSession getListenerState() {
            return callbackHandler != null ? callbackHandler.getProtocol() : null;
        }

        public void sendDialogResult(int result) {
            if (callbackHandler != null)
                callbackHandler.displayDialog(result);
        }

        public boolean isLoggedIn() {
            return protocolHandler != null && protocolHandler.isLoggedIn();
        }

        /**
         * True only while a code is awaited and the user is not yet logged in.
         */
        public boolean isWaitingForOtp() {
            return protocolHandler != null && protocolHandler.isWaitingForOtp() && !protocolHandler.isLoggedIn();
        }

        /**
         * With no handler yet, the service counts as idle.
         */
        public boolean isIdle() {
            return protocolHandler == null || protocolHandler.isIdle();
        }

        /**
         * True once the service is no longer counted as running or abortLogin has been called; see
         * isStopped.
         */
        public boolean isLoginAborted() {
            return isStopped();
        }

        /**
         * Without a screen the service stops itself; with one, the screen is refreshed and the
         * service keeps running. In both cases SMS handling, which onStartCommand turned off, is
         * turned back on.
         */
        public void stopSync() {
            if (callbackHandler == null) {
                AppLog.logMessage(Level.WARNING, "Stopping myself within the Service");
                ConnectionService.this.stopSelf();
            } else
                callbackHandler.refresh();
            DataSmsReceiver.enableSms();
            DataSmsReceiver.enableProcessing();
        }

        /**
         * Screens read the head with peekAction and remove it with pollAction; both return null on
         * an empty queue.
         */
        public PendingAction peekAction() {
            return pendingActions.peek();
        }

        public PendingAction pollAction() {
            return pendingActions.poll();
        }

        public void startAuthentication() {
            protocolHandler.startAuthentication();
        }

        /**
         * After this, later UI requests are queued instead of shown.
         */
        public void clearListener() {
            callbackHandler = null;
        }

        /**
         * Makes isLoginAborted true, so onAuthenticationFinished ignores the result.
         */
        public void abortLogin() {
            loginAborted = true;
        }

        /**
         * Attaching a screen means the app is in front, so the background and silent flags are
         * cleared and notification 5050 is cancelled. Actions already queued stay queued for the
         * screen to poll.
         */
        public void setListener(ConnectionView listener) {
            callbackHandler = listener;
            isBackground = false;
            isSilentMode = false;
            notificationManager.cancel(5050);
        }

        public void removeBlockedClass(Class clazz) {
            if (clazz != null)
                blockedClassNames.remove(clazz.toString());
        }

        /**
         * Wraps the value in an OtpAction; setIconResource uses this when no screen is attached.
         */
        public void queueOtp(int resId) {
            pendingActions.offer(new OtpAction(resId));
        }

        public void queueDialog(CustomDialog.Builder builder) {
            pendingActions.offer(new DialogAction(builder));
        }

        /**
         * With a screen the text goes straight to it; otherwise an AgreementAction is queued and
         * the app is brought forward.
         */
        public void queueLogin(String text, boolean forcedTermsAgreement) {
            if (callbackHandler != null) {
                callbackHandler.setStatusText(text, forcedTermsAgreement);
            } else {
                queueLoginRequest(text, forcedTermsAgreement);
                bringToForeground();
            }
        }

        /**
         * The result is ignored once the session is stopped or aborted. On success it records the
         * time and starts watching SIM changes. When started by auto-run, in the background, from
         * auto-sync or from a notification, it hands a clone of the start intent to SyncService,
         * unless the start was auto-sync while roaming. Otherwise it starts the auto-sync intent
         * if no sync runs, auto backup is on, the device is not roaming and the intent names at
         * least one item. A failed login only hides progress.
         */
        public void onAuthenticationFinished(boolean status) {
            if (isLoginAborted()) {
                AppLog.logMessage(Level.INFO, "authenticationFinished => Login aborted! : "+ loginAborted);
            } else {
                if (callbackHandler != null)
                    callbackHandler.hideProgress();
                if (status) {
                    lastAuthTime = SystemClock.currentThreadTimeMillis();
                    registerSimReceiver();
                    if (isAutoRun || isBackground || isFromAutoSync || isFromNotification) {
                        // Cleared so the notification flag alone no longer selects this path on a
                        // later authentication in the same session.
                        isFromNotification = false;
                        if (isFromAutoSync && AppSettings.isRoaming2())
                            return;
                        // The clone carries the saved extras to SyncService while serviceIntent
                        // itself keeps its original target class.
                        Intent intent = (Intent) ConnectionService.this.serviceIntent.clone();
                        intent.setClass(ConnectionService.this, SyncService.class);
                        startService(intent);
                    } else {
                        if (!SyncService.isSyncRunning() && AppSettings.defaultProps != null && AppSettings.defaultProps.isAutoBackupEnabled && !AppSettings.isRoaming2()) {
                            Intent intent = AutoSyncService.buildAutoSyncIntent(ConnectionService.this, false);
                            // An itemsBitwise of 0, or a missing extra, means nothing to back up,
                            // so no service is started.
                            if (intent.getIntExtra("itemsBitwise", 0) != 0) {
                                startService(intent);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Queues only, without bringing the app forward; queueLogin does both when no screen is
         * attached.
         */
        public void queueLoginRequest(String text, boolean forcedTermsAgreement) {
            pendingActions.offer(new AgreementAction(text, forcedTermsAgreement));
        }

        /**
         * Without a screen the message becomes a queued INFO dialog, but the app is not brought
         * forward, so it waits in the queue until a screen attaches and reads it.
         */
        public void showMessage(CharSequence msgText, OnClickListener listener) {
            if (callbackHandler != null)
                callbackHandler.showMessage(msgText, listener);
            else {
                CustomDialog.Builder builder = new CustomDialog.Builder(6);
                builder.setType(CustomDialog.DialogType.INFO);
                builder.setMessage(msgText);
                builder.setButtonClickListener(listener);
                queueDialog(builder);
            }
        }

        /**
         * The queued form is a non-cancelable CONFIRM_CRITICAL dialog carrying the three button
         * resource ids; handleNetworkState passes -1 as the neutral id.
         */
        public void showOptionsDialog(CharSequence message,
                                      OnCancelListener cancelListener, OnClickListener clickListener,
                                      int postiveId, int neutralId, int negativeId) {
            if (callbackHandler != null)
                callbackHandler.showOptionsDialog(message, cancelListener, clickListener, postiveId, neutralId, negativeId);
            else {
                CustomDialog.Builder builder = new CustomDialog.Builder(5);
                builder.setType(CustomDialog.DialogType.CONFIRM_CRITICAL);
                builder.setMessage(message);
                builder.setButtonClickListener(clickListener);
                builder.setCancelListener(cancelListener);
                builder.setCancelable2(false);
                builder.setPositiveResId(postiveId);
                builder.setNeutralResId(neutralId);
                builder.setNegativeResId(negativeId);
                queueDialog(builder);
                bringToForeground();
            }
        }

        /**
         * Same as showOptionsDialog, but it uses the screen's showChoiceDialog and queues a
         * CONFIRM dialog.
         */
        public void showDialog(CharSequence message,
                               OnCancelListener cancelListener, OnClickListener clickListener,
                               int postiveId, int neutralId, int negativeId) {
            if (callbackHandler != null)
                callbackHandler.showChoiceDialog(message, cancelListener, clickListener, postiveId, neutralId, negativeId);
            else {
                CustomDialog.Builder builder = new CustomDialog.Builder(2);
                builder.setType(CustomDialog.DialogType.CONFIRM);
                builder.setMessage(message);
                builder.setButtonClickListener(clickListener);
                builder.setCancelListener(cancelListener);
                builder.setCancelable2(false);
                builder.setPositiveResId(postiveId);
                builder.setNeutralResId(neutralId);
                builder.setNegativeResId(negativeId);
                queueDialog(builder);
                bringToForeground();
            }
        }

        /**
         * Resolves the resource to text with getText and uses the CharSequence form.
         */
        public void showDialog(int msgResId, OnCancelListener cancelListener, OnClickListener clickListener) {
            showDialog(ConnectionService.this.getText(msgResId), cancelListener, clickListener);
        }

        /**
         * The queued form sets only the message and both listeners; type and cancelability are not
         * set here.
         */
        public void showDialog(CharSequence message, OnCancelListener cancelListener, OnClickListener clickListener) {
            if (callbackHandler != null)
                callbackHandler.showDialog(message, cancelListener, clickListener);
            else {
                CustomDialog.Builder builder = new CustomDialog.Builder(1);
                builder.setMessage(message);
                builder.setButtonClickListener(clickListener);
                builder.setCancelListener(cancelListener);
                queueDialog(builder);
                bringToForeground();
            }

        }

        /**
         * Does nothing without a screen, and exceptions from the screen are swallowed.
         */
        public void setMessageResource(int resId) {
            try {
                if (callbackHandler != null)
                    callbackHandler.setMessageResource(resId);
            } catch (Exception e) {
            }
        }

        /**
         * Does nothing without a screen, and exceptions from the screen are swallowed.
         */
        public void dismissDialog(DialogInterface dialog) {
            try {
                if (callbackHandler != null)
                    callbackHandler.dismissDialog(dialog);
            } catch (Exception e) {
            }
        }

        /**
         * A null builder is ignored.
         */
        public void showDialog(CustomDialog.Builder builder) {
            if (builder == null)
                return;
            if (callbackHandler != null)
                callbackHandler.showDialog(builder);
            else {
                queueDialog(builder);
                bringToForeground();
            }
        }

        /**
         * Without a screen, the resource id is queued as an OtpAction of type OTP and the app is
         * brought forward.
         */
        public void setIconResource(int resId) {
            if (callbackHandler != null)
                callbackHandler.setIconResource(resId);
            else {
                queueOtp(resId);
                bringToForeground();
            }
        }
    }

    /**
     * Queue entry read by screens. getActionType tells which subclass to expect: DialogBuilder for
     * DialogAction, OTP for OtpAction and Agreement for AgreementAction.
     */
    public static class PendingAction {
        private final ActionType actionType;

        public enum ActionType {
            DialogBuilder,
            OTP,
            SignIn,
            Agreement
        }

        protected PendingAction(ActionType actionType) {
            this.actionType = actionType;
        }

        public ActionType getActionType() {
            return actionType;
        }
    }

    /**
     * Passes null as its action type, so it matches none of the ActionType values.
     */
    public class StatusAction extends PendingAction {
        private boolean silentFlag;
        private boolean deleteFlag;
        private boolean autoFlag;

        public boolean isDeleteFlag() {
            return deleteFlag;
        }

        public boolean isAutoFlag() {
            return autoFlag;
        }

        public boolean isSilentFlag() {
            return silentFlag;
        }

        protected StatusAction() {
            super(null);
        }
    }

    /**
     * Holds the status text and the forced-agreement flag as given to queueLogin or
     * queueLoginRequest.
     */
    public class AgreementAction extends PendingAction {
        private final String text;
        private final boolean isForced;

        protected AgreementAction(String text, boolean isForced) {
            super(ActionType.Agreement);
            this.text = text;
            this.isForced = isForced;
        }

        public String getText() {
            return text;
        }

        public boolean isForced() {
            return isForced;
        }
    }

    public class DialogAction extends PendingAction {
        CustomDialog.Builder dialogBuilder;

        protected DialogAction(CustomDialog.Builder builder) {
            super(ActionType.DialogBuilder);
            dialogBuilder = builder;
        }

        public CustomDialog.Builder getDialogBuilder() {
            return dialogBuilder;
        }
    }

    public class OtpAction extends PendingAction {
        int otpCode;

        protected OtpAction(int otpCode) {
            super(ActionType.OTP);
            this.otpCode = otpCode;
        }

        public int getOtpCode() {
            return otpCode;
        }
    }


    /**
     * Binding means a screen is about to attach, so the service and the saved intent are marked as
     * not in the background. If a start intent is already saved, the bind intent's extras are
     * merged into it rather than replacing it, so the start's own extras survive.
     */
    @Override
    public IBinder onBind(Intent intent) {
        isBackground = false;
        if (serviceIntent != null) {
            serviceIntent.putExtras(intent);
        } else
            serviceIntent = intent;
        serviceIntent.putExtra("isBackground", false);
        return binder;
    }

    /**
     * Builds the notification once; each accepted onStartCommand later fills in its contentIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.app_ico, getText(R.string.My_Phone_Backup),
                System.currentTimeMillis());
    }

    /**
     * HTTP work is aborted only when no sync is running, so a SyncService started after login can
     * continue. The method also lowers runningCount, resets the badge to 0, stops SIM watching and
     * empties the blocked-class list.
     */
    @Override
    public void onDestroy() {
        if (!SyncService.isSyncRunning())
            HttpRequest.getCookies().abort();
        --runningCount;
        BadgerNotifier badgerNotifier = AppSettings.badgerNotifier;
        if (badgerNotifier != null)
            badgerNotifier.updateBadge(this, 0, true);
        unregisterSimReceiver();
        blockedClassNames.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A start without an intent is logged and refused.
        if (intent == null) {
            AppLog.logMessage(Level.SEVERE, "Unable to start service Intent is NULL");
            return START_NOT_STICKY;
        }
        // The check and the increment run under one lock so two starts can't both pass. Example:
        // with runningCount 1, a second start is logged and ignored; with -1 after extra destroys,
        // it is clamped to 0 and then raised to 1.
        synchronized (this) {
            if (runningCount < 0)
                runningCount = 0;
            if (runningCount >= 1) {    // only one running instance is allowed
                AppLog.logMessage(Level.INFO, "Service already running, duplicate start ignored");
                return START_NOT_STICKY;
            }
            ++runningCount;
        }
        // Only an accepted start replaces the intent that the login hands on to SyncService.
        serviceIntent = intent;
        // Clears state from any earlier session: pending HTTP work is aborted, the share folder
        // emptied, the abort and connected flags reset and the sync timer reset.
        HttpRequest.getCookies().abort();
        ShareFolderManager.cleanupShareFolder(this);
        loginAborted = false;
        isConnected = false;
        SyncService.syncTimer.reset();
        useNotificationBar = serviceIntent.getBooleanExtra("useNotificationBar", useNotificationBar);
        // Unlike useNotificationBar, these three flags default to false when the extra is missing.
        isSilentMode = intent.getBooleanExtra("isSilentMode", false);
        isFromAutoSync = intent.getBooleanExtra("isFromAutoSync", false);
        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        // Cleared in the saved intent so the clones later handed to LauncherActivity and
        // SyncService don't carry it.
        intent.putExtra("isFromNotification", false);
        startTime = System.currentTimeMillis();
        // SMS handling stays off during login; stopSync turns it back on.
        DataSmsReceiver.disableProcessing();
        DataSmsReceiver.disableSms();
        AppSettings.initialize(this);
        AppSettings.disableMeetingIfNoCalendar();
        // Chooses between the roaming dialogs and the background network check; see
        // handleNetworkState.
        handleNetworkState(new NetworkStateReceiver(this));
        cleanLogFiles();
        // Setting the action to the current time makes each start's PendingIntent distinct under
        // Intent.filterEquals, which ignores extras; FLAG_UPDATE_CURRENT then applies this clone's
        // extras.
        Intent i = (Intent) intent.clone();
        i.setAction(Long.toString(System.currentTimeMillis()));
        i.setClass(this, LauncherActivity.class);
        notification.contentIntent = PendingIntent.getActivity(this, 5050,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Deletes each file in the log directory that OldFileFilter accepts, logging its path first;
     * the result of delete is not checked.
     */
    private void cleanLogFiles() {
        File logsPath = new File(AppLog.logDirPath);
        for (File logFile : logsPath.listFiles(new OldFileFilter(this))) {
            AppLog.logFromClass(Level.INFO, ConnectionService.class, "cleanLogFiles", "Deleting File " + logFile.getAbsolutePath());
            logFile.delete();
        }
    }

    /**
     * Runs an HTTP request whose callback is an ApnTestCallback bound to this service; exceptions
     * go to the caller.
     */
    final void runBackupTask() throws Exception {
        new HttpRequest(true, true)
                .execute(new ApnTestCallback(ConnectionService.this));
    }

    /**
     * Drops any earlier receiver first so repeated successful logins keep a single registration.
     * It then records the IMSI as accountId and listens for SIM_STATE_CHANGED; any failure is
     * swallowed.
     */
    private void registerSimReceiver() {
        unregisterSimReceiver();
        try {
            accountId = AppSettings.getImsi(this);
            registerReceiver(simStateReceiver = new SimChangeReceiver(this), new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        } catch (Exception e) {
        }
    }

    /**
     * Unregister errors are swallowed, so this may be called whether or not a receiver is still
     * registered.
     */
    private void unregisterSimReceiver() {
        if (simStateReceiver != null)
            try {
                unregisterReceiver(simStateReceiver);
            } catch (Exception e) {
            }
    }

    public boolean isSilentMode() {
        return isSilentMode;
    }

    /**
     * Messages go to ConnectionHandlerCallback. The Handler binds to the looper of the thread that
     * constructs the service, which for a Service is the main thread.
     */
    final Handler handler = new Handler(new ConnectionHandlerCallback(this));

    public static boolean hasBlockedClasses() {
        return !blockedClassNames.isEmpty();
    }

    /**
     * Example: after onDestroy drops runningCount from 1 to 0, this returns true even if
     * abortLogin was never called.
     */
    boolean isStopped() {
        return runningCount < 1 || loginAborted;
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static boolean isRunning() {
        return runningCount > 0;
    }

    String accountId = null;
    BroadcastReceiver simStateReceiver = null;

    /**
     * Runs ApnCheckTask on a new thread so the network check stays off the calling thread.
     */
    final void runInBackground(NetworkStateReceiver networkStateReceiver) {
        new Thread(new ApnCheckTask(this)).start();
    }

    /**
     * Reads the auto-run flag, and the background flag, which keeps its value if the extra is
     * absent. It brings the app forward first when started from a notification. It then creates a
     * fresh ConnectionDialogHandler, publishes it in AppSettings.protocol and starts
     * authentication unless the handler's skip check returns true.
     */
    public void handleIntent(Intent intent) {
        isAutoRun = intent.getBooleanExtra("isAutoRun", false);
        isBackground = intent.getBooleanExtra("isBackground", isBackground);
        if (isFromNotification)
            binder.bringToForeground();
        protocolHandler = new ConnectionDialogHandler(this);
        AppSettings.protocol = protocolHandler;
        if (!protocolHandler.skipForPeleWifi())
            protocolHandler.startAuthentication();
    }

    /**
     * Stores whether the active network is roaming; with no active network, the device counts as
     * not roaming.
     */
    private void handleNetworkState(final NetworkStateReceiver networkStateReceiver) {
        AppSettings.setRoaming(networkStateReceiver.getCurrentNetworkInfo() != null && networkStateReceiver.getCurrentNetworkInfo().isRoaming());
        if (AppSettings.isRoaming2()) {
            // Silent starts can't show a dialog, so while roaming they end the session at once.
            if (isSilentMode()) {
                binder.stopSync();
                return;
            }
            isDialogShown = true;
            // If roaming is permitted the user chooses Continue or Exit; if not, a retry dialog is
            // shown instead.
            if (AppSettings.permitRoaming) {
                binder.showOptionsDialog(getText(R.string.Please_Note),
                        null, new ConnectionDialogListener(ConnectionService.this, networkStateReceiver),
                        R.string.Continue, -1, R.string.Exit);
            } else {
                binder.showDialog(R.string.Please_Note,
                        null, new RetryDialogListener(ConnectionService.this));
            }
        } else
            runInBackground(networkStateReceiver);
    }
}
