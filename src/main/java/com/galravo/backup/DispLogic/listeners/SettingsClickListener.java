/*
 * On click, when auto backup is disabled in the default properties, calls setRegistered(false) on
 * the panel's callback. When auto backup is enabled or there is no callback, the click does
 * nothing.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;

class SettingsClickListener implements View.OnClickListener {
	final BackupContentBySelectionFragment panel;

	SettingsClickListener(BackupContentBySelectionFragment _panel) {
		panel = _panel;
	}

	@Override
	public void onClick(View v) {
		if (!AppSettings.defaultProps.isAutoBackupEnabled) {
			final LoginServiceCommunicate callback = panel.callback;
			if (callback != null)
				callback.setRegistered(false);
		}
	}
}
