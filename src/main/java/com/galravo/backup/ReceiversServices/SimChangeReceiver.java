/*
 * Reacts to SIM-state broadcasts whose "ss" extra equals "IMSI", ignoring case. When the stored
 * accountId and the current IMSI are both non-empty and differ, it adopts the new IMSI as
 * accountId and sets ConnectionService.isConnected. It then sends the local sim_changed broadcast.
 */
package com.galravo.backup.ReceiversServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class SimChangeReceiver extends BroadcastReceiver {

    final ConnectionService service;

    SimChangeReceiver(ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String newImsi = AppSettings.getImsi(service);
        if ("IMSI".equalsIgnoreCase(intent.getStringExtra("ss")) &&
                !TextUtils.isEmpty(service.accountId) &&
                !TextUtils.isEmpty(newImsi) &&
                !service.accountId.equals(newImsi)) {
            AppLog.logMessage(Level.INFO, "Sending event for sim changed.");
            // accountId is updated before the broadcast, so a repeated intent carrying the same
            // IMSI no longer passes the check and the event goes out once per change.
            service.accountId = newImsi;
            ConnectionService.isConnected = true;
            LocalBroadcastManager.getInstance(service)
                    .sendBroadcast(new Intent("com.galravo.action.sim_changed"));
        }
    }
}
