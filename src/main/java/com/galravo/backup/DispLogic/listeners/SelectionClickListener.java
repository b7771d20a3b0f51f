/*
 * Handles a button in dialog 100127, which is always dismissed first. Only when the stored
 * position is above 1 and the positive button was pressed are the adapter's data saved, with the
 * first flag set to the negation of the fragment's exit guard.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class SelectionClickListener implements DialogInterface.OnClickListener {
    final CloudFilesActionModeCallback owner;
    final int position;

    SelectionClickListener(CloudFilesActionModeCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.fragment.dismissDialog(100127);

        if (position > 1) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                owner.fragment.saveFiles(owner.fragment.selection.getData(),
                        !owner.fragment.getExitGuard(), false);
            }
        }
    }
}
