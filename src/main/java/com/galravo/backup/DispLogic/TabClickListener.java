/*
 * Click listener bound to one tab index that switches the activity's tab host to that tab and
 * moves focus forward from the new tab view.
 */
package com.galravo.backup.DispLogic;

import android.os.SystemClock;
import android.view.View;

class TabClickListener implements View.OnClickListener {
    final MainActionBarActivity activity;
    final int tabIndex;

    TabClickListener(MainActionBarActivity activity, int tabIndex) {
        this.activity = activity;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        // ignore clicks on the current tab and clicks repeated within 100 ms
        if (tabIndex != activity.tabHost.getCurrentTab() && SystemClock.elapsedRealtime() - activity.lastTabTime >= 100) {
            // lastTabTime is shared by all tabs and set before switching, so a click on any other
            // tab 50 ms later is ignored.
            activity.lastTabTime = SystemClock.elapsedRealtime();
            activity.tabHost.setCurrentTab(tabIndex);
            activity.tabHost.getCurrentTabView().requestFocus(View.FOCUS_FORWARD);
        }
    }
}
