/*
 * Continue-button handler for the wrong-number dialog. It reports action 70111, the same id under
 * which OtpNumberFragment builds that dialog.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class OtpNumberRetryListener implements DialogInterface.OnClickListener {
    final OtpNumberFragment owner;

    OtpNumberRetryListener(OtpNumberFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.onDialogAction(70111);
    }
}
