/*
 * Cancelling dialog 100116 reports it dismissed without touching the selection, the same outcome
 * as the negative button in ConfirmClickListener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener100116 implements DialogInterface.OnCancelListener {
    final AbstractPreviewActivity owner;

    DialogCancelListener100116(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.onDialogDismissed(100116);
    }
}
