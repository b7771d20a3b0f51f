/*
 * Closes dialog 100111 through the options fragment whenever that dialog is cancelled, for example
 * by the back key or a touch outside it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnCancelListener {
    final OptionsFragment fragment;

    CancelDialogListener3(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.closeDialog(100111);
    }
}
