/*
 * Records the newly selected tab tag unless the activity is blocked. While the activity is
 * restarting, it also opens the auto-backup tutorial if needed.
 */
package com.galravo.backup.DispLogic;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final MainActionBarActivity activity;

    TabChangeListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (activity.isBlocked()) return;
        activity.currentTabTag = tabId;
        if (activity.isRestarting())
            activity.openAutoBackupTutorialIfNeeded();
    }
}
