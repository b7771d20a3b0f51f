/*
 * Click listener for a dialog: every button passes 64 to the activity's select, and the positive
 * button also opens app settings, using the activity as the Context.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.DialogInterface;

import com.galravo.backup.utils.BackupUtils;

class AbstractExitConfirmListener implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    AbstractExitConfirmListener(AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(64);
        if (which == DialogInterface.BUTTON_POSITIVE)
            BackupUtils.openAppSettings((Context) activity);
    }
}
