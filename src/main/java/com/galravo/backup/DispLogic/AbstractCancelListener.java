/*
 * Cancel listener for a dialog that only passes 64 to the activity's select method; nothing is
 * refreshed afterwards.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class AbstractCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    AbstractCancelListener(AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(64);
    }
}
