/*
 * Closes a cancelled dialog through the owner of the action mode callback it was built with.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener3 implements android.content.DialogInterface.OnCancelListener {
    final ActionModeCallback actionModeCallback;

    DialogCancelListener3(ActionModeCallback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
        actionModeCallback.owner.closeDialog(dialog);
	}
}
