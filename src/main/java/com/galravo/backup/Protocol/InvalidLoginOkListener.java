/*
 * Close-button handler for the invalid-login dialog. It sets message resource 11, then updates the
 * icon from the current flags plus INVALID_LOGIN, which execute had removed.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class InvalidLoginOkListener implements DialogInterface.OnClickListener {

    final ConnectionDialogHandler owner;
    InvalidLoginOkListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.service.binder.setMessageResource(11);
        owner.service.binder.setIconResource(owner.provisionCommand.statusFlags | ResponseStatus.INVALID_LOGIN.bitWise);
    }
}
