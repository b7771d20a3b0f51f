/*
 * Receives SMS Retriever broadcasts for the login screen. On success it takes a digits-only code
 * from the last bracketed part of the message. The code is stored on the activity as phoneNumber
 * and passed to the activity's phoneNumberListener, if set. After success or timeout it calls
 * startSmsRetriever again so the next message is caught, and other status codes are ignored.
 */
package com.galravo.backup.DispLogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class SmsRetrievedReceiver extends BroadcastReceiver
{
    final LoginActivity activity;
    SmsRetrievedReceiver(LoginActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if(!TextUtils.isEmpty(message)) {
                        AppLog.logMessage(Level.INFO, "SMS - New Message");
                        // Uses the last '[' and the last ']'. For example, 'code [ 4821 ]' gives
                        // '4821' after trimming, while '[12a]', ']x[' or text without brackets
                        // gives no key. '[ ]' yields an empty key, which the isEmpty check below
                        // rejects.
                        int start = message.lastIndexOf('[');
                        int end = message.lastIndexOf(']');
                        String key = null;
                        if(end > start && start != -1) {
                            key = message.substring(start + 1, end).trim();
                            if (!TextUtils.isDigitsOnly(key))
                                key = null;
                        }
                        if(!TextUtils.isEmpty(key)) {
                            activity.phoneNumber = key;
                            if(activity.phoneNumberListener != null)
                                activity.phoneNumberListener.onPhoneNumber(activity.phoneNumber);
                        }
                    } else
                        AppLog.logMessage(Level.INFO, "SMS - received empty message.");

                    // Restart SMS listener
                    activity.startSmsRetriever();
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out (5 minutes)
                    AppLog.logMessage(Level.INFO, "SMS - Waiting for SMS timed out (5 minutes)");
                    activity.startSmsRetriever();
                    break;
            }
        }
    }
}
