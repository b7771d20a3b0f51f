package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Cancelling the "wait for last operation" dialog.
 * Calls {@link AbstractFragment#select(int)} with that dialog's id.
 */
class CloseOnCancelListener implements DialogInterface.OnCancelListener {

    final AbstractFragment fragment;

    CloseOnCancelListener(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 9 must stay in step with the dialog built in buildDialogSpec case 9.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.select(9);
    }
}
