/*
 * Cancelling the dialog ends the owning fragment's loading state and dismisses dialog 3; nothing
 * else is undone.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class StopFlagCancelListener implements DialogInterface.OnCancelListener {
    final ActionButtonListener owner;

    StopFlagCancelListener(ActionButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The loading flag is cleared before dialog 3 closes.
        owner.owner.loading = false;
        owner.owner.dismissDialog(3);
    }
}
