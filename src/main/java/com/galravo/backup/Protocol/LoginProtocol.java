/*
 * Drives the login handshake for the connection service. A subclass supplies execute, initialize
 * and the network figures, while this base handles the request callbacks and shows dialogs for the
 * server status bits held in the shared ProvisionCommand. When onConnected is called, it updates
 * app-wide settings, scheduling and analytics. onSuccess either shows a server message or calls
 * proceed, which clears the handled bits and runs execute again; dialog clicks and cancels then
 * either stop the sync or continue through proceed. The class also keeps the small-file-buffer
 * preference in the c_settings shared preferences.
 */
package com.galravo.backup.Protocol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.ChangeMonitor;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.LastSyncInfo;
import com.galravo.backup.AppData.ProviderData;
import com.galravo.backup.AppData.StorageProfile;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.CustomDialog.DialogType;
import com.galravo.backup.DispLogic.DialogHolder;
import com.galravo.backup.Protocol.tracking.Analytics;
import com.galravo.backup.Protocol.tracking.appsflyer.AppsFlyerEvent;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.DataSmsReceiver;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public abstract class LoginProtocol implements AsyncRequest.RequestListener,
        DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    /**
     * initialize runs inside this constructor, after provisionCommand exists but before the
     * subclass's own field initializers run. A first run or a pending forced data clear sets both
     * flags together and resets the last backup date to -1.
     */
    protected LoginProtocol(ConnectionService service) {
        this.service = service;
        provisionCommand = new ProvisionCommand(this);
        initialize();
        if (AppSettings.defaultProps.firstTry || AppSettings.forceDataClear){
            AppSettings.forceDataClear = true;
            AppSettings.defaultProps.firstTry = true;
            AppSettings.defaultProps.lastBackupDate = -1;
        }
    }

