/*
 * Cancelling the second delete confirmation only hides dialog 80113 through the owning
 * CloudContactsFragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DeleteStep2CancelListener implements DialogInterface.OnCancelListener {
	final CloudContactsFragment fragment;

	DeleteStep2CancelListener(CloudContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.hideDialog(80113);
	}
}
