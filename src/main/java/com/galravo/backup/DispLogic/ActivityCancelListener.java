/*
 * Routes a dialog cancel back to the owning activity by calling its select method with the code
 * fixed when this listener was built.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnCancelListener {

    final BaseAbstractActionBarActivity activity;
    final int code;

    ActivityCancelListener(BaseAbstractActionBarActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(code);
    }
}
