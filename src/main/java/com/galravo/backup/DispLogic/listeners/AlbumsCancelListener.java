/*
 * On cancel, passes the cancelled dialog to showDialog on the outer fragment of the albums action
 * mode callback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AlbumsCancelListener implements DialogInterface.OnCancelListener {

	final AlbumsActionModeCallback owner;

	AlbumsCancelListener(AlbumsActionModeCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.outer.showDialog(dialog);			
	}
}
