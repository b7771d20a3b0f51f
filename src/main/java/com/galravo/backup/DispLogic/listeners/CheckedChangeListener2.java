/*
 * Stores the video switch state as isAutoBackupUseVideo in the shared default properties and saves
 * them at once. Then it calls isRegistered on the panel's callback; a null callback only skips
 * that call.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;

class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
	final BackupContentBySelectionFragment panel;

	CheckedChangeListener2(BackupContentBySelectionFragment _panel) {
		panel = _panel;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppSettings.defaultProps.isAutoBackupUseVideo = isChecked;
		AppSettings.saveProperties();

		final LoginServiceCommunicate callback = panel.callback;
		if (callback != null) {
			callback.isRegistered();
		}
	}
}
