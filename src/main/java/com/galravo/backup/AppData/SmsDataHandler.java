/*
 * Restores one SMS into the Telephony SMS provider. Update and Delete first remove the existing
 * message through deleteSms, and Update then goes on to insert a fresh row, so an update yields a
 * new message id. The inserted row id becomes the item's local id; in single-account mode the
 * message's thread id is packed into the upper 32 bits. Actions other than Insert, Update and
 * Delete do nothing and report success.
 */
package com.galravo.backup.AppData;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.Sms;

import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemException;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.CalendarQuery;

import java.util.logging.Level;

@TargetApi(19)
public class SmsDataHandler extends CalendarDataHandler {

    @Override
    protected boolean processVItemSMS(ContentResolver cr, VItem pVItem) throws VItemException{

        Uri targetSms = null;

        VItem.SMS smsMessage = (VItem.SMS) pVItem.getBodyToken();

        // set up old message thread id
        long calculatedThreadID = smsMessage.getThreadID(), smsThreadID = calculatedThreadID;
        int flags = smsMessage.getMessageFlags();
        long msgId;

        // In single-account mode the lower 32 bits hold the message id. For example, the local id
        // 0x0000000500000011 gives the message id 17.
        if (AppSettings.platformConfig.isSingleAccount()) msgId = pVItem.getLocalID() & 0xffffffffL;
        else msgId = pVItem.getLocalID();

        try {
            switch (pVItem.getActionType()) {
                case Delete:
                    // Keeps only the upper 32 bits, still in their shifted position, as the thread
                    // value passed to deleteSms.
                    if (AppSettings.platformConfig.isSingleAccount()) smsThreadID = pVItem.getLocalID() & 0xffffffff00000000l;
                    else smsThreadID = calculatedThreadID;
                    deleteSms(cr, msgId, smsThreadID, smsMessage.getConFolder().uri);
                    return true;
                case Update:
                    if (AppSettings.platformConfig.isSingleAccount()) smsThreadID = pVItem.getLocalID() & 0xffffffff00000000l;
                    else smsThreadID = calculatedThreadID;
                    deleteSms(cr, msgId, smsThreadID, smsMessage.getConFolder().uri);
                // Update falls through with no break, so it deletes and then re-inserts the
                // message.
                case Insert:
                    break;
                default:
                    return true;
            }

            ContentValues values = new ContentValues();

            // put data into content values
            values.put(Sms.ADDRESS, smsMessage.getAddress());
            // A negative date is replaced with the current time.
            values.put(Sms.DATE, smsMessage.getDate() < 0 ? System.currentTimeMillis() : smsMessage.getDate());
            values.put(Sms.READ, (((smsMessage.getMessageFlags() & VItem.MessageFlag.Read.bitWise) == VItem.MessageFlag.Read.bitWise) ? 1 : 0));
            values.put(Sms.SUBJECT, smsMessage.getSubtitle());
            values.put(Sms.BODY, smsMessage.getBodyText());

            // set up message status
            switch (flags & 0x06) {
                case 0x02:
                case 0x04:
                    values.put(Sms.STATUS, Sms.STATUS_PENDING);
                    break;
                default:
                    values.put(Sms.STATUS, Sms.STATUS_COMPLETE);
                    break;
            }

            // set up message type
            switch (smsMessage.getConFolder()) {
                case Inbox:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
                    break;
                case SentItems:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
                    break;
                case Outbox:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_OUTBOX);
                    break;
                case Drafts:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
                    break;
                case Failed:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_FAILED);
                    break;
                default:
                    values.put(Sms.TYPE, Sms.MESSAGE_TYPE_ALL);
            }

            // A negative thread id is left out, leaving the choice of thread to the provider.
            if (smsMessage.getThreadID() > -1)
                values.put(Sms.THREAD_ID, smsMessage.getThreadID());
            values.put(Sms.SEEN, 0);

            targetSms = cr.insert(Sms.CONTENT_URI, values);

            if (targetSms != null) {
                // The new row id comes from the last segment of the returned URI.
                msgId = Long.parseLong(targetSms.getLastPathSegment());

                if (AppSettings.platformConfig.isSingleAccount()) {
                    Cursor cThreadCursor = null;
                    try {
                        // Reads back the THREAD_ID stored for the new row; on failure the thread
                        // id taken from the message is kept.
                        cThreadCursor = CalendarQuery.query(cr, new String[]{Sms.THREAD_ID},
                                BaseColumns._ID + " = '" + msgId + "'", BaseColumns._ID);

                        if (cThreadCursor != null && cThreadCursor.moveToFirst()) {
                            calculatedThreadID = cThreadCursor.getLong(0);
                        }
                    } catch (Exception ex) {
                        // keep the thread id taken from the message
                    } finally {
                        if (cThreadCursor != null) {
                            cThreadCursor.close();
                        }
                    }

                    // Packs the thread id above the message id. Thread 5 with message 17 gives
                    // 21474836497.
                    pVItem.setLocalID(msgId | (calculatedThreadID << 32));
                } else {
                    pVItem.setLocalID(msgId);
                }
            } else {
                // A null URI is thrown here, then caught below and logged, so the method returns
                // false.
                throw new VItemException("Unable to insert new sms item " + smsMessage);
            }
            return true;
        } catch (Exception insertException) {
            AppLog.logFromClassWithThrowable(Level.SEVERE,
                    ContentCache.class,
                    "processVItem_SMS",
                    "Unable to inject SMS into DB (line:" + 0 + ")\n" + String.valueOf(insertException),
                    insertException);
        }

        return false;
    }
}
