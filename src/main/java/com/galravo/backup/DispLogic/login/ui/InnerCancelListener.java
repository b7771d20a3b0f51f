/*
 * Cancel handler owned by a ResetPasswordFragment.ResetCallback. It forwards the cancelled dialog
 * to showDialog of that callback's fragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class InnerCancelListener implements DialogInterface.OnCancelListener {
    final ResetPasswordFragment.ResetCallback owner;

    InnerCancelListener(ResetPasswordFragment.ResetCallback callback) {
        owner = callback;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.fragment.showDialog(p1);
    }
}
