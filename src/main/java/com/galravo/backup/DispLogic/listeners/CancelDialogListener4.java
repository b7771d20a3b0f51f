/*
 * On cancel, passes the dialog to MediaBackupFragment's showDialog; the fragment is the only state
 * this listener holds.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelDialogListener4 implements DialogInterface.OnCancelListener {

	final MediaBackupFragment owner;

	CancelDialogListener4(MediaBackupFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		owner.showDialog(dialog);
	}
}
