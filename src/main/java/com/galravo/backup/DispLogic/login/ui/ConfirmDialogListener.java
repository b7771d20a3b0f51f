/*
 * On a button press in a ResetPasswordFragment dialog, whichever button it was, reports action
 * 60112 to the fragment and then finishes it.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ResetPasswordFragment owner;

    ConfirmDialogListener(ResetPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.onDialogAction(60112);
        owner.finishFragment();
    }
}
