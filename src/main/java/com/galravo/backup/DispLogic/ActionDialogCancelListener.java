package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionDialogCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    ActionDialogCancelListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * The cancelled dialog goes to dismissDialog2, then the connection service is stopped and the activity finished.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        activity.dismissDialog2(dialogInterface);
        activity.refresh();
    }
}
