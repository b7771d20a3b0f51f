/*
 * Runnable that does a connection-check step for ConnectionService on a worker thread and reports
 * the result through the service's handler. Message 1 means the step finished, and message 0
 * carries the exception that stopped it.
 */
package com.galravo.backup.ReceiversServices;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class ApnCheckTask implements Runnable {
    final ConnectionService service;
    ApnCheckTask(ConnectionService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // A stopped service gets no handler message at all, so whoever waits on the handler is
            // not notified.
            if ( service.isStopped() ) {
                AppLog.logMessage(Level.INFO, "findCompatibleAPN => Login aborted! : " + service.loginAborted);
                return;
            }

            if (AppSettings.hasGcmSenderId()) {
                service.runBackupTask();
            }

            // Any failure while reading the active network is swallowed, so it never turns a
            // finished run into message 0.
            try { NetworkStateReceiver.lastNetworkInfo = ((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(); } catch (Exception e) { }
            service.handler.sendEmptyMessage(1);
        }catch (Exception e) {
            service.handler.obtainMessage(0, e).sendToTarget();
        }
    }
}
