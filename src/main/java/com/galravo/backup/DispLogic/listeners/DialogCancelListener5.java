/*
 * Hides dialog 80111 on the contacts screen when it is cancelled; CancelConfirmListener hides the
 * same id on a button press.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final CloudContactsFragment fragment;

    DialogCancelListener5 (CloudContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideDialog(80111);
    }
}
