/*
 * Receives the outcome of the DeleteAlbumRequest started by BatchDeleteClickListener and updates
 * the albums fragment reached through owner.callback.outer. Success ends the action mode, allows a
 * scan and starts a fresh loader. An error shows state dialog 8. A cancel shows dialog 3 again.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.album.DeleteAlbumRequest;
import com.galravo.backup.devices.AppSettings;

class DeleteTaskCallback implements ProtocolRequest.Callback<DeleteAlbumRequest> {

	final BatchDeleteClickListener owner;

	DeleteTaskCallback(BatchDeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished(DeleteAlbumRequest request) {

		// Every end path except cancel hides both dialogs 3 and 11132016.
		owner.callback.outer.hideDialog(3);
		owner.callback.outer.hideDialog(11132016);
	}

	@Override
	public void onSuccess(DeleteAlbumRequest request) {

		owner.callback.outer.hideDialog(3);
		owner.callback.outer.hideDialog(11132016);
		owner.callback.outer.finishActionMode(owner.callback.outer.actionMode);

		AppSettings.canScan.set(true);
		owner.callback.outer.createLoader().start2();
	}

	@Override
	public void onCancelled(DeleteAlbumRequest request) {
		owner.callback.outer.showDialog(3);
	}

	@Override
	public void onError(final DeleteAlbumRequest task, Exception e) {
		owner.callback.outer.hideDialog(3);
		owner.callback.outer.hideDialog(11132016);

		// The error dialog is built only while the fragment is attached; the two progress dialogs
		// are hidden either way.
		if (!owner.callback.outer.isAttached()) return;

		VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
		// RetryClickListener2 hides dialog 8 and finishes the fragment instead of repeating the
		// request.
		builder.setClickListener(new RetryClickListener2(this));
		builder.setCancelListener(new NavigationCancelListener(this));
		owner.callback.outer.showStateDialog(8, builder);
	}
}
