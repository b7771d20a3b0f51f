/*
 * Dialog button handler for a MediaBackupFragment: any button dismisses dialog 20113 and then
 * finishes the fragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmClickListener5 implements DialogInterface.OnClickListener {
    final MediaBackupFragment owner;
    ConfirmClickListener5(MediaBackupFragment mediaBackupFragment) {
        owner = mediaBackupFragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismissDialogById(20113);
        owner.finishFragment();
    }
}
