package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionDialogDismissListener implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    ActionDialogDismissListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Stops the connection service and finishes the activity without reporting anything through select.
     */
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.refresh();
    }
}
