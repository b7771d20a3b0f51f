/*
 * Handles the username-login link on the number screen. It opens UsernameLoginFragment with both
 * flags true, so saved credentials are filled in and the box starts checked, passing false to
 * showFragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.view.View;

class UsernameSwitchClickListener implements View.OnClickListener {

    final OtpNumberFragment owner;

    UsernameSwitchClickListener(OtpNumberFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.showFragment(UsernameLoginFragment.newInstance(true, true), false);
        owner.hideKeyboard();
    }
}
