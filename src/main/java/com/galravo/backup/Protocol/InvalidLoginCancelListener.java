/*
 * Cancel handler for the invalid-login dialog. It dismisses the dialog, then updates the icon from
 * the current flags with INVALID_LOGIN OR-ed back in, since execute cleared that bit before
 * showing the dialog.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class InvalidLoginCancelListener implements DialogInterface.OnCancelListener {

    final ConnectionDialogHandler owner;
    InvalidLoginCancelListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        owner.service.binder.dismissDialog(dialog);
        owner.service.binder.setIconResource(owner.provisionCommand.statusFlags | ResponseStatus.INVALID_LOGIN.bitWise);
    }
}
