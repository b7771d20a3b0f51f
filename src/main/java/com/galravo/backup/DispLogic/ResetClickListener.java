/*
 * Click handler that hides dialog 130114 and asks the main activity to show calendar info if
 * needed. It then turns roaming permission off and saves the settings, ignoring any failure.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.devices.AppSettings;

class ResetClickListener implements DialogInterface.OnClickListener {
    final MainActionBarActivity activity;
    ResetClickListener(MainActionBarActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        activity.hideDialog(130114);
        activity.showCalendarInfoIfNeeded();
        try {
            AppSettings.permitRoaming = false;
            AppSettings.saveProperties();
        } catch (Exception ex) { /* ignore */ }
    }
}
