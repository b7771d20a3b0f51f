/*
 * Hides dialog 80112 on the contacts screen when that dialog is cancelled; nothing else changes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ReminderCancelListener implements DialogInterface.OnCancelListener {

    final CloudContactsFragment fragment;

    ReminderCancelListener (CloudContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.hideDialog(80112);
    }
}
