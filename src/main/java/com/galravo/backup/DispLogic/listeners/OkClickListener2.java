/*
 * Any button press closes the albums fragment dialog with id 1711201625; the dialog and button
 * passed in are not used.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class OkClickListener2 implements DialogInterface.OnClickListener
{
    final AlbumsFragment owner;

    OkClickListener2(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.dismissDialog(1711201625);
    }
}
