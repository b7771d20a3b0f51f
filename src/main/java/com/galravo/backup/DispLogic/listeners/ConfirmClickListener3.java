/*
 * Closes dialog 80113 on any button. Only for the positive button does it ask the contacts
 * fragment to load contacts, passing false.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmClickListener3 implements DialogInterface.OnClickListener {
	final CloudContactsFragment owner;

	ConfirmClickListener3(CloudContactsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.hideDialog(80113);
		switch (arg1) {
			case DialogInterface.BUTTON_POSITIVE:
				owner.loadContacts(false);
				break;
		}
	}
}
