/*
 * Cancel handler for UsernameLoginFragment's invalid-phone dialog; it passes the cancelled dialog
 * to the fragment's showDialog.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.DialogInterface;

class UsernameCancelListener implements DialogInterface.OnCancelListener {
    final UsernameLoginFragment owner;

    UsernameCancelListener(UsernameLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface p1) {
        owner.showDialog(p1);
    }
}
