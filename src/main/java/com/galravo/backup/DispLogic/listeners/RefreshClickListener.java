package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final BackupContentBySelectionFragment panel;

    RefreshClickListener(BackupContentBySelectionFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Refreshes whatever the auto backup setting is, unlike ActionClickListener2.
        panel.fillViews();
    }
}
