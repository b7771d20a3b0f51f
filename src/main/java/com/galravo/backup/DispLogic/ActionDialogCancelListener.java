package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionDialogCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    ActionDialogCancelListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * The cancelled dialog goes to dismissDialog2, then the current dialog is closed as well.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        activity.dismissDialog2(dialogInterface);
        activity.dismissCurrentDialog();
    }
}
