/*
 * Handles the buttons of dialog 100116 on an AbstractPreviewActivity. Positive clears the
 * selection and leaves selection mode before reporting the dialog dismissed, while negative only
 * reports it dismissed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AbstractPreviewActivity owner;

    ConfirmClickListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, such as neutral, falls through and reports nothing.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                owner.selection.clearSelection();
                owner.selection.setSelectionMode(false);
                owner.onDialogDismissed(100116);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                owner.onDialogDismissed(100116);
                break;
        }
    }
}
