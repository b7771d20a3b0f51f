/*
 * Screen for resetting a password by phone number. It fills in the number passed through
 * newInstance, wires the send button, checks for ten digits, and defines the dialogs and the
 * request callback. ResetCallback shows progress dialog 3 when the request starts and dismisses it
 * on every outcome. It then shows either the success dialog or an error dialog, built on the spot,
 * with the request's message or a generic failure text.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.CallbackRequest;

public class ResetPasswordFragment extends AbstractFragment 
{

    /**
     * Only the first two ids are built in buildDialogHolder; errorDialogId is built directly in
     * ResetCallback.onError.
     */
    private static final int wrongPhoneDialogId = 60111;
    private static final int resetDoneDialogId = 60112;
    private static final int errorDialogId = 60113;
    EditText phoneInput;

    @Override
    public VayoDialogFragment buildDialogHolder(int dialogId)
    {
        CustomDialog.Builder dlg = null;
        switch (dialogId)
        {
            // The wrong-phone dialog cannot be cancelled and offers a single Continue button.
            case wrongPhoneDialogId:
                dlg = new CustomDialog.Builder(wrongPhoneDialogId);
                dlg.setTitle2((CharSequence) null);
                dlg.setMessageResId(R.string.DIALOG_OTP_WRONG_PHONE);
                dlg.setPositiveResId(R.string.Continue);
                dlg.setCancelable2(false);
                dlg.setButtonClickListener(new ResendRetryListener(this));
                dlg.setCancelListener(new ResendCancelListener(this));
                break;

            case resetDoneDialogId:
                dlg = new CustomDialog.Builder(resetDoneDialogId);
                dlg.setTitle2((CharSequence) null);
                dlg.setMessage(getString(R.string.message_reset_password_succeded));
                dlg.setPositiveResId(R.string.Continue);
                dlg.setCancelable2(false);
                dlg.setButtonClickListener(new ConfirmDialogListener(this));
                dlg.setCancelListener(new CancelDialogListener(this));
                break;           
                
        }
        if (dlg == null)
        {
            return super.buildDialogHolder(dialogId);
        }
        VayoDialogFragment holder = new VayoDialogFragment();
        holder.setDialogBuilder(dlg);
        return holder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.reset_password_fragment, container, false);
        phoneInput = (EditText) view.findViewById(R.id.otp_rp_et_number);
        // getArguments() is null when the fragment was not created through newInstance, and this
        // line would then throw.
        String phone = getArguments().getString("extra_phone");
        if (!TextUtils.isEmpty(phone))
        {
            phoneInput.setText(phone);
        }
        view.findViewById(R.id.otp_rp_btn_send).setOnClickListener(new ResendClickListener(this));
        return view;
    }

    // A phone number must consist of exactly ten digits
    boolean isValidPhone(String phone) 
    {
        // matches needs the whole string to be exactly ten digits, so 1234567890 passes while a
        // leading + or spaces fail. A failure shows the wrong-phone dialog as a side effect, and a
        // null phone throws.
        if (!phone.matches("\\d{10}")) 
        {
        	showDialog(ResetPasswordFragment.wrongPhoneDialogId);
            return false;
        }
        return true;
    }

    /**
     * Stores the phone under extra_phone, the key onCreateView reads; a null or empty value leaves
     * the field blank.
     */
    public static ResetPasswordFragment newInstance(String phone)
    {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("extra_phone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner, not static, so each callback is tied to the fragment instance that created it and
     * uses that instance's dialogs.
     */
    public class ResetCallback implements AsyncRequest.RequestListener<CallbackRequest>
    {
        final ResetPasswordFragment fragment = ResetPasswordFragment.this;

        @Override
        public void onStart(CallbackRequest request)
        {
            // The same id is dismissed in onAbort, onSuccess and onError, so it must stay the
            // same in all four places.
            showDialog(3);
        }

        @Override
        public void onAbort(CallbackRequest request)
        {
            dismissDialog(3);
        }

        @Override
        public void onSuccess(CallbackRequest result)
        {
            // Any exception from dismissing is ignored, so the result is still handled.
            try
            {
                dismissDialog(3);
            } catch (Exception e)
            {
            }
            // An unregistered result goes to onError, with the status in the exception's message;
            // any other result shows the success dialog.
            if (result.isUnregistered())
            {
            	// onError dismisses dialog 3 again inside its own catch, so an exception from that
            	// second dismissal is swallowed.
            	onError(result, new Exception("Failed with status: " + result.getStatus5()));
            } else
            {
            	showDialog(resetDoneDialogId);
            }
        }

        @Override
        public void onError(CallbackRequest request, Exception exception)
        {
            try
            {
                dismissDialog(3);
            } catch (Exception e)
            {
            }
            final AbstractFragment fragment = ResetPasswordFragment.this;
            CustomDialog.Builder dlg = new CustomDialog.Builder(errorDialogId);
            dlg.setTitle2((CharSequence) null);
            // Uses the request's message when it is non-empty, otherwise the generic failure text;
            // the exception's own message is never shown.
            dlg.setMessage((request.getMessage() != null && request.getMessage().length() > 0) 
            		? request.getMessage() : getString(R.string.Procedure_failure));
            dlg.setPositiveResId(R.string.OK);
            dlg.setCancelable2(false);
            dlg.setButtonClickListener(new InnerConfirmListener(this));
            dlg.setCancelListener(new InnerCancelListener(this));
            // Shown through showCustomDialog rather than buildDialogHolder, so it is built again
            // with the current message each time.
            fragment.showCustomDialog(dlg, errorDialogId);
        }
    }
}
