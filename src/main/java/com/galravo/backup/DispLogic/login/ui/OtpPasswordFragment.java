/*
 * Code-entry screen that follows the number screen. When the arguments carry an agreement text,
 * the screen shows it with an agree button; otherwise it shows a plain login button. Either
 * button, once the code field is not empty, calls submitOtp, which hands the code and
 * stay-connected choice to the host and settings. It then starts agreement acceptance or
 * authentication on the service. While the view exists, the fragment is registered with the host
 * as a phone-number listener, so the title can show the number.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.LoginActivity;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.OtpFlowCallbacks;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

public class OtpPasswordFragment extends AbstractFragment implements LoginActivity.PhoneNumberListener {

    EditText passwordField;
    CheckBox stayConnectedBox;
    TextView titleView;
    /**
     * Set in onCreateView from whether an agreement text was passed; canPop reads it to choose
     * between skipping login and stopping sync.
     */
    boolean hasAgreement = false;
    /**
     * Set in onAttach only when the activity implements OtpFlowCallbacks.
     */
    OtpFlowCallbacks host = null;

    // Gives the click listeners access to the private submit
    static void submitOtp(OtpPasswordFragment fragment, boolean withAgreement){
        fragment.submitOtp(withAgreement);
    }

    /**
     * An empty or null phone selects the plain title, and any other value is formatted into the
     * code title. Any exception, such as titleView still being null before onCreateView, is
     * swallowed, so a call from onPhoneNumber never fails.
     */
    private void setTitleCode(String phone){
        try {
            titleView.setText(TextUtils.isEmpty(phone) ?
                    getString(R.string.otp_password_screen_title) :
                    String.format(getString(R.string.otp_password_screen_title_code), phone));
        } catch (Exception ignored) {}
    }

    @Override
    public boolean canPop() {
        if(getActivity() instanceof ConnectionView) {
            if(hasAgreement) {
                ((ConnectionView) getActivity()).getService().skipLogin();
            }
            else {
                ((ConnectionView) getActivity()).getService().stopSync();
            }
            return true;
        }
        else return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //noinspection ConstantConditions
        if(getActivity() instanceof OtpFlowCallbacks){
            host = (OtpFlowCallbacks)getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.otp_password_fragment, container, false);
        titleView = (TextView)mView.findViewById(R.id.tv_insert_top_password);
        passwordField = (EditText)mView.findViewById(R.id.otp_et_password);
        stayConnectedBox = (CheckBox)mView.findViewById(R.id.otp_chkbox_stay_connected);

        // The host is used here without the null check applied a few lines below, so the activity
        // must implement OtpFlowCallbacks.
        host.setState(LoginSession.LoginState.STATE_VALIDATE_OTP);

        // The plain title is shown until onPhoneNumber supplies a number.
        setTitleCode(null);
        String agreement = getArguments().getString("extra_agreement_text");
        final boolean isRegistered =
                getArguments().getBoolean("extra_user_registered", false);
        // Only null counts as no agreement: newInstance(null, x) shows the login button, while
        // newInstance("", x) shows the agreement layout with empty text.
        hasAgreement = agreement != null;
        if(hasAgreement) {
            mView.findViewById(R.id.otp_agreement_layout).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.otp_btn_login).setVisibility(View.GONE);

            ((TextView)mView.findViewById(R.id.agreement_textview_content)).setText(
                    agreement);

            ((Button)mView.findViewById(R.id.agreement_button_agree)).setText(
                    isRegistered ? R.string.button_registered_agree : R.string.button_unregistered_agree);
            mView.findViewById(R.id.agreement_button_agree).setOnClickListener(
                    new OtpAgreeClickListener(this));
        }
        else {
            mView.findViewById(R.id.otp_agreement_layout).setVisibility(View.GONE);
            mView.findViewById(R.id.otp_btn_login).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.otp_btn_login).setOnClickListener(
                    new OtpLoginClickListener(this));
        }

        // Registration is paired with the unregistration in onDestroyView, so the host does not
        // call back into a destroyed view.
        if(host != null) host.setOtpListener(this);

        return mView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so that no callback reaches titleView while the view is torn
        // down.
        if(host != null) host.setOtpListener(null);
        super.onDestroyView();
    }

    /**
     * The keys match those read in onCreateView. Passing null as the agreement selects the plain
     * login button.
     */
    public static OtpPasswordFragment newInstance(String agreement, boolean isRegistered) {
        OtpPasswordFragment instance = new OtpPasswordFragment();
        Bundle args = new Bundle();
        args.putString("extra_agreement_text", agreement);
        args.putBoolean("extra_user_registered", isRegistered);
        instance.setArguments(args);
        return instance;
    }

    /**
     * The steps run in this order: hide the keyboard, try dialog 3 (any failure is ignored), hand
     * the trimmed code to the host, record the stay-connected choice, set the stored username,
     * then call the service. With the box unchecked and getOtpCode returning "1234", the username
     * becomes "1234"; with the box checked, or a null code, it becomes "".
     */
    private void submitOtp(boolean withAgreement){
        hideKeyboard();
        try { showDialogById(3); }
        catch (Exception ignored){}

        host.submitOtpCode(passwordField.getText().toString().trim());
        AppSettings.defaultProps.isOTPToStayConnected = stayConnectedBox.isChecked();

        AppSettings.defaultProps.setUsername(AppSettings.defaultProps.isOTPToStayConnected || host.getOtpCode() == null ?
                "" : host.getOtpCode());
        // Without a ConnectionView activity, nothing is sent to the service and only a severe log
        // entry is written.
        if(getActivity() instanceof ConnectionView) {
            if(withAgreement)
                ((ConnectionView) getActivity()).getService().acceptAgreement();
            else
                ((ConnectionView) getActivity()).getService().startAuthentication();
        }
        else AppLog.logMessage(Level.SEVERE, "not attached to activity.");
    }

    @Override
    public void onPhoneNumber(String phone) {
        setTitleCode(phone);
    }
}
