/*
 * Cancel handler for the wrong-number dialog built by OtpNumberFragment; it hands the cancelled
 * dialog to the fragment's showDialog.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class OtpNumberCancelListener implements DialogInterface.OnCancelListener {
    final OtpNumberFragment owner;

    OtpNumberCancelListener(OtpNumberFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.showDialog(p1);
    }
}
