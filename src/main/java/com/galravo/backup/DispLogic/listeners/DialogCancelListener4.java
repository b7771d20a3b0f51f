/*
 * On cancel, passes the cancelled dialog to the album fragment's showDialog, reached through the
 * owning ActionModeCallback2.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	final ActionModeCallback2 owner;

	DialogCancelListener4(ActionModeCallback2 _owner) {
		owner = _owner;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.fragment.showDialog(arg0);
	}
}
