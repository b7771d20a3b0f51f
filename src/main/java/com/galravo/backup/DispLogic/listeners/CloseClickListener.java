/*
 * Any button press closes dialog id 8 of the owning cloud computers fragment, because the listener
 * never checks which button was pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener
{
    final CloudComputersFragment owner;

    CloseClickListener(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.dismissDialog(8);
    }
}
