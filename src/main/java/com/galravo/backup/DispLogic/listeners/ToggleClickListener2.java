package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ToggleClickListener2 implements View.OnClickListener {

    final SyncPanel panel;

    ToggleClickListener2 (SyncPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Without a login service the click is ignored. Otherwise the service is marked busy.
        if (panel.loginService != null)
            panel.loginService.setBusy(true);
    }
}