public ConnectionService service;
    public ProvisionCommand provisionCommand;

    public static boolean abort = true;
    public boolean loggedIn = false;
    public boolean aborted = false;

    /**
     * Set only by sendOtp and returned by getConnectionState.
     */
    protected int retryCount = 0;
    /**
     * Holds the status bits already shown. showDialog adds four kinds of status to it, so those do
     * not show twice for the same instance.
     */
    protected int shownFlags = 0;
    private String lastToken = null;

    private LastSyncInfo syncInfo = null;

	/*
     * Utilities
	 */

    private void migrateBufferSizeSetting(){
        SharedPreferences settings = AppSettings.appContext.getSharedPreferences ("c_settings",Context.MODE_PRIVATE);
        int fileBufferSize = -1;
        try {
            // getInt throws when the key holds a value of another type; that case is logged and
            // treated as -1.
            fileBufferSize = settings.getInt("FILE_BUFFER_SIZE", -1);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO, "Exception in checkOldNetworkFileBufferSize", e);
        }

        if (fileBufferSize == 65536){
            settings.edit().putInt("FILE_BUFFER_SIZE", -1).putBoolean("USE_SMALL_FILE_BUFFER_SIZE", true).commit();
        }
    }

    /**
     * Migrates first, so an old 65536 setting reads as true here; any exception yields false.
     */
    public boolean isSmallBufferSize(){
        try {
            migrateBufferSizeSetting();
            SharedPreferences settings = AppSettings.appContext.getSharedPreferences ("c_settings",Context.MODE_PRIVATE);
            return  settings.getBoolean("USE_SMALL_FILE_BUFFER_SIZE", false);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO, "Exception in isToUseSmallBufferSize", e);
        }
        return false;
    }

    public void setUseSmallBufferSize(boolean isSmallBufferSizeSelected){
        try {
            SharedPreferences settings = AppSettings.appContext.getSharedPreferences ("c_settings",Context.MODE_PRIVATE);
            settings.edit().putBoolean("USE_SMALL_FILE_BUFFER_SIZE", isSmallBufferSizeSelected).commit();
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO, "Exception in setUseSmallBufferSize", e);
        }
    }

    /**
     * Starts from a clone of the manual profile. When properties are loaded and both saved masks
     * are positive, it applies those masks to the clone. Otherwise it writes the clone's own masks
     * back into the saved properties, so the saved values and the current profile match either
     * way.
     */
    private void syncSelectedItems(){
        AppSettings.currentProfile = AppSettings.manualProfile.clone();

        if (AppSettings.propertiesLoaded
                && AppSettings.defaultProps.selectedItemsBitMaskBackup > 0
                && AppSettings.defaultProps.selectedItemsBitMaskRestore > 0 ){
            AppSettings.currentProfile.setSelectionFlags(BackupActionType.Backup, AppSettings.defaultProps.selectedItemsBitMaskBackup);
            AppSettings.currentProfile.setSelectionFlags(BackupActionType.Restore,
                    AppSettings.duplicateStates ? AppSettings.defaultProps.selectedItemsBitMaskBackup : AppSettings.defaultProps.selectedItemsBitMaskRestore);
        }else{
            AppSettings.defaultProps.selectedItemsBitMaskBackup = AppSettings.currentProfile.getRawSelectedItems(BackupActionType.Backup);
            AppSettings.defaultProps.selectedItemsBitMaskRestore = AppSettings.currentProfile.getRawSelectedItems(BackupActionType.Restore);
        }
    }

    /**
     * Marks this instance logged in and clears the shared static abort flag, so isIdle turns false
     * for every instance. It records the login in the saved properties, which are saved after all
     * of these fields are set, and then tells the binder that authentication finished.
     */
    protected void onConnected(){
        abort = false;
        loggedIn = true;
        aborted = false;
        AppSettings.scanTracker = new ChangeMonitor(service);
        AppSettings.defaultProps.firstTry = false;
        if (!AppSettings.agreementRequired) AppSettings.defaultProps.agreementAccepted = true;
        // -1 means the login data carries no last sync time, and the saved backup date is then
        // kept.
        if (getLoginData() != null && getLoginData().getLastSyncTime() != -1)
            AppSettings.defaultProps.lastBackupDate = getLoginData().getLastSyncTime();

        // Auto backup is switched off, and its scheduled events are cancelled, when the account
        // type does not support it.
        if (AppSettings.defaultProps.isAutoBackupEnabled
                && !AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup()) {
            AutoSyncService.cancelScheduledEvents(service);
            AppSettings.syncDefaultProps();
            AppSettings.defaultProps.isAutoBackupEnabled = false;
        }

        AppSettings.defaultProps.isLoggedIn = true;
        AppSettings.defaultProps.lastActiveUser = AppSettings.statusText;
        AppSettings.saveProperties();
        service.binder.onAuthenticationFinished(true);
        DataSmsReceiver.enableProcessing();

        //report the login
        Analytics.trackEvent(service, !TextUtils.isEmpty(provisionCommand.encPhone) ? provisionCommand.encPhone : AppSettings.statusText, AppSettings.statusText);
        if (provisionCommand != null && provisionCommand.subscribe)
            Analytics.getDispatcher(service).dispatch(new AppsFlyerEvent("CompleteRegistration"));
        Analytics.getDispatcher(service).dispatch(new AppsFlyerEvent("Login"));
        new FirebaseRegistration().register();
    }


    /**
     * Marks only this instance as aborted and forwards the abort to the provision command; the
     * static abort flag is not changed.
     */
    public void abort()
    {
        aborted = true;
        provisionCommand.abort();
    }

    /*
     * Properties and settings retrieving
     */

    protected abstract void execute() throws Exception;

    protected abstract void initialize();

    public abstract int getNetworkClass();

    public abstract int getMinChunkSize();

    public abstract int getMaxChunkSize();

    public int getConnectionState() {
        return retryCount;
    }

    public void sendOtp(int retryCount) {
        this.retryCount = retryCount;
    }

    public LastSyncInfo getLoginData() {
        return syncInfo;
    }

    @Override
    protected void finalize() throws Throwable {
        provisionCommand = null;
        super.finalize();
    }

    /**
     * Reads the static flag, which starts true and is cleared only by onConnected(). It is
     * shared across all instances.
     */
    public boolean isIdle() {
        return abort;
    }

    /**
     * Reports whether user has successfully logged in
     *
     * @return current login status
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAborted() {
        return aborted;
    }

    /*
     * Responding to status changes
     */

    public void setLoginData(LastSyncInfo data)
    {
        syncInfo = data;
    }

    public void saveSettings(ProviderData settings) {
        AppSettings.getPlatformChecks().setConfig(settings);
    }

    /**
     * The same content flags become available for both backup and restore before selections are
     * re-synced, so the saved masks are applied to the updated profile.
     */
    public void saveAvailableItems(StorageProfile settings) {
        AppSettings.manualProfile.setRawPimAvailableItems(BackupActionType.Backup, settings.getContentFlags());
        AppSettings.manualProfile.setRawPimAvailableItems(BackupActionType.Restore, settings.getContentFlags());
        syncSelectedItems();
        AppSettings.getPlatformChecks().setProfile(settings);
    }

    /**
     * Returns its argument, so the call can be used inline.
     */
    public String setLastToken(String token)
    {
        this.lastToken = token;
        return token;
    }

    @Override
    public void onStart(AsyncRequest request) {
    }

    @Override
    public void onSuccess(AsyncRequest request) {
        // A login already aborted on the binder is only logged, with no further step.
        if (service.binder.isLoginAborted()) {
            AppLog.logMessage(Level.INFO, "onSuccess => Login aborted!");
        } else {
            syncSelectedItems();
            // A non-empty custom message from the server is shown first, with this object as
            // listener, unless the service is in silent mode; otherwise proceed(0) runs at once.
            if (!service.isSilentMode() && provisionCommand.customMessage != null && !provisionCommand.customMessage.equals("")) {
                service.binder.showMessage(provisionCommand.customMessage, this);
            } else {
                proceed(0);
            }
        }
    }

    @Override
    public void onError(AsyncRequest request, Exception e) {
        if (service.binder.isLoginAborted()) {
            AppLog.logMessage(Level.INFO, "onError => Login aborted!");
        } else {
            AppLog.logMessage(Level.WARNING, "Critical connection error");
            service.binder.setMessageResource(3);
            // Outside silent mode, a non-cancelable critical dialog with the fatal-error text is
            // shown and handled through ClickListener and CancelListener; in silent mode the sync
            // simply stops.
            if (!service.isSilentMode()) {
                service.binder.showDialog(new CustomDialog.Builder(1)
                        .setType(DialogType.CRITICAL)
                        .setMessageResId(R.string.CONNECTION_FATAL_ERROR)
                        .setButtonClickListener(new ClickListener(this))
                        .setCancelable2(false)
                        .setCancelListener(new CancelListener(this)));
            } else {
                service.binder.stopSync();
            }
        }
    }

    @Override
    public void onAbort(AsyncRequest request) {
    }

    /*
     * Status code interpreting
     */

    @Override
    public void onCancel(DialogInterface view) {
        // The cancel result goes to the binder first, whatever dialog was cancelled.
        service.binder.sendDialogResult(0x033);

        // The splash progress bar switches to indeterminate while the next step runs.
        if (DialogHolder.loadingDialog!=null && DialogHolder.loadingDialog.isShowing())
            ((ProgressBar) DialogHolder.loadingDialog.findViewById(R.id.splashProgressBar)).setIndeterminate(true);

        DialogType dt = null;
        if (view!=null && view instanceof CustomDialog)
            dt = ((CustomDialog) view).getType();

        // Cancelling the primary or tertiary dialog, or a critical kind, is handled as a negative
        // click. Cancelling the pending dialog or an info dialog continues the login.
        if(view == DialogHolder.primaryDialog || view == DialogHolder.tertiaryDialog || (dt!=null && (dt == DialogType.CRITICAL || dt == DialogType.CONFIRM_CRITICAL)))
            onClick(view, Dialog.BUTTON_NEGATIVE);
        if(view == DialogHolder.pendingDialog || (dt!=null && dt == DialogType.INFO)){
            service.binder.setProgress(6);
            proceed(0);
        }
    }

    @Override
    public void onClick(DialogInterface view, int which) {
        if (DialogHolder.loadingDialog!=null && DialogHolder.loadingDialog.isShowing())
            ((ProgressBar) DialogHolder.loadingDialog.findViewById(R.id.splashProgressBar)).setIndeterminate(true);

        DialogType dt = null;
        if (view!=null && view instanceof CustomDialog)
            dt = ((CustomDialog) view).getType();

        // The button pressed is not consulted. The primary dialog or a critical dialog stops the
        // sync, and the pending dialog or an info dialog continues the login. Any other dialog
        // gets no action here.
        if(view == DialogHolder.primaryDialog || (dt!=null && dt == DialogType.CRITICAL))
            service.binder.stopSync();
        else if(view == DialogHolder.pendingDialog || (dt!=null && dt == DialogType.INFO)){
            service.binder.setProgress(6);
            proceed(0);
        }
    }

    /**
     * Translates the response code into a user-comprehensible signal
     *
     * @param flag
     *            the error status flag
     * @param errorType
     *            the type of error to produce
     */
    protected boolean showFlag(int flag, ResponseStatus errorType,
                               DialogType dialogType) {
        // A server-supplied message overrides the built-in text for every status. Otherwise a
        // string resource is picked by status, and statuses not listed return false with nothing
        // shown.
        if (errorType.getMessage()!=null && errorType.getMessage().trim().length()>0)
            return showMessage(flag, errorType.getMessage(), dialogType);
        switch (errorType) {
            case IS_ABROAD:
                return showMessage(flag, service.getString(R.string.Please_Note),
                        dialogType);
            case UPDATE_VERSION:
                return showMessage(flag,
                        service.getString(R.string.Free_update_is_available),
                        dialogType);
            case UNSUPPORTED_VERSION:
                return showMessage(flag,
                        service.getString(R.string.Critical_free_update_is_available),
                        dialogType);
            case TEMP_ERROR:
                return showMessage(flag,
                        service.getString(R.string.CONNECTION_TEMPORARY_ERROR),
                        dialogType);
            case FINAL_ERROR:
                return showMessage(flag,
                        service.getString(R.string.CONNECTION_FATAL_ERROR),
                        dialogType);
            case BLOCKED:
                return showMessage(flag, service.getString(R.string.Service_Blocked),
                        dialogType);
            case SHOW_AGREEMENT:
                // Always shown as critical, whatever dialog type was passed.
                return showMessage(flag, "No agreement text available",
                        DialogType.CRITICAL);
        }
        return false;
    }

    /**
     * Shows the specified message
     *
     * @param text
     *            notification text
     */
    protected boolean showMessage(int flag, CharSequence text, DialogType dialogType) {
        return showDialog(flag, text, dialogType, -1, -1, -1);
    }

    protected boolean showDialog(int flag, CharSequence text, DialogType dialogType, int okId, int cancelId, int alternateId) {
        // Shows only when every bit of flag is set in the status bits and none of them is in
        // shownFlags. Example: with status bits 0b0110 and shownFlags 0b0100, flag 0b0010 gives
        // 0b0010, which is equal, so it shows. Flag 0b0100 gives 0, so the else branch clears that
        // bit from the status bits instead.
        if ((provisionCommand.statusFlags & flag & ~shownFlags) == flag) {
            // Only these four statuses are remembered as shown; any other flag can show again on a
            // later call.
            shownFlags |= (ResponseStatus.IS_ABROAD.bitWise | ResponseStatus.TEMP_ERROR.bitWise | ResponseStatus.UPDATE_VERSION.bitWise | ResponseStatus.UNSUPPORTED_VERSION.bitWise) & flag;
            // Roaming is recorded even when the dialog is skipped. If a dialog is already on
            // screen, the bit is cleared and false is returned.
            if (flag == ResponseStatus.IS_ABROAD.bitWise){
                AppSettings.setRoaming(true);
                if (ConnectionService.isDialogShown){
                    provisionCommand.statusFlags &= ~flag;
                    return false;
                }
            }

            // Silent mode shows nothing: the sync stops and true is still returned.
            if (service.isSilentMode()){
                service.binder.stopSync();
                return true;
            }

            // A set flag with the INFO type, or with AGREEMENT while the SHOW_AGREEMENT bit is
            // clear, falls out of the switch and returns false with the bit left set.
            switch (dialogType) {
                case CRITICAL:
                    service.binder.showDialog(text,this, this);
                    return true;
                case CONFIRM:
                    service.binder.showDialog(text, this, this,
                            okId, cancelId, alternateId);
                    return true;
                case CONFIRM_CRITICAL:
                    service.binder.showOptionsDialog(text, this, this,
                            okId, cancelId, alternateId);
                    return true;
                case AGREEMENT:
                    if ((provisionCommand.statusFlags & ResponseStatus.SHOW_AGREEMENT.bitWise) == ResponseStatus.SHOW_AGREEMENT.bitWise) {
                        // With a URL, the agreement opens in a viewer activity, which needs
                        // NEW_TASK because it is started from a service, and the sync stops.
                        // Without a URL, the agreement message is queued into login, with the
                        // second argument true only while the UNREGISTRED bit is clear.
                        if (ResponseStatus.SHOW_AGREEMENT.getUrl() != null){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResponseStatus.SHOW_AGREEMENT.getUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            service.startActivity(intent);
                            service.binder.stopSync();
                        }else{
                            //load agreement text in the parent dialog
                            service.binder.queueLogin(ResponseStatus.SHOW_AGREEMENT.getMessage(), 0 == (provisionCommand.statusFlags & ResponseStatus.UNREGISTRED.bitWise));
                        }
                        return true;
                    }
            }
        } else {
            provisionCommand.statusFlags &= ~flag;
        }
        return false;
    }

    /**
     * Attempts to execute a request
     */
    public void proceed(int flags) {
        // The first-try bit triggers a full application data reset once. Subtracting it clears
        // exactly that bit, because it was just checked as set.
        if ((provisionCommand.statusFlags & ResponseStatus.IS_FIRST_TRY.bitWise) == ResponseStatus.IS_FIRST_TRY.bitWise){
            AppSettings.resetApplicationData(true);
            provisionCommand.statusFlags -= ResponseStatus.IS_FIRST_TRY.bitWise;
        }
        // A negative mask is treated as 0, so nothing is cleared. Otherwise each bit in flags is
        // removed before execute runs again; for example, status bits 0b1011 with flags 0b0011
        // leave 0b1000.
        if(flags < 0) flags = 0;
        provisionCommand.statusFlags = provisionCommand.statusFlags & ~flags;

        // Any exception from execute is logged. The user then sees a failure dialog, unless in
        // silent mode, where the sync stops.
        try {
            execute();
        }catch (Exception e) {
            AppLog.logMessage(Level.SEVERE, "Unspecified critical error occurred:\n"+e);
            if (!service.isSilentMode()) {
                service.binder.showDialog(service.getResources().getText(R.string.Procedure_failure),this, this);
            }else{
                service.binder.stopSync();
            }
        }
    }

}
