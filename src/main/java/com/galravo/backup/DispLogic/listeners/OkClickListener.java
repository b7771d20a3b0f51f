/*
 * Any button of dialog 100124 reports it dismissed to the AbstractPreviewActivity, whichever was
 * pressed; DialogCancelListener does the same on cancel.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final AbstractPreviewActivity owner;

    OkClickListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onDialogDismissed(100124);
    }
}
