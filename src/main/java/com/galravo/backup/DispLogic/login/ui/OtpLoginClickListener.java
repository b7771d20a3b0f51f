/*
 * Handles the login button on the code-entry screen. It does nothing while the code field is
 * empty; otherwise it submits the code without the agreement flag, so the service starts
 * authentication.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.text.TextUtils;
import android.view.View;

class OtpLoginClickListener implements View.OnClickListener {

    final OtpPasswordFragment owner;

    OtpLoginClickListener(OtpPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View p1) {
        if(TextUtils.isEmpty(owner.passwordField.getText().toString())) return;
        OtpPasswordFragment.submitOtp(owner, false);
    }
}
