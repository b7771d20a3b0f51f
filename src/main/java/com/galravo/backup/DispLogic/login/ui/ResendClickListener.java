/*
 * Handles the resend button: validates the phone input, starts an asynchronous CallbackRequest
 * with the trimmed number and a new ResetCallback bound to this fragment, then hides the keyboard.
 * Invalid input returns before any request is made.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.view.View;

import com.galravo.backup.Protocol.CallbackRequest;

class ResendClickListener implements View.OnClickListener {

    final ResetPasswordFragment owner;

    ResendClickListener(ResetPasswordFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if(!owner.isValidPhone(owner.phoneInput.getText().toString())) return;

        CallbackRequest callback = new CallbackRequest(owner.phoneInput.getText().toString().trim(),
                owner.new ResetCallback());
        callback.startAsync(true);

        owner.hideKeyboard();
    }
}
