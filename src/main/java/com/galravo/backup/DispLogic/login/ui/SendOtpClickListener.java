/*
 * Handles the send button on the number screen. Once the number passes the ten-digit check, it
 * gives the host the trimmed number and a null code, then starts SMS retrieval. It then hides the
 * keyboard, shows dialog 3 and asks the service to start authentication.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.view.View;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.ReceiversServices.ConnectionView;

import java.util.logging.Level;

class SendOtpClickListener implements View.OnClickListener {

    final OtpNumberFragment owner;

    SendOtpClickListener(OtpNumberFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if(!OtpNumberFragment.isValidNumber(owner, owner.numberField.getText().toString())) return;
        owner.host.sendPhoneNumber(owner.numberField.getText().toString().trim());
        owner.host.submitOtpCode(null);
        owner.host.startSmsRetriever();
        owner.hideKeyboard();
        // The finally block still starts authentication when showing dialog 3 throws, because the
        // exception is swallowed first; a failure to show the dialog does not block the request.
        try { owner.showDialogById(3); }
        catch (Exception ignored){}
        finally {
            if(owner.getActivity() instanceof ConnectionView) {
                //noinspection ConstantConditions
                ((ConnectionView) owner.getActivity()).getService().startAuthentication();
            }
            else AppLog.logMessage(Level.SEVERE, "Current activity not bound to ILoginServiceCommunicate");
        }
    }
}
