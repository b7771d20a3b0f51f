/*
 * Called when starting the SMS retrieval task fails. It only logs the failure at INFO level and
 * does nothing with the login activity it holds.
 */
package com.galravo.backup.DispLogic;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class LoginSmsFailureListener implements OnFailureListener
{
    final LoginActivity activity;
    LoginSmsFailureListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        AppLog.logMessage(Level.INFO, "SMS - SmsRetrievalResult start failed.");
    }
}
