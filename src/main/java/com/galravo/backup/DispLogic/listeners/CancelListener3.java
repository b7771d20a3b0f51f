/*
 * When the confirmation dialog is cancelled, passes it to the album fragment's showDialog, reached
 * through DeleteClickListener and its owner.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelListener3 implements DialogInterface.OnCancelListener {
	final DeleteClickListener owner;

	CancelListener3(DeleteClickListener _owner) {
		owner = _owner;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		owner.owner.fragment.showDialog(arg0);
	}
}
