/*
 * Click handler for dialog 130113 that stores a settings flag and then hides that dialog. Hiding
 * happens on both paths: before rethrowing when saving fails, and after a save that succeeded or
 * was skipped.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.devices.AppSettings;

/**
 * Saves showCalendarInformAlert as the inverse of dialog 130113's isDialogShown(), but only when that
 * dialog is found.
 */
class ToggleClickListener2 implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;
    ToggleClickListener2(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        VayoDialogFragment roamingInfoFragment = activity.findDialog(130113);
        if (roamingInfoFragment != null) {
            try {
                AppSettings.defaultProps.showCalendarInformAlert = !roamingInfoFragment.isDialogShown();
                AppSettings.saveProperties();
            } catch (Throwable ex) {
                activity.hideDialog(130113);
                // The dialog is hidden before the failure propagates, so it is not left on screen.
                throw ex;
            }
        }
        activity.hideDialog(130113);
    }
}
