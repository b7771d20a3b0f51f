/*
 * Cancel handler that hides the main activity's dialog 130113 whenever the dialog it is set on is
 * cancelled.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MainCancelListener2 implements DialogInterface.OnCancelListener {
    final MainActionBarActivity activity;
    MainCancelListener2(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideDialog(130113);
    }
}
