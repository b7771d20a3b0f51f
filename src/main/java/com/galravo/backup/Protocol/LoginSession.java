/*
 * Mutable holder for one login attempt's phone number, entered code and step.
 * ConnectionDialogHandler gets it from the binder and shows the invalid-login dialog only when the
 * session exists and both phone and code are non-null.
 */
package com.galravo.backup.Protocol;

public class LoginSession {

    public enum LoginState {
        STATE_DEFAULT,
        STATE_ENTER_NUMBER,
        STATE_VALIDATE_OTP
    }

    private String phone, code;
    /**
     * Both constructors leave the state at STATE_DEFAULT; only setState changes it.
     */
    private LoginState state = LoginState.STATE_DEFAULT;

    public LoginSession(){
        // Phone and code start as null, which the invalid-login check treats as having no saved
        // session.
        this(null, null);
    }

    public LoginSession(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public LoginState getState() {
        return state;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(LoginState state) {
        this.state = state;
    }
}
