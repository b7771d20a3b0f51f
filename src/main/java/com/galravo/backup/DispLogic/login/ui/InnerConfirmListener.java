/*
 * Button handler owned by a ResetCallback. It reports action 60113 to the callback's fragment but,
 * unlike ConfirmDialogListener with 60112, does not finish it.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class InnerConfirmListener implements DialogInterface.OnClickListener {
    final ResetPasswordFragment.ResetCallback owner;

    InnerConfirmListener(ResetPasswordFragment.ResetCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.fragment.onDialogAction(60113);
    }
}
