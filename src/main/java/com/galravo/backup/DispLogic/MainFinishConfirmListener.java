/*
 * Click listener for a finish prompt: every button passes 130111 to select, and only the positive
 * button acts further.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.ReceiversServices.SyncService;

class MainFinishConfirmListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;

    MainFinishConfirmListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(130111);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // With no sync running the activity is refreshed; with a sync running, finish is
            // called instead.
            if (!SyncService.isSyncRunning())
                activity.refresh();
            else
                activity.finish();
        }
    }
}
