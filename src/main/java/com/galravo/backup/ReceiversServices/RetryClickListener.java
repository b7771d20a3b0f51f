/*
 * Dialog click handler for the connection fatal-error dialog. Whatever button is pressed, it stops
 * the sync through the ConnectionService binder reached via the callback.
 */
package com.galravo.backup.ReceiversServices;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ConnectionHandlerCallback handlerCallback;

    RetryClickListener(ConnectionHandlerCallback handlerCallback) {
        this.handlerCallback = handlerCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handlerCallback.service.binder.stopSync();
    }
}
