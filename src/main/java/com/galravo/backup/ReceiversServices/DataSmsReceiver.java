/*
 * Handles data SMS broadcasts: it joins the message bodies of all PDUs and passes the text on
 * unless the message is throttled or handling is switched off. After one message is processed, SMS
 * handling switches itself off until enableSms is called. ConnectionService drives the static
 * switches, turning both off at session start and back on through stopSync. Every broadcast ends
 * in abortBroadcast, whether it was handled, ignored or failed, so lower-priority receivers of the
 * ordered broadcast don't get it.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class DataSmsReceiver extends BroadcastReceiver {
    /**
     * smsEnabled is turned off after each processed message; smsProcessingEnabled is turned off at
     * session start.
     */
    private static boolean smsEnabled = true;
    private static boolean smsProcessingEnabled = true;

    public static void enableProcessing() {
        smsProcessingEnabled = true;
    }

    public static void enableSms() {
        smsEnabled = true;
    }

    public static void disableProcessing() {
        smsProcessingEnabled = false;
    }

    public static void disableSms() {
        smsEnabled = false;
    }

    /**
     * Time of the last accepted message, compared with smsDelayMillis. Example: accepted at 10000
     * ms, next at 13000 ms gives 3000 < 5000, so it is dropped; dropped messages don't move
     * lastSmsTime, so one at 15001 ms can pass.
     */
    private static long lastSmsTime = 0;
    public static long smsDelayMillis = 5000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        // ---get the SMS message passed in---
        StringBuilder smsBody = new StringBuilder();
        AppSettings.initialize(context);
        try {
            Bundle bundle = intent.getExtras();
            Object[] msgs = (Object[]) bundle.get("pdus");
            int n = msgs.length;
            SmsMessage smsMsg = null;
            // A multipart message arrives as several PDUs, and their bodies are appended in order.
            for (int i = 0; i < n; ++i) {
                smsMsg = SmsMessage.createFromPdu((byte[]) msgs[i]);
                smsBody.append(smsMsg.getMessageBody());
            }
            // Logs only the body of the last PDU.
            AppLog.logMessage(Level.INFO, "Received PDU " + smsMsg.getMessageBody());
            // ignore the message if it came within smsDelayMillis of the previous one or processing is off
            if (System.currentTimeMillis() - lastSmsTime < smsDelayMillis
                    || !smsEnabled
                    || !smsProcessingEnabled
                    || AppSettings.platformConfig.isPermissionModelEnabled()
                    ) {
                abortBroadcast();
                return;
            } else {
                // Set before processing, so a message that then fails in processSmsBody still
                // starts the delay window.
                lastSmsTime = System.currentTimeMillis();
            }
            AppSettings.wakeUpSmsReceived = true;
            processSmsBody(context, smsBody.toString());
            // Reached only when processing returns normally; an exception leaves smsEnabled on.
            disableSms();
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.INFO, "Unable to retrieve WU message [" + smsBody.toString() + "]", e);
        }
        abortBroadcast();
    }

    public final byte firstDigit = '0';
    public final byte secondDigit = '1';
    public final byte thirdDigit = '2';
    public final byte fourthDigit = '0';
    public final byte fifthDigit = '1';

    private void processSmsBody(Context context, String smsBody) throws Exception {
    }
}
