/*
 * Reads the status flags from the provisioning reply and turns each one into a dialog, an icon or
 * message update, a stopped sync, an abort or a continuation. startAuthentication resets local
 * state and starts the provisioning command. execute then checks provisionCommand.statusFlags in a
 * fixed priority order: version fixes, errors, roaming, updates, number changes, login and pid
 * problems, registration and OTP, and finally the agreement. Each handled case returns, and only
 * an empty flag set reaches onConnected. Confirm-dialog clicks come back through onClick, which
 * reads the same shared flags, while the small listener classes call back through the owner's
 * service.binder.
 */
package com.galravo.backup.Protocol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.CustomDialog.DialogType;
import com.galravo.backup.DispLogic.DialogHolder;
import com.galravo.backup.ReceiversServices.AutoSyncService;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

public class ConnectionDialogHandler extends LoginProtocol {

	/**
	 * Returns the fixed 65536 when isSmallBufferSize is true, otherwise DeviceInfo's current chunk
	 * size. The minimum and maximum getters below follow the same rule.
	 */
	@Override
	public int getNetworkClass() {
		return (isSmallBufferSize() ? 65536 : DeviceInfo.chunkCurrent);
	}
	@Override
	public int getMinChunkSize() {
		return (isSmallBufferSize() ? 65536 : DeviceInfo.chunkMinimum);
	}

	@Override
	public int getMaxChunkSize() {
		return (isSmallBufferSize() ? 65536 : DeviceInfo.chunkMaximum);
	}

	/**
	 * Set while the login screen waits for the SMS code the server asked for; a new authentication
	 * clears it.
	 */
	private boolean waitingForOtp = false;

	public ConnectionDialogHandler(ConnectionService service) {
		super(service);
	}

	/**
	 * Sends the provisioning request; its reply comes back to onSuccess or onError.
	 */
	public void startAuthentication() {
		// Both flags are reset before the request goes out, so nothing from an earlier attempt
		// carries over. execute may set waitingForOtp again when the reply asks for an SMS code.
		waitingForOtp = false;
		aborted = false;
		provisionCommand.start3();
	}

	public boolean isWaitingForOtp() {
		return waitingForOtp;
	}
	@Override
	protected void onConnected() {
		super.onConnected();

		// Calls scheduleFourHourSync only when auto backup is enabled and isSchedulerScheduled
		// returns true for this service; otherwise scheduling is left unchanged.
		if (AppSettings.defaultProps.isAutoBackupEnabled && AutoSyncService.isSchedulerScheduled(service)) {
			AutoSyncService.scheduleFourHourSync(service);
		}

	}
	@Override
	protected void initialize() {
		// A data clear is forced when a stored last version id exists (non-zero) and differs from
		// AppSettings.serverPort. An earlier true is kept because the old value is OR-ed in, so a
		// stored id of 0 never forces a clear by itself.
		AppSettings.forceDataClear = (AppSettings.defaultProps.appLastVersionId != 0 &&
				AppSettings.defaultProps.appLastVersionId != AppSettings.serverPort) || AppSettings.forceDataClear;
		// Sign-in is forced if the agreement is not accepted or a data clear is pending, and like
		// forceDataClear an earlier true stays true.
		AppSettings.alwaysShowSignIn = !AppSettings.defaultProps.agreementAccepted || AppSettings.forceDataClear || AppSettings.alwaysShowSignIn;
		// currentProfile gets a clone of manualProfile rather than the same reference.
		AppSettings.currentProfile = AppSettings.manualProfile.clone();
	}

