package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionDialogPositiveListener implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    ActionDialogPositiveListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports 63 through select, then stops the connection service and finishes the activity; the negative listener sends 62.
     */
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.select(63);
        activity.refresh();
    }
}
