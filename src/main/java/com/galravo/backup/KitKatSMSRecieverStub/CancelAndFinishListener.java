/*
 * Cancelling the confirmation dialog reports RESULT_CANCELED to the caller, dismisses the dialog
 * and closes the activity, so no default change is requested.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.app.Activity;
import android.content.DialogInterface;

class CancelAndFinishListener implements DialogInterface.OnCancelListener {
    final PrepareSmsActivity activity;
    
    CancelAndFinishListener(PrepareSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        dialog.dismiss();
        activity.finish();
    }
}
