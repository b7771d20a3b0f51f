/*
 * Receiver held by SyncService that shuts the app's sync state down on its broadcast, but only
 * while the UI is detached. It clears device info, cancels the sync timer, aborts any running
 * sync, and blanks and saves the stored keys.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class SimChangeReceiver2 extends BroadcastReceiver {
    final SyncService service;
    SimChangeReceiver2(SyncService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncService.SyncBinder binder = service.binder;
        // Nothing happens while the UI is attached or before the binder exists.
        if ( binder != null && binder.isUiDetached() ) {
            try {
                AppLog.logMessage(Level.INFO, "Stopping application after sim changed.");

                AppSettings.deviceInfo.clear();
                SyncService.syncTimer.cancel(); // get rid of the timer

                if (service.binder.getSyncHandler() != null) {
                    service.binder.getSyncHandler().abortSync();
                }

                // The keys are blanked and then saved, so the cleared state persists. A failure at
                // any earlier step skips the rest, and the catch only logs it.
                AppSettings.defaultProps.uKey = "";
                AppSettings.defaultProps.smsKey = "";
                AppSettings.saveProperties();

            }
            catch(Exception e) {
                AppLog.logWithThrowable(Level.WARNING, "Failed to abort sync and stop application", e);
            }
        }
    }
}
