/*
 * Stops the running sync through LoginProtocol's service binder whichever dialog button is
 * pressed, since which is ignored.
 */
package com.galravo.backup.Protocol;

import android.content.DialogInterface;

class ClickListener implements DialogInterface.OnClickListener {
	final LoginProtocol handler;
	
	ClickListener(LoginProtocol handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 handler.service.binder.stopSync();
	}
}
