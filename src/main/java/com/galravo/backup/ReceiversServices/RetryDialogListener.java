/*
 * Click handler that stops the sync through the binder, whichever dialog button was pressed.
 */
package com.galravo.backup.ReceiversServices;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final ConnectionService service;
    RetryDialogListener(ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        service.binder.stopSync();
    }
}
