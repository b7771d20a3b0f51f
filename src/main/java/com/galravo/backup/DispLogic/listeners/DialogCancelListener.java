/*
 * Cancelling dialog 100124 reports it dismissed to the AbstractPreviewActivity, matching
 * OkClickListener, so the button and cancel end the same way.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final AbstractPreviewActivity owner;

    DialogCancelListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.onDialogDismissed(100124);
    }
}
