package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final ContactsFragment fragment;

    DialogCancelListener5 (ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling only records event 80111. No other state changes.
        fragment.trackEvent(80111);
    }
}
