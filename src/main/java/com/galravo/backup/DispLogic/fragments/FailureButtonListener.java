package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Button listener of the general failure dialog.
 * Calls {@link AbstractFragment#select(int)} with that dialog's id and finishes the fragment.
 */
class FailureButtonListener implements DialogInterface.OnClickListener {

    final AbstractFragment fragment;

    FailureButtonListener(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Any button reports dialog 8, then finishes the fragment; 8 must match buildDialogSpec case
     * 8.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.select(8);
        fragment.finishFragment();
    }
}
