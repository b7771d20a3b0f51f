/*
 * Stores the state of the hide-this-message checkbox. A checked box turns the confirmation notice
 * off, so the stored flag is the negation, and which flag is written depends on whether the
 * default is being returned or taken.
 */
package com.galravo.backup.KitKatSMSRecieverStub;

import android.widget.CompoundButton;

import com.galravo.backup.devices.AppSettings;

class HideMessageListener implements CompoundButton.OnCheckedChangeListener {
    final PrepareSmsActivity activity;

    HideMessageListener(PrepareSmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.clearFromDefaults) {
        	AppSettings.defaultProps.isToShowKitKatDefaultResetSMSNotification = !isChecked;
        } else {
        	AppSettings.defaultProps.isToShowKitKatDefaultSMSNotification = !isChecked;
        }
        // Properties are saved on every change, not when the dialog closes.
        AppSettings.saveProperties();
    }
}
