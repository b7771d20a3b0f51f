package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Button listener of the "wait for last operation" dialog.
 * Calls {@link AbstractFragment#select(int)} with that dialog's id.
 */
class CloseButtonListener implements DialogInterface.OnClickListener {

    final AbstractFragment fragment;

    CloseButtonListener(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Ignores which button was pressed; 9 must match buildDialogSpec case 9.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.select(9);
    }
}
