package com.galravo.backup.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes messages of the SMS provider.
 */
public class CalendarQuery {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    public static Cursor query(ContentResolver resolver, String[] projection, String selection, String sortOrder) {
        // Selection arguments are always null, so any values must be written into the selection
        // string itself.
        return resolver.query(SMS_URI, projection, selection, null, sortOrder);
    }

    /**
     * Inserts a message into the given folder (such as content://sms/inbox) and returns its uri.
     */
    public static Uri insert(ContentResolver resolver, Uri folder, String address, String body, String subject,
                             long date, boolean read, boolean seen) {
        return resolver.insert(folder, buildValues(address, body, subject, date, read, seen));
    }

    /**
     * Same, on the given thread.
     */
    public static Uri insert(ContentResolver resolver, Uri folder, String address, String body, String subject,
                             long date, boolean read, boolean seen, long threadId) {
        ContentValues values = buildValues(address, body, subject, date, read, seen);
        // thread_id is set only in this overload; the other leaves it out of the row.
        values.put("thread_id", threadId);
        return resolver.insert(folder, values);
    }

    private static ContentValues buildValues(String address, String body, String subject, long date, boolean read, boolean seen) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("subject", subject);
        // The date is stored exactly as passed, with no unit conversion.
        values.put("date", date);
        // Booleans become 1 or 0; for example, read true and seen false store read 1 and seen 0.
        values.put("read", read ? 1 : 0);
        values.put("seen", seen ? 1 : 0);
        return values;
    }
}
