package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.devices.AppSettings;

class ActionClickListener2 implements View.OnClickListener {

    final SyncPanel panel;

    ActionClickListener2(SyncPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // With fastSync on, the panel refreshes. Otherwise the login service, if present, is
        // marked registered.
        if (AppSettings.defaultProps.fastSync)
            panel.refresh();
        else
            if (panel.loginService != null)
                panel.loginService.setRegistered(true);
    }
}
