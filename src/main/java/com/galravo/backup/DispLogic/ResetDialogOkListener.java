/*
 * Click listener that, on any button, passes 64 to select, clears dialogBlocked and starts auto
 * backup with the flag given at construction. The positive button then also opens app settings.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.content.DialogInterface;

import com.galravo.backup.utils.BackupUtils;

class ResetDialogOkListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;
    final boolean flag;

    ResetDialogOkListener(MainActionBarActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(64);
        activity.dialogBlocked = false;
        activity.startAutoBackup(flag);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            BackupUtils.openAppSettings((Context) activity);
        }
    }
}
