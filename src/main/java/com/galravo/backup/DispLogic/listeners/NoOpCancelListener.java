/*
 * Cancel listener for an OptionsFragment dialog; onCancel has an empty body, so a cancel triggers
 * nothing further.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {

    final OptionsFragment owner;

    NoOpCancelListener(OptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
