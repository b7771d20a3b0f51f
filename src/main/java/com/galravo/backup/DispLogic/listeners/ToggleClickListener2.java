/*
 * Any click calls setBusy(true) on the callback; nothing happens when the fragment has no
 * callback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ToggleClickListener2 implements View.OnClickListener {

    final BackupContentBySelectionFragment panel;

    ToggleClickListener2 (BackupContentBySelectionFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.callback != null)
            panel.callback.setBusy(true);
    }
}
