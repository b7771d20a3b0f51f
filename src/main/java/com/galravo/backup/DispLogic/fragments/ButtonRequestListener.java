package com.galravo.backup.DispLogic.fragments;

import android.content.DialogInterface;

/**
 * Any dialog button reports the dialog ID to the fragment via {@link AbstractFragment#select(int)}.
 */
class ButtonRequestListener implements DialogInterface.OnClickListener {

    final AbstractFragment fragment;
    final int dialogId;

    ButtonRequestListener(AbstractFragment fragment, int dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    /**
     * The pressed button (which) is ignored; every button reports only the dialog id.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.select(dialogId);
    }
}
