/*
 * Cancel listener for a dialog that passes 63 to the activity's select and does nothing else.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class AbstractFinishCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    AbstractFinishCancelListener(AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(63);
    }
}
