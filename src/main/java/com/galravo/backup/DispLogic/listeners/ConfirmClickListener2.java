/*
 * Dialog button handler that dismisses dialog 100126 through the ItemLinkFetchCallback's owner,
 * whichever button is pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmClickListener2 implements DialogInterface.OnClickListener {

	final ItemLinkFetchCallback callback;

	ConfirmClickListener2(ItemLinkFetchCallback fetchCallback) {
		callback = fetchCallback;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		callback.owner.dismissDialog(100126);
	}

}
