/*
 * Any button hides dialog 80112. Only the positive button then shows dialog 80113, so the second
 * confirmation never opens over the first.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

/**
 * First confirmation of deleting all cloud contacts: accepting asks the second confirmation.
 */
class DeleteStep1ConfirmListener implements DialogInterface.OnClickListener {
	final CloudContactsFragment owner;

	DeleteStep1ConfirmListener(CloudContactsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.hideDialog(80112);
		if (arg1 == DialogInterface.BUTTON_POSITIVE) {
			owner.showDialog(80113);
		}
	}
}
