/*
 * Handles clicks on an AbstractPreviewActivity dialog: the positive button saves the selection's
 * data, and any button then hides dialog 100121.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbDialogClickListener implements DialogInterface.OnClickListener {

    final AbstractPreviewActivity outer;

    AbDialogClickListener(AbstractPreviewActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInt, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // The second flag passed to saveFiles is the inverse of the activity's exit guard.
            outer.saveFiles(outer.selection.getData(), !outer.getExitGuard(), false);
        }
        outer.hideDialog(100121);
    }

}
