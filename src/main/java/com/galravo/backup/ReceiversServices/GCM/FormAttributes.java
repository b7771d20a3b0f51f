/*
 * Holds the attributes of an OPEN_FORM push command, read by Gson from the "form" field as a
 * FormType ordinal.
 */
package com.galravo.backup.ReceiversServices.GCM;

import com.google.gson.annotations.SerializedName;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.ReceiversServices.ConnectionListener;

import java.util.logging.Level;

public class FormAttributes implements ConnectionListener {

    /**
     * Wire values are ordinals, so the constants must keep their order: 1 is BACKUP and 12 is
     * SYNC.
     */
    public enum FormType {

        UNDEF,
        BACKUP,
        BACKUP_MEDIA,
        RESTORE,
        CLOUD,
        SETTINGS,
        MY_ACCOUNT,
        SETTINGS_AUTO_BACKUP,
        SETTINGS_MANUAL_BACKUP,
        HELP,
        TERMS_OF_USE,
        _RESERVERD,
        SYNC

    }

    @SerializedName("form")
    private int formID = FormType.UNDEF.ordinal();

    /**
     * An out-of-range id such as 13 or -1 throws in the array lookup and yields UNDEF.
     */
    public FormType getForm() {
        FormType type = FormType.UNDEF;
        try {
            type = FormType.values()[formID];
        } catch (Exception e){
            AppLog.logMessage(Level.SEVERE, "From id: " + formID + " is not defined");
        }
        return type;
    }

}
