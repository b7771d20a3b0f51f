/*
 * Close-button handler for the mismatched-number dialog. It sets message resource 14, then updates
 * the icon from the current flags plus MISMATCHED_MSISDN, which execute had removed.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class MismatchedMsisdnOkListener implements DialogInterface.OnClickListener {

    final ConnectionDialogHandler owner;
    MismatchedMsisdnOkListener(ConnectionDialogHandler owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.service.binder.setMessageResource(14);
        owner.service.binder.setIconResource(owner.provisionCommand.statusFlags | ResponseStatus.MISMATCHED_MSISDN.bitWise);
    }
}
