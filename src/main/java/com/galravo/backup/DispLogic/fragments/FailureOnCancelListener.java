package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Cancelling the general failure dialog.
 * Calls {@link AbstractFragment#select(int)} with that dialog's id and finishes the fragment.
 */
class FailureOnCancelListener implements DialogInterface.OnCancelListener {

    final AbstractFragment fragment;

    FailureOnCancelListener(AbstractFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * select runs first, so the dismissal of dialog 8 is reported before the fragment finishes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.select(8);
        fragment.finishFragment();
    }
}
