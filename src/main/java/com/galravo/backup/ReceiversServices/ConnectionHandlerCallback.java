/*
 * Handles messages posted to ConnectionService's handler. Once the service is stopped, every
 * message is consumed and only logged. A message with what 1 reprocesses the stored serviceIntent.
 * A message with what 0 carries an Exception in obj: outside silent mode it shows the fatal-error
 * dialog, whose button stops the sync, and in silent mode it stops the sync at once. Any other
 * code returns false, leaving the message unhandled.
 */
package com.galravo.backup.ReceiversServices;

import android.os.Handler;
import android.os.Message;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class ConnectionHandlerCallback implements Handler.Callback {

    final ConnectionService service;

    ConnectionHandlerCallback(ConnectionService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (service.isStopped()) {
            AppLog.logMessage(Level.INFO, "handleMessage => Login aborted! : " + service.loginAborted);
            return true;
        }

        switch (msg.what) {
            case 1:
                service.handleIntent(service.serviceIntent);
                return true;
            case 0:
                Exception ex = (Exception) msg.obj;
                if (!service.isSilentMode())
                    service.binder.showDialog(R.string.CONNECTION_FATAL_ERROR, null, new RetryClickListener(this));
                else
                    service.binder.stopSync();
                return true;
        }
        return false;
    }
}
