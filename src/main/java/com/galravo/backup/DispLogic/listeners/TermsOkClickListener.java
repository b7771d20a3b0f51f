/*
 * Any button on the terms failure dialog closes dialog 10111 and then triggers the activity's back
 * handling, matching TermsCancelListener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class TermsOkClickListener implements DialogInterface.OnClickListener
{
    final TermsOfUseFragment owner;

    TermsOkClickListener(TermsOfUseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        owner.dismissDialog(10111);
        owner.getActivity().onBackPressed();
    }
}
