/*
 * Any button click makes AbstractPreviewActivity close dialog 100115, the same as AbCancelListener
 * does when that dialog is cancelled.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbDismissClickListener implements DialogInterface.OnClickListener {

    final AbstractPreviewActivity outer;

    AbDismissClickListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.closeDialog(100115);
    }

}
