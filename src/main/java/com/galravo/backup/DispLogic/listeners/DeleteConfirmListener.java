/*
 * Answers delete confirmation dialog 20114 on MediaBackupFragment. The negative button only
 * dismisses it. The positive button first clears the adapter's selection and finishes the current
 * action mode. Any other button value leaves the dialog open.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final MediaBackupFragment owner;
    DeleteConfirmListener(MediaBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                owner.dismissDialog(20114);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                owner.adapter.clearSelection();
                owner.finishActionMode(owner.actionMode);
                owner.dismissDialog(20114);
                break;
        }
    }
}
