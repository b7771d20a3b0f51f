package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.devices.AppSettings;

class ActionClickListener2 implements View.OnClickListener {

    final BackupContentBySelectionFragment panel;

    ActionClickListener2(BackupContentBySelectionFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // With auto backup on, the panel refreshes. Otherwise the login service, if present, is
        // marked registered.
        if (AppSettings.defaultProps.isAutoBackupEnabled)
            panel.fillViews();
        else
            if (panel.callback != null)
                panel.callback.setRegistered(true);
    }
}
