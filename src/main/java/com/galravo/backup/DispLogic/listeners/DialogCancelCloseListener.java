/*
 * Reports a cancelled preview activity dialog to the activity's onDialogClosed, so cancelling ends
 * with the same call DialogButtonListener2 makes after any button.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelCloseListener implements DialogInterface.OnCancelListener
{
    final AbstractPreviewActivity owner;

    DialogCancelCloseListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInt) {
        owner.onDialogClosed(dialogInt);
    }
}
