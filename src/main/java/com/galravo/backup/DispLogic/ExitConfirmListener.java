/*
 * Handles the exit confirmation. After passing 13 to select, it refreshes at once when no sync is
 * running. Otherwise it registers a SyncStopCallback on the sync binder and shows a closing
 * message under id 3, so the refresh comes when the sync finishes.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.pelephone.cloud.R;
import com.galravo.backup.ReceiversServices.SyncService;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;

    ExitConfirmListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(13);
        if (SyncService.isSyncRunning()) {
            // wait for the running sync to finish before exiting
            activity.syncBinder.setListener(new SyncStopCallback(this));
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            builder.setMessage(activity.getString(R.string.closing_application));
            activity.addItem(3, builder);

        } else {
            activity.refresh();
        }
    }
}
