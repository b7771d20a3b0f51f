/*
 * Handles a dialog cancel for a LoginProtocol by first running its own onCancel and then stopping
 * the running sync through the service binder.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final LoginProtocol handler;
	
	CancelListener(LoginProtocol handler){
		this.handler = handler;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		handler.onCancel(dialog);	
		// Runs after the protocol's cancel handling, so that code still sees the sync in progress.
		handler.service.binder.stopSync();
	}
	
}
