/*
 * Hides dialog 12 through the activity for every button, since the which argument is never read
 * and no other work is done.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * Hides dialog 12 through the activity.
 */
class MainDialogClickListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;

    MainDialogClickListener(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideDialog(12);
    }
}
