/*
 * Cancelling the terms failure dialog closes dialog 10111 and then triggers the activity's back
 * handling, the same steps TermsOkClickListener takes on a button.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class TermsCancelListener implements DialogInterface.OnCancelListener
{
    final TermsOfUseFragment owner;

    TermsCancelListener(TermsOfUseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        owner.dismissDialog(10111);
        owner.getActivity().onBackPressed();
    }
}
