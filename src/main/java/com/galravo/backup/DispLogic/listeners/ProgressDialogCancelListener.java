/*
 * Passes a cancelled dialog to the preview activity's onDialogClosed, the same call
 * DialogCancelCloseListener makes, with no abort or other cleanup.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ProgressDialogCancelListener implements DialogInterface.OnCancelListener
{
    final AbstractPreviewActivity owner;

    ProgressDialogCancelListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.onDialogClosed(paramDialogInterface);
    }
}
