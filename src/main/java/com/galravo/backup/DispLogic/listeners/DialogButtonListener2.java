/*
 * Handles button presses on a preview activity dialog: the negative button starts the share task
 * before the dialog is reported closed, and any other button only reports the close.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogButtonListener2 implements DialogInterface.OnClickListener
{
    final AbstractPreviewActivity owner;

    DialogButtonListener2(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // -2 is the negative button
        if (paramInt == -2)
            owner.startShareTask();
        owner.onDialogClosed(paramDialogInterface);
    }
}
