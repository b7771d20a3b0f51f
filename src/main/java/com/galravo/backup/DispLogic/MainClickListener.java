/*
 * Hides dialog 1112201615 through the activity on any button press, whatever which holds;
 * MainCancelListener3 hides the same dialog on cancel.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * Hides dialog 1112201615 through the activity.
 */
class MainClickListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;

    MainClickListener(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideDialog(1112201615);
    }
}
