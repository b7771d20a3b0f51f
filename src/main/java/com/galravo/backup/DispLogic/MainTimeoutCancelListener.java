/*
 * Cancel listener that only passes 130112 to the main activity's select.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MainTimeoutCancelListener implements DialogInterface.OnCancelListener {
    final MainActionBarActivity activity;

    MainTimeoutCancelListener(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(130112);
    }
}
