/*
 * Closes dialog id 8 on any button press, reaching the fragment through the owner field of the
 * ContactsLoadCallback2 instance it was given.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener
{
    final ContactsLoadCallback2 owner;

    DialogCloseListener(ContactsLoadCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface,
                        int paramInt) {
        owner.owner.dismissDialog(8);
    }
}
