/*
 * Logs an info message when the SMS retrieval task reports success; its Void result carries no
 * data, so only the fact of success is recorded.
 */
package com.galravo.backup.DispLogic;

import com.google.android.gms.tasks.OnSuccessListener;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class SmsRetrievalSuccessListener implements OnSuccessListener<Void> {

    final LoginActivity activity;

    SmsRetrievalSuccessListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void p0) {
        AppLog.logMessage(Level.INFO, "SMS - SmsRetrievalResult status: Success");
    }
}
