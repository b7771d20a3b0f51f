/*
 * Click handler for the connection dialog. Negative stops the sync, and positive reports result 5
 * and starts the given receiver in the background.
 */
package com.galravo.backup.ReceiversServices;

import android.content.DialogInterface;

class ConnectionDialogListener implements DialogInterface.OnClickListener {
    final ConnectionService service;
    final NetworkStateReceiver receiver;
    ConnectionDialogListener(ConnectionService service, NetworkStateReceiver receiver) {
        this.service = service;
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neutral or any other button value falls through and does nothing.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            service.binder.stopSync();
        }
        else if (which == DialogInterface.BUTTON_POSITIVE) {
            service.binder.sendDialogResult(5);
            service.runInBackground(receiver);
        }
    }
}
