/*
 * Handles button presses on an albums fragment dialog: only the negative button sends the selected
 * albums, and every button, including that one, then reports the dialog as closed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogButtonListener implements DialogInterface.OnClickListener
{
    final AlbumsFragment owner;

    DialogButtonListener(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // -2 is the negative button
        if (paramInt == -2)
            owner.sendSelectedAlbums();
        owner.onDialogClosed(paramDialogInterface);
    }
}
