/*
 * Handles the agree button on the code-entry screen. It does nothing while the code field is
 * empty; otherwise it submits the code with the agreement flag set, so the service is asked to
 * accept the agreement.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.text.TextUtils;
import android.view.View;

class OtpAgreeClickListener implements View.OnClickListener {

    final OtpPasswordFragment owner;

    OtpAgreeClickListener(OtpPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View p1) {
        if(TextUtils.isEmpty(owner.passwordField.getText().toString())) return;
        OtpPasswordFragment.submitOtp(owner, true);
    }
}
