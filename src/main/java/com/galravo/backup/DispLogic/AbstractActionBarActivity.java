/*
 * Base activity for screens that work with ConnectionService. On each start, onStart runs a fixed
 * chain of checks: runtime permissions, then the settings load error, then storage, then network
 * and SIM operator. Only when all of them pass does it bind the service and possibly open the
 * calendar once. If a check fails, a dialog is shown instead, and for the permission, load-error
 * and storage failures stopPending is set. The service is unbound on stop, on destroy and on
 * refresh. Dialogs are kept under fixed numeric ids through the base class's item methods. Actions
 * from the service reach the hooks in this class through onActionEnd.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.Timer;
import java.util.logging.Level;

public class AbstractActionBarActivity extends BaseAbstractActionBarActivity implements ConnectionView {

    /**
     * Static, so it is shared by every instance and subclass. Once one launch succeeds,
     * showCalendar skips the launch for the rest of the process.
     */
    public static boolean calendarLaunched = false;
    /**
     * Service binder; it is null while not bound. unbindConnectionService clears it, and
     * getService returns it as it stands.
     */
    ConnectionService.ServiceBinder serviceBinder;
    /**
     * Non-null from bindConnectionService until unbindConnectionService runs. The unbind method
     * checks it first, so a second unbind (for example onDestroy after onStop) does nothing.
     */
    ServiceConnection serviceConnection = null;
    /**
     * Reset at the top of each onStart. It is set when onStart returns after showing the
     * permission, load-error or missing-storage dialog.
     */
    public boolean stopPending = false;

    // opens the system calendar once so that it refreshes its data
    private void showCalendar() {
        // Returns early if the calendar was already opened in this process, the platform does not
        // need the refresh, or the calendar provider already has calendars.
        if (calendarLaunched ||
                !AppSettings.platformConfig.isCalendarRefreshRequired() ||
                AppSettings.calendarHelper.isCalendarsPresent()) {
            return;
        }
        try {
            // With runtime permissions, the refresh is skipped while the calendar group is not
            // granted. calendarLaunched stays false in that case, so a later start tries again.
            if (AppSettings.platformConfig.isPermissionModelEnabled()) {
                PermissionManager permissionManager = PermissionProvider.getInstance(this).createPermissionManager();
                if (!permissionManager.isGroupGranted(PermissionEntry.CALENDAR_GROUP)) {
                    return;
                }
            }
            final Timer timer = new Timer();
            // The checker is scheduled before the launch. It first runs after 150 ms and then
            // every 100 ms.
            timer.schedule(new CalendarForegroundChecker(this), 150, 100);
            Intent intent = new Intent();
            // Explicit component name. If no such activity exists, startActivity throws, the catch
            // below logs it, and calendarLaunched stays false.
            intent.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
            startActivity(intent);
            // Set only after startActivity returned without throwing.
            calendarLaunched = true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to refresh calendar.", e);
        }
    }

    /**
     * Returns true if the default permissions are granted or no runtime permissions are used.
     * <p>
     * Otherwise shows the blocked permissions dialog and returns false.
     */
    public boolean checkPermissions() {
        if (!AppSettings.platformConfig.isPermissionModelEnabled()) return true;
        PermissionManager permissionManager = PermissionProvider.getInstance(this).createPermissionManager();
        try {
            // Denial is reported by PermissionDeniedException, not by a return value.
            permissionManager.checkDefaultPermissions();
            return true;
        } catch (PermissionDeniedException e) {
            // Uses the same id 63 as createDialogInfo, but this builder puts the denied group
            // labels into the message and gives a single Exit button with its own listeners.
            CustomDialog.Builder backupDialogBuilder = new CustomDialog.Builder(63);
            backupDialogBuilder.setType(CustomDialog.DialogType.INFO);
            backupDialogBuilder.setMessage(String.format(getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED),
                    permissionManager.getGroupLabels(e.getDeniedGroups())));
            backupDialogBuilder.setGravity((AppSettings.defaultProps.isRightToLeftLanguage(this) ? Gravity.RIGHT : Gravity.LEFT));
            backupDialogBuilder.setButtonClickListener(new ActionDialogPositiveListener(this));
            backupDialogBuilder.setCancelListener(new AbstractCancelAndLogoutListener(this));
            backupDialogBuilder.setPositiveResId(R.string.Exit);
            setItem(backupDialogBuilder, 63);
            return false;
        }
    }

    /**
     * Replaces any dialog already held under id 5 with a new one. A null message or listener, or a
     * button id of 0 or less, is simply not set on the builder. For example, passing 0 as
     * neutralButtonId leaves out the neutral button text.
     */
    @Override
    public void showOptionsDialog(CharSequence message,
                                  DialogInterface.OnCancelListener onCancelListener,
                                  DialogInterface.OnClickListener clickListener,
                                  int positiveButtonId,
                                  int neutralButtonId,
                                  int negativeButtonId) {
        removeItem(5);
        VayoDialogFragment.VayoDialogBuilder backupDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
        if (message != null)
            backupDialogBuilder.setMessage(message);
        if (onCancelListener != null)
            backupDialogBuilder.setCancelListener(onCancelListener);
        if (clickListener != null)
            backupDialogBuilder.setClickListener(clickListener);
        if (positiveButtonId > 0)
            backupDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_POSITIVE, positiveButtonId);
        if (neutralButtonId > 0)
            backupDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_NEUTRAL, neutralButtonId);
        if (negativeButtonId > 0)
            backupDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_NEGATIVE, negativeButtonId);
        addItem(5, backupDialogBuilder);
    }

    /**
     * Builds a dialog for a fixed id. Ids 1, 2, 4, 5 and 6 start from the base buildDialog with a
     * dialog type. Ids 3 and 7 are indeterminate progress dialogs that cannot be cancelled. Ids 63
     * and 64 are the permission-blocked dialogs, and 61 reports missing external storage. Any
     * other id gets a bare builder carrying only that id.
     */
    @Override
    public CustomDialog.Builder createDialogInfo(int dialogId) {
        CustomDialog.Builder backupDialogBuilder;
        switch (dialogId) {
            case 1 :
                backupDialogBuilder = buildDialog(dialogId, CustomDialog.DialogType.CRITICAL);
                backupDialogBuilder.setCancelable2(false);
                break;
            case 2 :
                backupDialogBuilder = buildDialog(dialogId, CustomDialog.DialogType.CONFIRM);
                backupDialogBuilder.setCancelable2(false);
                break;
            case 3 :
                backupDialogBuilder = new CustomDialog.Builder(3);
                backupDialogBuilder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
                backupDialogBuilder.setCancelable2(false);
                backupDialogBuilder.setMessage(getText(R.string.Please_wait));
                break;
            case 4 :
                backupDialogBuilder = buildDialog(dialogId, CustomDialog.DialogType.CRITICAL);
                backupDialogBuilder.setMessage(getText(R.string.Procedure_failure));
                // No cancelable setting here, so this case keeps the builder's default.
                break;
            case 5 :
                backupDialogBuilder = buildDialog(dialogId, CustomDialog.DialogType.CONFIRM_CRITICAL);
                backupDialogBuilder.setCancelable2(false);
                break;
            case 6 :
                backupDialogBuilder = buildDialog(dialogId, CustomDialog.DialogType.INFO);
                backupDialogBuilder.setCancelable2(true);
                break;
            case 7 :
                backupDialogBuilder = new CustomDialog.Builder(7);
                backupDialogBuilder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
                backupDialogBuilder.setMessage(getText(R.string.Canceling));
                backupDialogBuilder.setCancelable2(false);
                break;
            case 8 :
                backupDialogBuilder = new CustomDialog.Builder(8);
                backupDialogBuilder.setType(CustomDialog.DialogType.CRITICAL);
                backupDialogBuilder.setButtonClickListener(new ActionFinishClickListener(this));
                backupDialogBuilder.setCancelListener(new ActionFinishCancelListener(this));
                backupDialogBuilder.setMessage(getText(R.string.Procedure_failure));
                break;
            case 63 :
                backupDialogBuilder = new CustomDialog.Builder(63);
                backupDialogBuilder.setType(CustomDialog.DialogType.INFO);
                // When rebuilt by id, the denied groups are not known, so the placeholder in the
                // message is filled with an empty string.
                backupDialogBuilder.setMessage(String.format(getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED), ""));
                backupDialogBuilder.setGravity((AppSettings.defaultProps.isRightToLeftLanguage(this) ? Gravity.RIGHT : Gravity.LEFT));
                backupDialogBuilder.setButtonClickListener(new AbstractConfirmListener(this));
                backupDialogBuilder.setCancelListener(new AbstractFinishCancelListener(this));
                backupDialogBuilder.setPositiveText(getString(R.string.change_permissions));
                backupDialogBuilder.setNegativeText(getString(R.string.continue_without_permissions));
                backupDialogBuilder.setButtonStyle(CustomDialog.ButtonStyle.VERTICAL_STYLE);
                break;
            case 64 :
                backupDialogBuilder = new CustomDialog.Builder(64);
                backupDialogBuilder.setType(CustomDialog.DialogType.INFO);
                backupDialogBuilder.setMessage(String.format(getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED_AUTO), ""));
                backupDialogBuilder.setGravity((AppSettings.defaultProps.isRightToLeftLanguage(this) ? Gravity.RIGHT : Gravity.LEFT));
                backupDialogBuilder.setButtonClickListener(new AbstractExitConfirmListener(this));
                backupDialogBuilder.setCancelListener(new AbstractCancelListener(this));
                backupDialogBuilder.setPositiveText(getString(R.string.change_permissions));
                backupDialogBuilder.setNegativeText(getString(R.string.continue_without_permissions));
                backupDialogBuilder.setButtonStyle(CustomDialog.ButtonStyle.VERTICAL_STYLE);
                break;
            case 61:
                backupDialogBuilder = new CustomDialog.Builder(61);
                backupDialogBuilder.setType(CustomDialog.DialogType.CRITICAL);
                backupDialogBuilder.setButtonClickListener(new MainDismissListener2(this));
                backupDialogBuilder.setCancelListener(new ActionCancelListener(this));
                backupDialogBuilder.setCancelable2(false);
                backupDialogBuilder.setMessage(getText(R.string.msg_app_not_supported_without_extsd));
                break;
            default :
                backupDialogBuilder = new CustomDialog.Builder(dialogId);
        }
        return backupDialogBuilder;
    }

    /**
     * Aborts the login and clears the listener before unbinding, then stops ConnectionService
     * itself. Any failure is logged.
     */
    @Override
    public void refresh() {
        try {
            if (serviceBinder != null) {
                serviceBinder.abortLogin();
                serviceBinder.clearListener();
            }
            unbindConnectionService();
            Context context = this;
            Intent intent = new Intent(context, com.galravo.backup.ReceiversServices.ConnectionService.class);
            context.stopService(intent);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "killMe stopping services failed.", e);
        }
        // Outside the try, so the activity finishes even when stopping the service failed.
        finish();
    }

    @Override
    public void dismissDialog(DialogInterface dialogInterface) {
        dismissDialog2(dialogInterface);
    }

    @Override
    public void hideProgress() {
    }

    /**
     * Called when the bound service is already logged in or syncing. LoginActivity moves on to
     * the main screen here.
     */
    public void onServiceBound() {
    }

    @Override
    public ConnectionService.ServiceBinder getService() {
        return serviceBinder;
    }

    /**
     * Hands the id to the base isSelected. The ids line up with createDialogInfo cases; for
     * example, onStart calls this with 61 for missing storage.
     */
    @Override
    public void displayDialog(int i) {
        isSelected(i);
    }

    /**
     * When a click listener is given, it is also wrapped as the cancel listener. With null, no
     * cancel listener is set. The dialog is added under id 6 without first removing an earlier
     * one.
     */
    @Override
    public void showMessage(CharSequence message, DialogInterface.OnClickListener clickListener) {
        VayoDialogFragment.VayoDialogBuilder backupDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
        backupDialogBuilder.setClickListener(clickListener);
        if (clickListener != null) {
            backupDialogBuilder.setCancelListener(new CancelListenerWrapper(this, clickListener));
        } else {
            backupDialogBuilder.setCancelListener(null);
        }
        backupDialogBuilder.setMessage(message);
        addItem(6, backupDialogBuilder);
    }

    @Override
    public void setTitleResource(int i) {
        select(i);
    }

    /**
     * A null builder throws. If the builder's icon resource id is below 1, it goes to setItem with
     * id 0. Otherwise it is wrapped in a VayoDialogBuilder and added under that icon resource id.
     * For example, an icon id of 0 leads to setItem(builder, 0).
     */
    @Override
    public void showDialog(CustomDialog.Builder builder) {
        if (builder == null) {
            throw new RuntimeException("BackupDialogBuilder must not be null");
        }
        AppLog.logMessage(Level.INFO, "showing dialog from builder [" + builder.getType() + "]");
        if (builder.getIconResId() < 1) {
            setItem(builder, 0);
        } else {
            int iconResIdValue = builder.getIconResId();
            VayoDialogFragment.VayoDialogBuilder backupDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
            backupDialogBuilder.setDialogBuilder(builder);
            addItem(iconResIdValue, backupDialogBuilder);
        }
    }

    /**
     * Works like showOptionsDialog, but replaces the dialog held under id 2.
     */
    @Override
    public void showChoiceDialog(CharSequence message, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener clickListener,
                                 int positiveButtonId, int neutralButtonId, int negativeButtonId) {
        removeItem(2);
        VayoDialogFragment.VayoDialogBuilder choiceDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
        if (message != null)
            choiceDialogBuilder.setMessage(message);
        if (cancelListener != null)
            choiceDialogBuilder.setCancelListener(cancelListener);
        if (clickListener != null)
            choiceDialogBuilder.setClickListener(clickListener);
        if (positiveButtonId > 0)
            choiceDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_POSITIVE, positiveButtonId);
        if (neutralButtonId > 0)
            choiceDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_NEUTRAL, neutralButtonId);
        if (negativeButtonId > 0)
            choiceDialogBuilder.setButtonTextResource(DialogInterface.BUTTON_NEGATIVE, negativeButtonId);
        addItem(2, choiceDialogBuilder);
    }

    /**
     * Replaces the dialog under id 1. It takes only a message and listeners, with no button texts.
     */
    @Override
    public void showDialog(CharSequence message, DialogInterface.OnCancelListener cancelListener,
                           DialogInterface.OnClickListener clickListener) {
        removeItem(1);
        VayoDialogFragment.VayoDialogBuilder customDialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
        if (message != null)
            customDialogBuilder.setMessage(message);
        if (cancelListener != null)
            customDialogBuilder.setCancelListener(cancelListener);
        if (clickListener != null)
            customDialogBuilder.setClickListener(clickListener);
        addItem(1, customDialogBuilder);
    }

    /**
     * Empty here, so the OTP codes that onActionEnd passes in have no effect in this class.
     */
    @Override
    public void setIconResource(int i) {
    }

    /**
     * Like setTitleResource, this only forwards the id to the base select.
     */
    @Override
    public void setMessageResource(int i) {
        select(i);
    }

    /**
     * Empty here. onActionEnd passes agreement text and its forced flag into it.
     */
    @Override
    public void setStatusText(String str, boolean z) {
    }

    /**
     * Empty here. onActionEnd passes the three SignIn flags into it.
     */
    public void onFlagsChanged(boolean deleteFlag, boolean autoFlag, boolean silentFlag) {
    }

    @Override
    public com.galravo.backup.Protocol.LoginSession getProtocol() {
        return null;
    }

    /**
     * onStart binds ConnectionService only when this returns true. AppNewFeaturesWelcomeActivity
     * and AutoBackupOfferActivity return false.
     */
    public boolean needsService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When blocked, AppSettings is not initialized and the orientation and locale are not
        // applied.
        if (isBlocked()) return;
        AppSettings.initialize(this);
        applyOrientationAndLocale(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing when onStop has already unbound, because serviceConnection is then null.
        unbindConnectionService();
    }

    @Override
    protected void onStart() {
        // Reset before super.onStart, so the value describes only this start.
        stopPending = false;
        super.onStart();
        updateLocale();
        // a permission dialog is shown, the rest of the start is skipped
        if (!checkPermissions()) {
            stopPending = true;
            return;
        }
        // The calendar is re-checked now that permissions are in place; loadError, set while the
        // settings were read, is checked next.
        AppSettings.disableMeetingIfNoCalendar();
        // A settings load error ends the start with a dismissable dialog; nothing is bound.
        String loadError = AppSettings.loadError;
        if (loadError != null) {
            showDialog(loadError, null, new ActionDialogDismissListener(this));
            stopPending = true;
        } else if (AppSettings.platformConfig.hasInternalStorage() || (AppSettings.platformConfig.hasExternalSd() && AppSettings.platformConfig.isExternalSdAvailable())) {
            ConnectivityManager connectivitymanager = (ConnectivityManager)
                    AppSettings.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivitymanager.getActiveNetworkInfo();
            // The operator check runs only on an active network that is not Wi-Fi and only when
            // the permitted list is non-empty. On mobile data with a SIM operator not in the list,
            // dialog 62 is shown. On Wi-Fi, with no network, or with an empty list, the check
            // passes.
            if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI &&
                    AppSettings.permittedMccMnc.size() > 0 && !AppSettings.permittedMccMnc.contains((((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator()))) {
                select(62);
                CustomDialog.Builder builder = new CustomDialog.Builder(62);
                builder.setTitleResId(R.string.DIALOG_TITLE_WRONG_MCC_MNC);
                builder.setMessageResId(R.string.DIALOG_MESSAGE_WRONG_MCC_MNC);
                builder.setPositiveResId(R.string.Exit);
                builder.setCancelable2(false);
                builder.setButtonClickListener(new ActionDialogNegativeListener(this));
                builder.setCancelListener(new ActionDialogCancelListener(this));
                showDialog(builder);
            } else {
                // The service is bound only in this branch, so a wrong operator or any earlier
                // failure leaves it unbound.
                if (needsService())
                    bindConnectionService();
                showCalendar();
            }
        } else {
            displayDialog(61);
            stopPending = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds on every stop; the next onStart binds again.
        unbindConnectionService();
    }

    void bindConnectionService() {
        final Intent bindIntent = new Intent(this, com.galravo.backup.ReceiversServices.ConnectionService.class);
        serviceConnection = new ActivityServiceConnection(this, bindIntent);
        // BIND_AUTO_CREATE creates the service if it is not running. A new connection object is
        // made on each call.
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    void unbindConnectionService() {
        if (serviceConnection != null) {
            try {
                if (serviceBinder != null)
                    serviceBinder.removeBlockedClass(getClass());
                unbindService(serviceConnection);
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to unbind the service", e);
            } finally {
                serviceConnection = null;
                serviceBinder = null;
            }

        }
    }

    public boolean isRestarting() {
        // Reports the base class's resumed field.
        return this.resumed;
    }

    /**
     * Dispatches an action from the service by its type, casting it to the matching action class.
     * Null is ignored. Any exception, such as a cast that does not match the type, is logged, not
     * thrown. Types without a case are skipped. In this class, only DialogBuilder shows anything,
     * because the other hooks are empty.
     */
    void onActionEnd(ConnectionService.PendingAction pendingAction) {
        if (pendingAction == null)
            return;
        try {
            switch (pendingAction.getActionType()) {
                case Agreement : {
                    final ConnectionService.AgreementAction agreementAction = (ConnectionService.AgreementAction) pendingAction;
                    setStatusText(agreementAction.getText(), agreementAction.isForced());
                    break;
                }
                case SignIn : {
                    ConnectionService.StatusAction statusAction = (ConnectionService.StatusAction) pendingAction;
                    onFlagsChanged(statusAction.isDeleteFlag(), statusAction.isAutoFlag(), statusAction.isSilentFlag());
                    break;
                }
                case OTP : {
                    ConnectionService.OtpAction otpAction = (ConnectionService.OtpAction) pendingAction;
                    setIconResource(otpAction.getOtpCode());
                    break;
                }
                case DialogBuilder : {
                    ConnectionService.DialogAction dialogAction = (ConnectionService.DialogAction)pendingAction;
                    showDialog(dialogAction.getDialogBuilder());
                    break;
                }
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Error doing pending action.", e);
        }
    }
}
