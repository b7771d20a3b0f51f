/*
 * Routes every button click on a dialog to the owning activity's select method with the code fixed
 * at construction, so which button was pressed makes no difference.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActivityClickListener implements DialogInterface.OnClickListener {

    final BaseAbstractActionBarActivity activity;
    final int code;

    ActivityClickListener(BaseAbstractActionBarActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn) {
        activity.select(code);
    }
}
