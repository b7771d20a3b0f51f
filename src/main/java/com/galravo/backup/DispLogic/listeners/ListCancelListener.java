/*
 * On cancel, clears the fragment's selectedType before closing dialog 3, so SnapShotListCallback
 * will not later open a pending snapshot for it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ListCancelListener implements DialogInterface.OnCancelListener
{
    final CloudComputersFragment owner;

    ListCancelListener(CloudComputersFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.selectedType = null;
        owner.dismissDialog(3);
    }
}
