/*
 * Asks for the phone number that a login code is sent to. onCreateView sets the login state to
 * number entry and wires the send button to SendOtpClickListener and the username link to
 * UsernameSwitchClickListener. The send listener checks the number through the static bridge. A
 * rejected number opens the wrong-number dialog that buildDialogHolder creates for that id, and
 * its listeners report back to this fragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.OtpFlowCallbacks;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.ReceiversServices.ConnectionView;

public class OtpNumberFragment extends AbstractFragment {
    /**
     * This must match the literal 70111 in OtpNumberRetryListener.
     */
    private final int wrongNumberDialogId = 70111;
    private final int secondDialogId = 70112;
    /**
     * Set in onAttach only when the activity implements OtpFlowCallbacks; onCreateView and
     * SendOtpClickListener use it without a null check.
     */
    OtpFlowCallbacks host = null;
    EditText numberField;

    // Gives the click listeners access to the private number check
    static boolean isValidNumber(OtpNumberFragment fragment, String number){
        return fragment.isValidNumber(number);
    }

    private boolean isValidNumber(String number){
        // Only exactly ten ASCII digits pass, with nothing trimmed first: "1234567890" passes,
        // while "12345" or a number with a leading space fails. Because of this, the trim in
        // SendOtpClickListener never changes an accepted value.
        if(!number.matches("\\d{10}")) {
            showDialogById(wrongNumberDialogId);
            return false;
        }
        return true;
    }

    @Override
    public VayoDialogFragment buildDialogHolder(int dialogId) {
        CustomDialog.Builder builder = null;
        // Only wrongNumberDialogId gets a dialog built here. Other ids fall back to the base class.
        if(dialogId == wrongNumberDialogId){
            builder = new CustomDialog.Builder(wrongNumberDialogId);
            builder.setTitle2((CharSequence)null);
            builder.setMessageResId(R.string.DIALOG_OTP_WRONG_PHONE);
            builder.setPositiveResId(R.string.Continue);
            // The dialog cannot be dismissed by back or an outside tap, so the user has to press
            // Continue.
            builder.setCancelable2(false);
            builder.setButtonClickListener(new OtpNumberRetryListener(this));
            builder.setCancelListener(new OtpNumberCancelListener(this));
        }
        VayoDialogFragment frag;
        // A null builder means the id was not recognised here, so the base class decides what to
        // build.
        if(builder == null) frag = super.buildDialogHolder(dialogId);
        else {
            frag = new VayoDialogFragment();
            frag.setDialogBuilder(builder);
        }
        return frag;
    }

    @Override
    public boolean canPop() {
        if(getActivity() instanceof ConnectionView) {
            ((ConnectionView) getActivity()).refresh();
            return true;
        }
        else {
            return false;
        }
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
        View mView = inflater.inflate(R.layout.otp_number_fragment, container, false);
        numberField = (EditText)mView.findViewById(R.id.otp_et_number);
        // The host is dereferenced here without a check, so the activity must implement
        // OtpFlowCallbacks.
        host.setState(LoginSession.LoginState.STATE_ENTER_NUMBER);
        mView.findViewById(R.id.otp_btn_send).setOnClickListener(
                new SendOtpClickListener(this));
        mView.findViewById(R.id.clktv_login_with_username).setOnClickListener(
                new UsernameSwitchClickListener(this));

        return mView;
    }
}
