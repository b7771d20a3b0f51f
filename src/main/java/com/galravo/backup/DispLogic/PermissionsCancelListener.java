/*
 * When the permissions dialog is canceled, passes the fixed code 63 to select and then finishes
 * the activity through finishWithSettings with false.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class PermissionsCancelListener implements DialogInterface.OnCancelListener {

    final PermissionsRequestActivity activity;

    PermissionsCancelListener(PermissionsRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(63);
        activity.finishWithSettings(false);
    }
}
