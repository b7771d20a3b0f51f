/*
 * Any button of dialog 100118, the not-supported message from SnapShotNavigator, reports that
 * dialog dismissed to the OptionsFragment, whichever button was pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final SnapShotNavigator owner;

    ErrorOkListener(SnapShotNavigator owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.onDialogDismissed(100118);
    }
}
