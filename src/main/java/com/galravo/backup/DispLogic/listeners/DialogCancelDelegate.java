/*
 * Reports a cancelled albums fragment dialog to onDialogClosed, matching the close step
 * DialogButtonListener runs after every button, without sending any albums.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelDelegate implements DialogInterface.OnCancelListener
{
    final AlbumsFragment owner;

    DialogCancelDelegate(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.onDialogClosed(paramDialogInterface);
    }
}
