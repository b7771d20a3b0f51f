/*
 * Cancel listener that hands the cancelled dialog itself to the main activity's dismissDialog2.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MainCancelListener4 implements DialogInterface.OnCancelListener {
    final MainActionBarActivity activity;

    MainCancelListener4(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.dismissDialog2(dialog);
    }
}
