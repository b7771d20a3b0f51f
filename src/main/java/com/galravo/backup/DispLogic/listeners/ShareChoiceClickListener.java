package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.Protocol.request.ProtocolRequest;

class ShareChoiceClickListener implements DialogInterface.OnClickListener {
	final DeleteClickListener deleteClickListener;
	final ProtocolRequest.Callback callback;

	ShareChoiceClickListener(DeleteClickListener deleteClickListener, ProtocolRequest.Callback callback) {
        this.deleteClickListener = deleteClickListener;
        this.callback = callback;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button only closes the dialog. Any other button closes it and then deletes
		// the selected items from the album and the cloud.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			deleteClickListener.owner.fragment.closeDialog(dialog);
		} else {
			deleteClickListener.owner.fragment.closeDialog(dialog);
			AlbumOperations.deleteItems(callback, deleteClickListener.owner.fragment.album.getId(), deleteClickListener.selectedItems, true);
		}
	}
}
