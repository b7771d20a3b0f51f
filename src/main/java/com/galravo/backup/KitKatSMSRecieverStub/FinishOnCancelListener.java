/*
 * Cancelling the SMS app chooser ends the flow: the activity returns RESULT_CANCELED and finishes
 * without requesting any default change.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final PrepareSmsActivity activity;
    
    FinishOnCancelListener(PrepareSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
