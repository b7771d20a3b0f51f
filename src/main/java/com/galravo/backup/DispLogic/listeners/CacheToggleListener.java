/*
 * Applies the checkbox state to both the manual and the automatic cellular backup settings and
 * saves them. Turning cellular on also calls canRetry on the fragment's callback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.devices.AppSettings;

/**
 * Listener for cache toggle
 */
class CacheToggleListener implements CompoundButton.OnCheckedChangeListener {

    final BackupContentBySelectionFragment fragment;

    CacheToggleListener(BackupContentBySelectionFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
		// Changes only when the state differs, so a repeat event does not save again.
		if (AppSettings.defaultProps.isManualBackupOverCellular() != isOn) {
			AppSettings.defaultProps.setManualBackupOverCellular(isOn);
			AppSettings.defaultProps.setAutoBackupOverCellular(isOn);
			AppSettings.saveProperties();
			if (AppSettings.defaultProps.isManualBackupOverCellular()) {
                fragment.callback.canRetry();
			}
		}
	}
}
