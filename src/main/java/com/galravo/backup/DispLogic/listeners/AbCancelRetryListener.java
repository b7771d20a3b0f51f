/*
 * When the dialog is cancelled, asks AbstractPreviewActivity to hide dialog 100123 and ignores any
 * exception that hiding throws.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbCancelRetryListener implements DialogInterface.OnCancelListener {

    final AbstractPreviewActivity outer;

    AbCancelRetryListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            outer.hideDialog(100123);
        } catch (Exception e) {
        }
    }

}
