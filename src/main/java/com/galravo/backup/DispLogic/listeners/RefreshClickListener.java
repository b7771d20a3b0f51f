package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final SyncPanel panel;

    RefreshClickListener(SyncPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Refreshes whatever the fastSync setting is, unlike ActionClickListener2.
        panel.refresh();
    }
}
