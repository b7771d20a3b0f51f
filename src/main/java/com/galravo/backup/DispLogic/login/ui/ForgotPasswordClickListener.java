/*
 * Handles the forgot-password link: hides the keyboard and opens a ResetPasswordFragment seeded
 * with the untrimmed phone field text, passing true to showFragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final UsernameLoginFragment owner;

    ForgotPasswordClickListener(UsernameLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.hideKeyboard();
        owner.showFragment(ResetPasswordFragment.newInstance(owner.phoneField.getText().toString()), true);
    }
}
