/*
 * Cancel listener for a dialog that passes 63 to the owning activity's select and then calls
 * refresh on the same activity.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class AbstractCancelAndLogoutListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    AbstractCancelAndLogoutListener(AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(63);
        activity.refresh();
    }
}
