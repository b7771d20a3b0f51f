/*
 * Reports any button press on an albums fragment dialog to onDialogDismissed whatever the button,
 * and DialogCancelCallback sends the cancel path there too.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
    final AlbumsFragment owner;

    DialogClickListener(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.onDialogDismissed(paramDialogInterface);
    }
}
