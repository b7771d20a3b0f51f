/*
 * Cancelling the settings dialog removes it through the owner held by the logout listener; nothing
 * else changes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnCancelListener {
	final MyAccountLogoutListener host;

	SettingsCancelListener(MyAccountLogoutListener host) {
		this.host = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		host.owner.removeDialog(110111);
	}
}
