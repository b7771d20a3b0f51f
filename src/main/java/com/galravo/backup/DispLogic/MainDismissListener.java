/*
 * Cancel handler that hides the main activity's dialog 12 whenever the dialog it is set on is
 * cancelled.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnCancelListener {
    final MainActionBarActivity activity;
    MainDismissListener(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideDialog(12);
    }
}
