/*
 * Sets the backup screen's backupMode to 1 and then rebuilds its views with fillViews, in that
 * order.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class PageClickListener implements View.OnClickListener {
    final BackupContentBySelectionFragment fragment;

    PageClickListener (BackupContentBySelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.backupMode = 1;
        fragment.fillViews();
    }
}
