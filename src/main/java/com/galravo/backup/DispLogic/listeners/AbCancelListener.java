/*
 * Handles cancellation of an AbstractPreviewActivity dialog by asking the activity to close the
 * dialog with id 100115.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbCancelListener implements DialogInterface.OnCancelListener {

    final AbstractPreviewActivity outer;

    AbCancelListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        outer.closeDialog(100115);
    }

}
