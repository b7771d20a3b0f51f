package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    ActionCancelListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancel reports 61, then stops the connection service and finishes the activity; the dialog itself is not passed on.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        activity.select(61);
        activity.refresh();
    }
}
