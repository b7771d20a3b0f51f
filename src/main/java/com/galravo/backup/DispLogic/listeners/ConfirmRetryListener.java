/*
 * Closes RemoteDeleteCallback's partial-failure dialog 100113. Only when retry is true does it
 * reload the folder at the top of the fragment's history with the same snapshot.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmRetryListener implements DialogInterface.OnClickListener {

	final RemoteDeleteCallback owner;

	/**
	 * RemoteDeleteCallback sets this from isTopItem, so a reload follows only when the whole grid
	 * was visible.
	 */
	final boolean retry;

	ConfirmRetryListener(RemoteDeleteCallback owner, boolean retry) {
		this.owner = owner;
		this.retry = retry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.fragment.hideDialog(100113);
		if (retry)
			owner.owner.fragment.loadHistoryItem(owner.owner.fragment.snapShot, owner.owner.fragment.history.peek(), true, true);
	}

}
