/*
 * Login screen that takes a phone and password instead of an SMS code. onCreateView can prefill
 * both fields from AppSettings and sets the stay-connected box from the arguments. It wires
 * LoginClickListener and ForgotPasswordClickListener, which read the package-private fields
 * directly. The phone check shows the dialog built by buildDialogHolder for id 90111, whose button
 * and cancel listeners report back to this fragment.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppSettings;

public class UsernameLoginFragment extends AbstractFragment {

    /**
     * Package-private so the click listeners in this package can read the typed values and the
     * checkbox.
     */
    EditText phoneField, passwordField;
    CheckBox stayConnectedBox;
    /**
     * The literal 90111 is also used by buildDialogHolder and WrongPhoneOkListener, so all three
     * must stay equal.
     */
    private final int dialogId = 90111;

    // Gives the click listeners access to the private phone check
    static boolean isValidPhone(UsernameLoginFragment fragment, String phone){
        return fragment.isValidPhone(phone);
    }

    /**
     * Only emptiness and length are checked, on the untrimmed text: 21 characters fails, while
     * "abc" or a string of spaces passes.
     */
    private boolean isValidPhone(String phone){
        if(TextUtils.isEmpty(phone) || phone.length() > 20){
            showDialogById(dialogId);
            return false;
        }
        return true;
    }

    @Override
    public VayoDialogFragment buildDialogHolder(int dialogId) {
        CustomDialog.Builder builder = null;
        // The dialog reuses the wrong-phone message of the number screen, cannot be cancelled by
        // the user and offers a Continue button.
        if(dialogId == 90111){
            builder = new CustomDialog.Builder(90111);
            builder.setTitle2((CharSequence)null);
            builder.setMessageResId(R.string.DIALOG_OTP_WRONG_PHONE);
            builder.setPositiveResId(R.string.Continue);
            builder.setCancelable2(false);
            builder.setButtonClickListener(new WrongPhoneOkListener(this));
            builder.setCancelListener(new UsernameCancelListener(this));
        }
        VayoDialogFragment frag;
        // Ids other than 90111 are left to the base class.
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
        else return super.canPop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.login_username_fragment, container, false);

        phoneField = (EditText)mView.findViewById(R.id.login_et_mobile);
        passwordField = (EditText)mView.findViewById(R.id.login_et_password);
        stayConnectedBox = (CheckBox)mView.findViewById(R.id.login_chkbox_stay_connected);

        // Without arguments, the fields stay blank and the checkbox keeps its layout default.
        if(getArguments() != null){
            // Saved credentials are filled in when saving is on in AppSettings or the
            // show-account-data flag is set. UsernameSwitchClickListener passes newInstance(true,
            // true), so that path always prefills and checks the box.
            if(AppSettings.defaultProps.saveCredentials || getArguments().getBoolean(
                    "EXTRA_SHOW_ACCOUNT_DATA", false)){
                phoneField.setText(AppSettings.defaultProps.getUsername());
                passwordField.setText(AppSettings.defaultProps.getPassword());
            }
            stayConnectedBox.setChecked(getArguments().getBoolean("EXTRA_SAVE_CREDENTIALS", false));
        }
        mView.findViewById(R.id.login_btn_login).setOnClickListener(
                new LoginClickListener(this));
        mView.findViewById(R.id.clktv_forget_password).setOnClickListener(
                new ForgotPasswordClickListener(this));

        return mView;
    }

    /**
     * The keys match those read in onCreateView. saveCredentials sets the initial stay-connected
     * box, and showAccountData forces prefilling.
     */
    public static UsernameLoginFragment newInstance(boolean saveCredentials, boolean showAccountData){
        UsernameLoginFragment instance = new UsernameLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_SAVE_CREDENTIALS", saveCredentials);
        args.putBoolean("EXTRA_SHOW_ACCOUNT_DATA", showAccountData);
        instance.setArguments(args);
        return instance;
    }
}
