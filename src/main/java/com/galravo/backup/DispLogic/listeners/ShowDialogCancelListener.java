/*
 * Cancelling AbstractPreviewActivity's dialog 100121 only hides it, without the save that
 * AbDialogClickListener runs for the positive button.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ShowDialogCancelListener implements DialogInterface.OnCancelListener {

    final AbstractPreviewActivity outer;

    ShowDialogCancelListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.hideDialog(100121);
    }

}
