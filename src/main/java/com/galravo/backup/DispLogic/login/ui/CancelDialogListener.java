/*
 * When a ResetPasswordFragment dialog is cancelled, passes the cancelled dialog to the fragment's
 * showDialog and then calls its finishFragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final ResetPasswordFragment owner;

    CancelDialogListener(ResetPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.showDialog(p1);
        owner.finishFragment();
    }
}
