/*
 * Applies one switch to both the automatic and the manual cellular backup settings and saves them.
 * Then it calls the callback's isRegistered, but only when cellular auto backup is on, the
 * callback reports a connection and no sync is running.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;

class BackupToggleListener implements CompoundButton.OnCheckedChangeListener {

    final BackupContentBySelectionFragment fragment;

    BackupToggleListener(BackupContentBySelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        AppSettings.defaultProps.setAutoBackupOverCellular(arg1);
        AppSettings.defaultProps.setManualBackupOverCellular(arg1);

        // Settings are saved before the check below, so the stored values match the switch even
        // when no call follows.
        AppSettings.saveProperties();

        if (AppSettings.defaultProps.isAutoBackupOverCellular() && fragment.callback.isConnected() && !SyncService.isSyncRunning())
            fragment.callback.isRegistered();
    }
}
