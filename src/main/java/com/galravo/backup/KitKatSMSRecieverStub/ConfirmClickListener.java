/*
 * Handles the confirmation dialog's buttons. The dialog is dismissed first; the positive button
 * then requests the default SMS change, while any other button reports cancellation and closes the
 * activity.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.app.Activity;
import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    
    final PrepareSmsActivity activity;
    
    ConfirmClickListener(PrepareSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.requestDefaultSms();        
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
