/*
 * Handles the login button on the username screen. An invalid phone stops the click after the
 * fragment shows its error dialog, and an empty password stops it silently. Otherwise it hides the
 * keyboard, shows dialog 3, trims both fields and stores them with the stay-connected choice. It
 * then drives the login session and service through the activity.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.text.TextUtils;
import android.view.View;

import com.galravo.backup.DispLogic.login.contract.OtpFlowCallbacks;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.ReceiversServices.ConnectionService;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.config.HttpRequest;

class LoginClickListener implements View.OnClickListener {
    final UsernameLoginFragment owner;

    LoginClickListener(UsernameLoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if(!UsernameLoginFragment.isValidPhone(owner, owner.phoneField.getText().toString())) return;

        if(TextUtils.isEmpty(owner.passwordField.getText().toString())){
            return;
        }
        owner.hideKeyboard();

        owner.showDialogById(3);

        String u = owner.phoneField.getText().toString().trim(), p = owner.passwordField.getText().toString().trim();
        AppSettings.defaultProps.setUsername(u);
        AppSettings.defaultProps.setPassword(p);

        // These HttpRequest fields are static, so the values are shared process-wide rather than
        // held by this screen.
        HttpRequest.mobile = u;
        HttpRequest.password = p;
        AppSettings.defaultProps.saveCredentials = owner.stayConnectedBox.isChecked();

        if(owner.getActivity() instanceof ConnectionView){
            // Like the SMS-code screens, the screen hands what was typed to the login session, where
            // the handler looks for it to refuse with the invalid-login message and leave the screen.
            final OtpFlowCallbacks host = (OtpFlowCallbacks) owner.getActivity();
            host.setState(LoginSession.LoginState.STATE_VALIDATE_OTP);
            host.sendPhoneNumber(u);
            host.submitOtpCode(p);
            final ConnectionService.ServiceBinder binder = ((ConnectionView)owner.getActivity()).getService();
            // Sends one more than the binder's current connection state, so a state of 4 sends 5,
            // before authentication is started.
            binder.sendOtpCode(binder.getConnectionState() + 1);
            binder.startAuthentication();
        }
        else throw new RuntimeException("WAHHHHA");
    }
}
