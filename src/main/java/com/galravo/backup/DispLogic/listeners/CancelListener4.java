/*
 * Cancel listener for a MediaBackupFragment dialog that passes the cancelled dialog straight to
 * the fragment's showDialog.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelListener4 implements DialogInterface.OnCancelListener {
    final MediaBackupFragment owner;
    CancelListener4(MediaBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        owner.showDialog(dialog);
    }
}
