package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class StopFlagCancelListener implements DialogInterface.OnCancelListener {
    final ActionButtonListener owner;

    StopFlagCancelListener(ActionButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The running flag is cleared before dialog 3 closes.
        owner.fragment.running = false;
        owner.fragment.dismissDialog(3);
    }
}
