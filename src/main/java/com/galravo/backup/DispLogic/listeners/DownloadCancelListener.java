/*
 * Dialog cancel handler that dismisses dialog 100126 through the ItemLinkFetchCallback's owner,
 * matching what ConfirmClickListener2 does on a button press.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final ItemLinkFetchCallback callback;

	DownloadCancelListener(ItemLinkFetchCallback fetchCallback) {
		callback = fetchCallback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.owner.dismissDialog(100126);
	}

}
