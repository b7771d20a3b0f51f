/*
 * Continue-button handler for UsernameLoginFragment's invalid-phone dialog; it reports action
 * 90111, matching the dialog's id.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class WrongPhoneOkListener implements DialogInterface.OnClickListener {
    final UsernameLoginFragment owner;

    WrongPhoneOkListener(UsernameLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        owner.onDialogAction(90111);
    }
}