	@Override
	protected void execute() throws Exception {

		// A version flag with no URL cannot lead anywhere. An unsupported version is then turned
		// into a final error, and an optional update is simply dropped. Only one of the two is
		// examined, and UNSUPPORTED_VERSION wins.
		if ((provisionCommand.statusFlags & ResponseStatus.UNSUPPORTED_VERSION.bitWise) == ResponseStatus.UNSUPPORTED_VERSION.bitWise) {
			if (ResponseStatus.UNSUPPORTED_VERSION.getUrl() == null || ResponseStatus.UNSUPPORTED_VERSION.getUrl().length() <= 0) {
				provisionCommand.statusFlags &= ~ResponseStatus.UNSUPPORTED_VERSION.bitWise;
				provisionCommand.statusFlags |= ResponseStatus.FINAL_ERROR.bitWise;
			}
		} else if ((provisionCommand.statusFlags & ResponseStatus.UPDATE_VERSION.bitWise) == ResponseStatus.UPDATE_VERSION.bitWise) {
			if (ResponseStatus.UPDATE_VERSION.getUrl() == null || ResponseStatus.UPDATE_VERSION.getUrl().length() <= 0) {
				provisionCommand.statusFlags &= ~ResponseStatus.UPDATE_VERSION.bitWise;
			}
		}

		// Error flags are checked before any prompt, so a final error takes precedence over a
		// temporary error, a block, roaming or version dialogs.
		if (showFlag(ResponseStatus.FINAL_ERROR.bitWise, ResponseStatus.FINAL_ERROR, DialogType.CRITICAL))
			return;

		if (showFlag(ResponseStatus.TEMP_ERROR.bitWise, ResponseStatus.TEMP_ERROR, DialogType.CONFIRM_CRITICAL))
			return;

		if (showFlag(ResponseStatus.BLOCKED.bitWise, ResponseStatus.BLOCKED, DialogType.CRITICAL))
			return;

		// The roaming dialog uses the server message, or a default note when it is empty. With
		// roaming permitted it is a confirm dialog with Continue and Exit; otherwise it is
		// critical, and -1 is passed for the button ids.
		if (showDialog(ResponseStatus.IS_ABROAD.bitWise, BackupUtils.isEmpty(ResponseStatus.IS_ABROAD.getMessage()) ? service.getText(R.string.Please_Note) : ResponseStatus.IS_ABROAD.getMessage(),
				AppSettings.permitRoaming ? DialogType.CONFIRM_CRITICAL : DialogType.CRITICAL, AppSettings.permitRoaming ? R.string.Continue : -1, -1,
				AppSettings.permitRoaming ? R.string.Exit : -1))
			return;

		if (showDialog(ResponseStatus.UNSUPPORTED_VERSION.bitWise, BackupUtils.isEmpty(ResponseStatus.UNSUPPORTED_VERSION.getMessage()) ?
						service.getString(R.string.Critical_free_update_is_available) : ResponseStatus.UNSUPPORTED_VERSION.getMessage(),
				DialogType.CONFIRM_CRITICAL, R.string.Update, -1, R.string.Cancel))
			return;

		// The optional update prompt appears only when prompts are not skipped and the service is
		// not silent. Otherwise the flag goes straight to proceed with no dialog.
		if ((provisionCommand.statusFlags & ResponseStatus.UPDATE_VERSION.bitWise) == ResponseStatus.UPDATE_VERSION.bitWise) {
			if(!AppSettings.skipUpdatePrompt && !service.isSilentMode()) {
				if (showDialog(ResponseStatus.UPDATE_VERSION.bitWise, BackupUtils.isEmpty(ResponseStatus.UPDATE_VERSION.getMessage()) ?
								service.getString(R.string.Free_update_is_available) : ResponseStatus.UPDATE_VERSION.getMessage(),
						DialogType.CONFIRM, R.string.Update, -1, R.string.Cancel))
					return;

			} else {
				proceed(ResponseStatus.UPDATE_VERSION.bitWise);
				return;
			}
		}

		// For either kind of number change, properties are reloaded and then saved, with app data
		// reset in between unless this is the first try. The user-defined kind then continues
		// without a dialog.
		if ((provisionCommand.statusFlags & ResponseStatus.CHANGED_MSISDN.bitWise) != 0 ||
				(provisionCommand.statusFlags & ResponseStatus.USER_DEFINED_CHANGED_MSISDN.bitWise) != 0) {

			AppSettings.applyLoadedProperties(service, false);

			if(!AppSettings.defaultProps.firstTry)
				AppSettings.resetApplicationData(true);

			AppSettings.saveProperties();

			if((provisionCommand.statusFlags & ResponseStatus.USER_DEFINED_CHANGED_MSISDN.bitWise) != 0) {
				proceed(ResponseStatus.USER_DEFINED_CHANGED_MSISDN.bitWise);
				return;
			}

			// The dialog cannot be cancelled by the user. Its button and its cancel listener both
			// pass CHANGED_MSISDN to proceed, so the result is the same whichever path fires.
			CustomDialog.Builder builder = new CustomDialog.Builder(10);

			builder.setTitle2((CharSequence) null);
			builder.setPositiveResId(R.string.Continue);
			builder.setCancelable2(false);
			builder.setButtonClickListener(new ChangedMsisdnOkListener(this));
			builder.setCancelListener(new ChangedMsisdnCancelListener(this));

			// A blank or whitespace-only server message falls back to the built-in string.
			if(ResponseStatus.CHANGED_MSISDN.getMessage() != null && ResponseStatus.CHANGED_MSISDN.getMessage().trim().length() > 0)
				builder.setMessage(ResponseStatus.CHANGED_MSISDN.getMessage());
			else
				builder.setMessageResId(R.string.DialogMSISDNChanged);

			// No dialog can be shown in silent mode, so the sync is stopped instead. The branches
			// below follow the same rule.
			if(!service.isSilentMode())
				service.binder.showDialog(builder);
			else
				service.binder.stopSync();

			return;
		}

		if(BackupUtils.hasAllFlags(provisionCommand.statusFlags, ResponseStatus.MISMATCHED_MSISDN.bitWise)) {
			// The bit is cleared here, so onClick and later passes no longer see it. The listeners
			// OR it back in only for the value they pass to setIconResource.
			provisionCommand.statusFlags &= ~ResponseStatus.MISMATCHED_MSISDN.bitWise;

			if(!service.isSilentMode()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(14);

				builder.setTitle2((CharSequence) null);

				if(!TextUtils.isEmpty(ResponseStatus.MISMATCHED_MSISDN.getMessage()))
					builder.setMessage(ResponseStatus.MISMATCHED_MSISDN.getMessage());
				else
					builder.setMessageResId(R.string.mismatched_msisdn_dialog);

				builder.setPositiveResId(R.string.Close);
				builder.setCancelable2(false);
				builder.setButtonClickListener(new MismatchedMsisdnOkListener(this));
				builder.setCancelListener(new MismatchedMsisdnCancelListener(this));

				service.binder.showDialog(builder);
			} else
				service.binder.stopSync();

			return;
		}

		// Invalid credentials wipe both stored keys before anything is shown, so the next attempt
		// cannot reuse them.
		if ((provisionCommand.statusFlags & ResponseStatus.INVALID_LOGIN.bitWise) != 0) {
			provisionCommand.statusFlags &= ~ResponseStatus.INVALID_LOGIN.bitWise;
			AppSettings.defaultProps.uKey = "";
			AppSettings.defaultProps.smsKey = "";

			service.binder.setMessageResource(3);

			if(!service.isSilentMode()) {
				LoginSession session = service.binder.getListenerState();

				// If the binder's session lacks a phone or a code, only the icon state is updated
				// from the remaining flags. When both are present, a Close dialog reports the
				// failed login.
				if(session == null || session.getCode() == null || session.getPhone()  == null)
					service.binder.setIconResource(provisionCommand.statusFlags);
				else {
					CustomDialog.Builder builder = new CustomDialog.Builder(11);

					builder.setTitle2((CharSequence) null);
					builder.setMessageResId(R.string.Invalid_login_details);
					builder.setPositiveResId(R.string.Close);
					builder.setCancelable2(false);
					builder.setButtonClickListener(new InvalidLoginOkListener(this));
					builder.setCancelListener(new InvalidLoginCancelListener(this));

					service.binder.showDialog(builder);
				}
			} else
				service.binder.stopSync();

			return;
		}

		// Handled like an invalid login, with the keys wiped, but no dialog is ever shown: only
		// the icon is updated, or the sync is stopped when silent.
		if ((provisionCommand.statusFlags & ResponseStatus.INVALID_PID.bitWise) != 0) {
			provisionCommand.statusFlags &= ~ResponseStatus.INVALID_PID.bitWise;
			AppSettings.defaultProps.uKey = "";
			AppSettings.defaultProps.smsKey = "";

			service.binder.setMessageResource(3);

			if(!service.isSilentMode())
				service.binder.setIconResource(provisionCommand.statusFlags);
			else
				service.binder.stopSync();

			return;
		}

		if((provisionCommand.statusFlags & ResponseStatus.SHOW_AGREEMENT.bitWise) != 0
				&& (ResponseStatus.SHOW_AGREEMENT.getMessage() == null || ResponseStatus.SHOW_AGREEMENT.getMessage().length() <= 0))
			ResponseStatus.SHOW_AGREEMENT.setMessage("This is a temp agreement!!!!!!!");

		// Unregistered and OTP-request share this branch, and only unregistered clears the keys.
		// For example, UNREGISTRED alone clears both keys and leaves waitingForOtp false, while
		// USER_DEFINED_OTP_SMS alone keeps the keys and sets waitingForOtp true.
		if(BackupUtils.hasAnyFlag(provisionCommand.statusFlags, ResponseStatus.UNREGISTRED.bitWise | ResponseStatus.USER_DEFINED_OTP_SMS.bitWise)) {

			if(BackupUtils.hasAnyFlag(provisionCommand.statusFlags, ResponseStatus.UNREGISTRED.bitWise)) {
				AppSettings.defaultProps.uKey = "";
				AppSettings.defaultProps.smsKey = "";
			}

			if (service.isSilentMode())
				service.binder.stopSync();
			else {
				waitingForOtp = BackupUtils.hasAnyFlag(provisionCommand.statusFlags, ResponseStatus.USER_DEFINED_OTP_SMS.bitWise);
				// The OTP bit is removed before the flags go to setIconResource, so the icon is
				// chosen from what remains.
				provisionCommand.statusFlags &= ~(ResponseStatus.USER_DEFINED_OTP_SMS.bitWise);
				service.binder.setIconResource(provisionCommand.statusFlags);
			}

			return;
		} else if ((provisionCommand.statusFlags & ResponseStatus.UPDATE_PID.bitWise) != 0) {
			// A pid update clears its bit and aborts this attempt instead of continuing.
			provisionCommand.statusFlags &= ~ResponseStatus.UPDATE_PID.bitWise;

			abort();

			return;
		} else if (showFlag(ResponseStatus.SHOW_AGREEMENT.bitWise, ResponseStatus.SHOW_AGREEMENT, DialogType.AGREEMENT))
			return;

		// Replacing the whole set with FINAL_ERROR and running execute again sends any
		// unrecognised flag down the critical-error path at the top of this method.
		if (provisionCommand.statusFlags != 0) {
			// Flags left that none of the handlers above resolved.
			provisionCommand.statusFlags = ResponseStatus.FINAL_ERROR.bitWise;
			execute();
		} else {
			onConnected(); // All status flags resolved.
		}

	}

