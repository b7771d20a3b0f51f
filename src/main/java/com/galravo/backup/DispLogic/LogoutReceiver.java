/*
 * Broadcast receiver that signs the user out locally. It calls sendCode on the activity, clears
 * the device info, resets the sync timer, blanks and saves both stored keys, then shows the
 * SIM-changed dialog.
 */
package com.galravo.backup.DispLogic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galravo.backup.ReceiversServices.SyncService;
import com.galravo.backup.devices.AppSettings;

class LogoutReceiver extends BroadcastReceiver {
    final MainActionBarActivity activity;

    LogoutReceiver(MainActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendCode();
        AppSettings.deviceInfo.clear();
        SyncService.syncTimer.reset();
        try{
        	AppSettings.defaultProps.uKey = "";
        	AppSettings.defaultProps.smsKey = "";
        	AppSettings.saveProperties();
        }catch(Exception e){}
        activity.showSimChangedDialog();
    }
}
