package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionDialogNegativeListener implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    ActionDialogNegativeListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports 62 through select, then stops the connection service and finishes the activity; the positive listener sends 63.
     */
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.select(62);
        activity.refresh();
    }
}
