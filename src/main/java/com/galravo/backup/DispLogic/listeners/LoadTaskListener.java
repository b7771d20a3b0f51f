package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.Protocol.requests.CommunicationTask;
import com.galravo.backup.Protocol.requests.DeleteItemsRequest;

class LoadTaskListener implements CommunicationTask.Callback<DeleteItemsRequest> {
	final CloudContactsFragment owner;

	LoadTaskListener(CloudContactsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onSuccess(DeleteItemsRequest result) {
		// Status 3 is set even when detached. The search runs only while attached.
		owner.setStatus(3);

		if (!owner.isAttached()) {
			return;
		}

		owner.searchContacts("");
	}

	@Override
	public void onCancelled(DeleteItemsRequest result) {
		owner.showStatus(3);
	}

	@Override
	public void onError(DeleteItemsRequest result, Exception error) {
		// A failure while setting the status is ignored so an attached UI still shows status 8.
		try {
			owner.setStatus(3);
		} catch (Exception e) {}

		if (!owner.isAttached()) {
			return;
		}

		owner.showStatus(8);
	}

	@Override
	public void onFinished(DeleteItemsRequest result) {
		// Every finished request resets the status to 3.
		owner.setStatus(3);
	}
}
