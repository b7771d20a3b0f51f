package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.Protocol.requests.ProtocolRequest;

class ShareChoiceClickListener implements DialogInterface.OnClickListener {
	final DeleteClickListener deleteClickListener;
	final ProtocolRequest.Callback callback;

	ShareChoiceClickListener(DeleteClickListener deleteClickListener, ProtocolRequest.Callback callback) {
        this.deleteClickListener = deleteClickListener;
        this.callback = callback;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button only ends the action mode. Any other button ends it and then deletes
		// the target items from the adapter data.
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			deleteClickListener.owner.fragment.finishActionMode(dialog);
		} else {
			deleteClickListener.owner.fragment.finishActionMode(dialog);
			AlbumOperations.deleteItems(callback, deleteClickListener.owner.fragment.adapter.getData(), deleteClickListener.target, true);
		}
	}
}
