/*
 * Shows an agreement text as a list with one row per line. The title and the agree button text are
 * chosen by whether the user is registered. Both values travel in the fragment arguments set by
 * newInstance and are read back in onCreateView. Going back tells the service to skip login, and
 * the agree button is handled by AgreeClickListener.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.TextStyleArrayAdapter;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.login.contract.OtpFlowCallbacks;
import com.galravo.backup.ReceiversServices.ConnectionView;

public class AgreementFragment extends AbstractFragment {
    /**
     * Stays null unless the attached activity implements OtpFlowCallbacks; it is set in onAttach.
     */
    OtpFlowCallbacks host = null;
    private ListView agreementList;

    /**
     * The two argument keys must match the ones read in onCreateView. A null agreement is allowed
     * and is shown as an empty list row.
     */
    public static AgreementFragment newInstance(String agreement, boolean isRegistered) {
        AgreementFragment instance = new AgreementFragment();
        Bundle args = new Bundle();
        args.putString("extra_agreement_text", agreement);
        args.putBoolean("extra_user_registered", isRegistered);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public boolean canPop() {
        if(getActivity() instanceof ConnectionView) {
            ((ConnectionView) getActivity()).getService().skipLogin();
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
        View mView = inflater.inflate(R.layout.login_agreement_fragment, container, false);

        String agreement = getArguments().getString("extra_agreement_text");
        // A null text becomes empty so split cannot fail. "".split("\n") still yields one empty
        // string, so the list shows a single blank row, while "A\nB" gives two rows.
        if(agreement == null) agreement = "";
        // If the flag is missing from the arguments, it defaults to false and the unregistered
        // title and button text are used.
        final boolean isRegistered = getArguments().getBoolean("extra_user_registered", false);

        this.agreementList = (ListView)mView.findViewById(R.id.agreement_simple_textual_listView);
        ((TextView)mView.findViewById(R.id.agreement_textview_title)).setText(
                isRegistered ? R.string.agreement_registered_title : R.string.agreement_unregistered_title);

        // Each line of the agreement becomes one list row rendered with simple_textual_record.
        this.agreementList.setAdapter(new TextStyleArrayAdapter(getActivity(),
                R.layout.simple_textual_record, agreement.split("\n")));


        ((Button)mView.findViewById(R.id.agreement_button_agree)).setText(
                isRegistered ? R.string.button_registered_agree : R.string.button_unregistered_agree);
        // The agree button keeps a reference to this fragment so its click can reach
        // showDialogById and the activity.
        mView.findViewById(R.id.agreement_button_agree).setOnClickListener(
                new AgreeClickListener(this));
        return mView;
    }
}
