package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Cancelling the dialog reports its dialog ID to the fragment via {@link AbstractFragment#select(int)}.
 */
class CancelRequestListener implements DialogInterface.OnCancelListener {


    final AbstractFragment fragment;
    final int dialogId;

    CancelRequestListener(AbstractFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    /**
     * Reports the same id as ButtonRequestListener, so the handler cannot tell a cancel from a
     * button press.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.select(dialogId);
    }
}
