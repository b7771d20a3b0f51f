package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * Passes a dialog cancel on to the owner's activity as dismissDialog, with the dialog itself.
 */
class DialogCancelForwarder implements DialogInterface.OnCancelListener {
    final CloudActionModeCallback owner;
    DialogCancelForwarder(CloudActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.activity.dismissDialog(dialogInterface);
    }
}
