/*
 * Links each runtime permission group to the content-type bits it serves, a label string resource
 * and the permission names to request. Each mask is an OR of ContentType bits, so ANDing it with a
 * set of chosen types is nonzero exactly when the group serves one of them. For example, choosing
 * Task alone matches CALENDAR_GROUP.
 */
package com.galravo.backup.permissions;

import android.Manifest;

import com.galravo.backup.AppData.DBconstans.ContentType;
import com.pelephone.cloud.R;

/**
 * Runtime permission groups the app asks for. The mask holds the ContentType bits whose backup
 * needs the group; the phone group backs no content type.
 */
public enum PermissionEntry {
    CONTACT_GROUP(ContentType.Contact.bitWise, R.string.Contacts,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
    SMS_GROUP(ContentType.Messages.bitWise, R.string.SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS),
    /**
     * A mask of 0 never matches any set of types, so a mask test always leaves this group out.
     */
    PHONE_GROUP(0, R.string.Phone,
            Manifest.permission.READ_PHONE_STATE),
    /**
     * One group serves two content types, so either one being chosen calls for the calendar
     * permissions.
     */
    CALENDAR_GROUP(ContentType.Meeting.bitWise | ContentType.Task.bitWise, R.string.Calendar,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    STORAGE_GROUP(ContentType.File.bitWise, R.string.Files,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final int mask;
    private final int labelRes;
    private final String[] permissions;

    PermissionEntry(int mask, int labelRes, String... permissions) {
        this.mask = mask;
        this.labelRes = labelRes;
        this.permissions = permissions;
    }

    public int getMask() {
        return mask;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public String[] getPermissions() {
        // Returns the entry's own array, not a copy, so writing into it changes the entry for
        // every caller.
        return permissions;
    }
}
