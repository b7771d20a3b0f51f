/*
 * Callbacks the login fragments reach through their activity. Through them the fragments set the
 * login state, pass the phone number and code, start SMS retrieval and register a phone-number
 * listener.
 */
package com.galravo.backup.DispLogic.login.contract;

import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.Protocol.LoginSession;

public interface OtpFlowCallbacks {
    void setState(LoginSession.LoginState s);
    void sendPhoneNumber(String s);

    void startSmsRetriever();

    void submitOtpCode(String s);

    String getOtpCode();

    void setOtpListener(LoginActivity.PhoneNumberListener l);
}
