/*
 * Cancel handler for a ResetPasswordFragment dialog. It only passes the cancelled dialog to
 * showDialog and, unlike CancelDialogListener, does not finish the fragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class ResendCancelListener implements DialogInterface.OnCancelListener {
    final ResetPasswordFragment owner;

    ResendCancelListener(ResetPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.showDialog(p1);
    }
}
