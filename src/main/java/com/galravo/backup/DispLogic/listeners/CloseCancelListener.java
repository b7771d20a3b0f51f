/*
 * When the dialog is cancelled, for example by the back key, this closes dialog id 8 of the owning
 * cloud computers fragment and does nothing else.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CloseCancelListener implements DialogInterface.OnCancelListener
{
    final CloudComputersFragment owner;

    CloseCancelListener(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.dismissDialog(8);
    }
}
