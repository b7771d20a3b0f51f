/*
 * Applies the SMS auto-backup switch only when the SMS permission group is granted. In that case
 * it saves the setting and notifies the panel's callback. Without the permission it turns the
 * switch back off and asks the callback to show dialog 64 naming the group.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;

class PermissionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BackupContentBySelectionFragment panel;
	final PermissionManager permissions;

	PermissionCheckedListener(BackupContentBySelectionFragment _panel, PermissionManager _permissions) {
		panel = _panel;
		permissions = _permissions;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean granted = true;
		// With no PermissionManager, the group counts as granted and the setting is saved.
		if (permissions != null) {
			granted = permissions.isGroupGranted(PermissionEntry.SMS_GROUP);
		}

		if (granted) {
			AppSettings.defaultProps.setAutoBackupUseSms(isChecked);
			AppSettings.saveProperties();

			final LoginServiceCommunicate callback = panel.callback;
			if (callback != null) {
				callback.isRegistered();
			}
		} else {
			// The switch is reset before any dialog, so it does not stay on without the
			// permission. No dialog is shown when the panel has no callback.
			buttonView.setChecked(false);
			final LoginServiceCommunicate callback = panel.callback;
			if (callback != null) {
				VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
				builder.setMessage(String.format(panel.getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED_AUTO),
						permissions.getGroupLabel(PermissionEntry.SMS_GROUP)));
				callback.showDialog(64, builder);
			}
		}
	}
}
