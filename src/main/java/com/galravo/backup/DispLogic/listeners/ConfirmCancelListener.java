/*
 * When the dialog is cancelled, removes it from the media backup fragment and then closes that
 * fragment, so cancelling leaves the screen.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener {
	final MediaBackupFragment host;

	ConfirmCancelListener(MediaBackupFragment host) {
		this.host = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		host.removeDialog(20113);
		host.finishFragment();
	}
}
