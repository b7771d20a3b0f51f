package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;

class BackupToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment fragment;

    BackupToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // One switch drives both autoSync and wifiOnly to the same value.
        AppSettings.defaultProps.setAutoSync(arg1);
        AppSettings.defaultProps.setWifiOnly(arg1);

        AppSettings.saveProperties();

        // The registration check runs only when auto sync is on and no sync is in progress.
        if (AppSettings.defaultProps.isAutoSync() && !fragment.loginService.isSyncing() && !SyncService.isSyncRunning())
            fragment.loginService.isRegistered();
    }
}
