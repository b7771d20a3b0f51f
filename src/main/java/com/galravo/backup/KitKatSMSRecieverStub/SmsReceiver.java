/*
 * Takes delivered SMS broadcasts, which reach only the default SMS app, and writes them to the
 * inbox provider. It first refreshes the default-app notification, then joins the bodies of all
 * message parts into one text. It inserts a single inbox row built from the first part's header
 * fields. Every broadcast it gets is aborted at the end.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    
    @Override
    @TargetApi(19)
    public void onReceive(Context context, Intent intent) {
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            PrepareSmsActivity.checkDefaultSmsNotification(context);
           
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // At most one row: one message or three parts both yield 1 row, and an empty array
            // yields 0.
            ContentValues[] values = new ContentValues[Math.min(messages.length, 1)];
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < messages.length; ++i) {
                body.append(messages[i].getMessageBody());
            }
            for (int i = 0; i < values.length; ++i) {
                values[i] = new ContentValues();
                values[i].put(Telephony.Sms.ADDRESS, messages[i].getOriginatingAddress());
                // DATE is the receive time on this device; DATE_SENT is the sender-side timestamp
                // carried in the message.
                values[i].put(Telephony.Sms.DATE, System.currentTimeMillis());
                values[i].put(Telephony.Sms.DATE_SENT, messages[i].getTimestampMillis());
                values[i].put(Telephony.Sms.REPLY_PATH_PRESENT, messages[i].isReplyPathPresent());
                values[i].put(Telephony.Sms.SERVICE_CENTER, messages[i].getServiceCenterAddress());
                values[i].put(Telephony.Sms.STATUS, messages[i].getStatus());
                values[i].put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
                values[i].put(Telephony.Sms.SUBJECT, messages[i].getPseudoSubject());
                values[i].put(Telephony.Sms.BODY, body.toString());
            }
            // All parts of the delivery are joined into one message and written in one bulk insert.
            context.getContentResolver().bulkInsert(Telephony.Sms.Inbox.CONTENT_URI, values);
            setResultCode(1);
        }
        abortBroadcast();
    }
}
