/*
 * Handles the buttons of dialog 80111 on the contacts screen: any button hides it, and only the
 * positive button reloads contacts, with true passed to loadContacts.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {

    final CloudContactsFragment fragment;

    CancelConfirmListener (CloudContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.hideDialog(80111);
        if (which == DialogInterface.BUTTON_POSITIVE)
            fragment.loadContacts(true);
    }
}
