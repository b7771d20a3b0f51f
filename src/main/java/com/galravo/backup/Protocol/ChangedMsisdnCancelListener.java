/*
 * Cancel handler for the changed-number dialog. It dismisses the dialog through the binder, then
 * passes CHANGED_MSISDN to the owner's proceed, the same as the Continue button.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class ChangedMsisdnCancelListener implements DialogInterface.OnCancelListener {

    final ConnectionDialogHandler owner;
    ChangedMsisdnCancelListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onCancel(DialogInterface di) {
        owner.service.binder.dismissDialog(di);
        owner.proceed(ResponseStatus.CHANGED_MSISDN.bitWise);
    }
}
