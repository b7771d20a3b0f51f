/*
 * Passes a cancelled albums fragment dialog to onDialogDismissed, which is the method
 * DialogClickListener calls for button presses, not onDialogClosed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelCallback implements DialogInterface.OnCancelListener
{
    final AlbumsFragment owner;

    DialogCancelCallback(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.onDialogDismissed(paramDialogInterface);
    }
}
