/*
 * Forwards a cancel of dialog 1112201615 to the activity's hideDialog, so a cancel ends that
 * dialog just as MainClickListener's button press does.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * Hides dialog 1112201615 through the activity.
 */
class MainCancelListener3 implements DialogInterface.OnCancelListener {
    final MainActionBarActivity activity;

    MainCancelListener3(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.hideDialog(1112201615);
    }
}
