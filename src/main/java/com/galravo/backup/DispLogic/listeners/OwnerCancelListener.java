/*
 * Cancelling the dialog ends in onDialogDone just as a button click does in ConfirmClickListener4,
 * so both paths finish with the same call.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class OwnerCancelListener implements DialogInterface.OnCancelListener {
    final AlbumsActionModeCallback owner;

    OwnerCancelListener(AlbumsActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.outer.onDialogDone(dialog);
    }
}
