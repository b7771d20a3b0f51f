/*
 * Any button click asks AbstractPreviewActivity to hide dialog 100123 and swallows exceptions, the
 * same as AbCancelRetryListener does on cancel.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbRetryClickListener implements DialogInterface.OnClickListener {

    final AbstractPreviewActivity outer;

    AbRetryClickListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            outer.hideDialog(100123);
        } catch (Exception e) {
        }
    }

}
