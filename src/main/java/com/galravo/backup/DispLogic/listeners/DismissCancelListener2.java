/*
 * Cancelling the dialog only dismisses dialog 8 on the fragment reached through the action button
 * listener's owner; no other state changes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final ActionButtonListener owner;

    DismissCancelListener2(ActionButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.owner.dismissDialog(8);
    }
}
