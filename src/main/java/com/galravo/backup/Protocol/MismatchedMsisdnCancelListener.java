/*
 * Cancel handler for the mismatched-number dialog. It dismisses the dialog, then updates the icon
 * from the current flags with MISMATCHED_MSISDN OR-ed back in, since execute cleared that bit
 * first.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class MismatchedMsisdnCancelListener implements DialogInterface.OnCancelListener {

    final ConnectionDialogHandler owner;
    MismatchedMsisdnCancelListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onCancel(DialogInterface di) {
        owner.service.binder.dismissDialog(di);
        owner.service.binder.setIconResource(owner.provisionCommand.statusFlags | ResponseStatus.MISMATCHED_MSISDN.bitWise);
    }
}
