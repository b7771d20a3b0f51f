/*
 * Cancelling dialog 100118 reports it dismissed to the OptionsFragment, the same result
 * ErrorOkListener gives for its button.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnCancelListener {
    final SnapShotNavigator owner;

    CancelDialogListener2(SnapShotNavigator owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.owner.onDialogDismissed(100118);
    }
}
