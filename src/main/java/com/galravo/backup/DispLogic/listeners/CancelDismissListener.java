/*
 * Cancelling the dialog removes dialog 20111 and then finishes the MediaBackupFragment, so backing
 * out of the dialog leaves the screen.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final MediaBackupFragment dialog;

    CancelDismissListener(MediaBackupFragment fragment) {
        dialog = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.removeDialog(20111);
        dialog.finishFragment();
    }
}
