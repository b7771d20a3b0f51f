/*
 * When the dialog is canceled, hides dialog 130114, shows the calendar information if needed, and
 * turns off roaming permission and saves the settings. Errors while saving are ignored.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.devices.AppSettings;

class MainCancelListener implements DialogInterface.OnCancelListener
{
    final MainActionBarActivity activity;

    MainCancelListener(MainActionBarActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.hideDialog(130114);
        activity.showCalendarInfoIfNeeded();

        try
        {
            AppSettings.permitRoaming = false;
            AppSettings.saveProperties();
        }
        catch(Exception ex)
        {
        }
    }
}
