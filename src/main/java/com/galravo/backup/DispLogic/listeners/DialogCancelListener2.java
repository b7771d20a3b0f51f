/*
 * When the dialog is cancelled, hides dialog 8 on the fragment reached through the owning load
 * callback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final ContactsLoadCallback2 owner;

    DialogCancelListener2(ContactsLoadCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.hideDialog(8);
    }
}
