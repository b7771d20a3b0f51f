/*
 * Cancelling the dialog only removes it from the options fragment by its id; the fragment itself
 * stays open.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class OptionsCancelListener implements DialogInterface.OnCancelListener {
	final OptionsFragment host;

	OptionsCancelListener(OptionsFragment host) {
		this.host = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		host.removeDialog(100113);
	}
}
