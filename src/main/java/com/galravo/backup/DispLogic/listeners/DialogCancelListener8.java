/*
 * Cancel handler that only asks the fragment held by its CloudFilesActionModeCallback owner to
 * dismiss the cancelled dialog.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    final CloudFilesActionModeCallback owner;
    DialogCancelListener8(CloudFilesActionModeCallback cloudFilesActionModeCallback) {
        owner = cloudFilesActionModeCallback;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        owner.fragment.dismissDialog(dialog);
    }
}
