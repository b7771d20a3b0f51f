/*
 * Handles the agree button of AgreementFragment. When the activity is a ConnectionView, it shows
 * dialog 3 and then asks the bound service to accept the agreement.
 */
package com.galravo.backup.DispLogic.login.ui;

import android.view.View;

import com.galravo.backup.ReceiversServices.ConnectionView;

class AgreeClickListener implements View.OnClickListener {

    final AgreementFragment owner;

    AgreeClickListener(AgreementFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        if(owner.getActivity() instanceof ConnectionView){
            // Any exception from showing the dialog is swallowed, so acceptAgreement still runs.
            try { owner.showDialogById(3); }
            catch (Exception ignored) {}
            //noinspection ConstantConditions
            ((ConnectionView) owner.getActivity()).getService().acceptAgreement();
        }
    }
}