	/**
	 * Returns true only when the carrier is DeviceInfo.Carrier.PELE, there is no stored uKey or
	 * isOTPToStayConnected is off, and the active network is Wi-Fi. In that case the attempt is
	 * also marked aborted and the icon is reset to 0, or the sync is stopped in silent mode. With
	 * no active network it returns false.
	 */
	public boolean skipForPeleWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppSettings.appContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (DeviceInfo.carrier == DeviceInfo.Carrier.PELE && (
				AppSettings.defaultProps.uKey == null || "".equals(AppSettings.defaultProps.uKey)
						|| !AppSettings.defaultProps.isOTPToStayConnected
		)) {
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				aborted = true;

				if (!service.isSilentMode()) {
					service.binder.setIconResource(0);
				} else {
					service.binder.stopSync();
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	@Override
	public void onClick(DialogInterface di, int id) {

		// After the base handling, work goes on only for the secondary or tertiary dialog, or for
		// a CONFIRM or CONFIRM_CRITICAL dialog. Any other click ends here.
		super.onClick(di, id);

		DialogType type = null;

		if(di != null && di instanceof CustomDialog)
			type = ((CustomDialog) di).getType();

		if(di != DialogHolder.secondaryDialog && di != DialogHolder.tertiaryDialog && (type == null ||
				(type != DialogType.CONFIRM && type != DialogType.CONFIRM_CRITICAL))) {
			return;
		}

		Intent intent;

		// The action depends on which flag is still set, checked in this order: roaming, temporary
		// error, unsupported version, update.
		if ((provisionCommand.statusFlags & ResponseStatus.IS_ABROAD.bitWise) != 0) {
			service.binder.setMessageResource(2);
			service.binder.setMessageResource(5);

			// Continue proceeds past the roaming check. Exit opens the roaming URL when one exists
			// and stops the sync either way.
			if (id == DialogInterface.BUTTON_POSITIVE)
				proceed(ResponseStatus.IS_ABROAD.bitWise);
			else {
				if (ResponseStatus.IS_ABROAD.getUrl() != null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResponseStatus.IS_ABROAD.getUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				}
				service.binder.stopSync();
			}

		} else if ((provisionCommand.statusFlags & ResponseStatus.TEMP_ERROR.bitWise) != 0) {
			// Positive sends dialog result 3 to the binder and aborts; negative stops the sync.
			if (id == DialogInterface.BUTTON_POSITIVE) {
				service.binder.sendDialogResult(3);

				abort();
			} else
				service.binder.stopSync();
		} else if ((provisionCommand.statusFlags & ResponseStatus.UNSUPPORTED_VERSION.bitWise) != 0) {
			service.binder.setMessageResource(2);
			service.binder.setMessageResource(5);
			if (id == DialogInterface.BUTTON_POSITIVE) {
				// Without a URL, FINAL_ERROR is added to the flags before proceed is called. With
				// a URL, the link is opened and the sync stops.
				if (ResponseStatus.UNSUPPORTED_VERSION.getUrl() == null) {
					provisionCommand.statusFlags |= ResponseStatus.FINAL_ERROR.bitWise;
					proceed(ResponseStatus.UNSUPPORTED_VERSION.bitWise);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResponseStatus.UNSUPPORTED_VERSION.getUrl()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
					service.binder.stopSync();
				}
			} else
				service.binder.stopSync();
		} else if ((provisionCommand.statusFlags & ResponseStatus.UPDATE_VERSION.bitWise) != 0) {
			service.binder.setMessageResource(2);
			service.binder.setMessageResource(5);
			// Only a positive click with a URL opens the link and stops the sync. A negative
			// click, or a missing URL, proceeds past the optional update.
			if (ResponseStatus.UPDATE_VERSION.getUrl() != null && id == DialogInterface.BUTTON_POSITIVE) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResponseStatus.UPDATE_VERSION.getUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
				service.binder.stopSync();
			} else
				proceed(ResponseStatus.UPDATE_VERSION.bitWise);
		} else
			service.binder.stopSync();
	}

}
