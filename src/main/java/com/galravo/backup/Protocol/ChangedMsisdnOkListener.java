/*
 * Continue-button handler for the changed-number dialog. It sets message resource 10 on the
 * binder, then passes CHANGED_MSISDN to the owner's proceed, matching the cancel path.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class ChangedMsisdnOkListener implements DialogInterface.OnClickListener {

    final ConnectionDialogHandler owner;
    ChangedMsisdnOkListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface di, int i) {
        owner.service.binder.setMessageResource(10);
        owner.proceed(ResponseStatus.CHANGED_MSISDN.bitWise);
    }
}
