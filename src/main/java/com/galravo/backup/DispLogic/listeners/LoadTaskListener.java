/*
 * Follows a DeleteItemsRequest started from the contacts fragment, showing or dismissing the
 * fragment's dialog 3 as the request moves through its states.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.DeleteItemsRequest;

class LoadTaskListener implements ProtocolRequest.Callback<DeleteItemsRequest> {
	final CloudContactsFragment owner;

	LoadTaskListener(CloudContactsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onSuccess(DeleteItemsRequest result) {
		owner.dismissDialog(3);

		// Dialog 3 is dismissed even when the fragment is detached, but the search refresh runs
		// only while it is attached.
		if (!owner.isAttached()) {
			return;
		}

		owner.searchContacts("");
	}

	@Override
	public void onCancelled(DeleteItemsRequest result) {
		// Cancelling shows dialog 3 again rather than dismissing it.
		owner.showDialog(3);
	}

	@Override
	public void onError(DeleteItemsRequest result, Exception error) {
		// A failing dismiss is ignored here, and dialog 8 is shown only if the fragment is still
		// attached.
		try {
			owner.dismissDialog(3);
		} catch (Exception e) {}

		if (!owner.isAttached()) {
			return;
		}

		owner.showDialog(8);
	}

	@Override
	public void onFinished(DeleteItemsRequest result) {
		owner.dismissDialog(3);
	}
}
