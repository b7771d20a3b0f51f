/*
 * Dialog button handler that reports action 60111 to the reset-password fragment, whichever button
 * was pressed.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class ResendRetryListener implements DialogInterface.OnClickListener {
    final ResetPasswordFragment owner;

    ResendRetryListener(ResetPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.onDialogAction(60111);
    }
}
