/*
 * Handles the album batch-delete confirmation. The negative button passes the dialog back to the
 * outer fragment's showDialog. Any other button starts a DeleteAlbumRequest for the stored items,
 * and DeleteTaskCallback handles its outcome.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.album.DeleteAlbumRequest;

import java.util.Vector;

class BatchDeleteClickListener implements DialogInterface.OnClickListener {

	final AlbumsActionModeCallback callback;
	final Vector items;

	BatchDeleteClickListener(final AlbumsActionModeCallback callback, final Vector items) {
		this.callback = callback;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				callback.outer.showDialog(dialog);
				break;
			default:
				new DeleteAlbumRequest(items, false, new DeleteTaskCallback(this)).start2();
				break;
		}
	}

}
