/*
 * Stores the switch state as the audio option for auto backup and saves the settings. It then
 * calls the callback's isRegistered when a callback is set.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.devices.AppSettings;

class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    final BackupContentBySelectionFragment fragment;

    SettingToggleListener (BackupContentBySelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        AppSettings.defaultProps.isAutoBackupUseAudio = arg1;
        AppSettings.saveProperties();

        if (fragment.callback != null) {
            fragment.callback.isRegistered();
        }
    }
}
