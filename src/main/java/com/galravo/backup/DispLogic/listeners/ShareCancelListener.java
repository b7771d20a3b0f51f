/*
 * Cancel handler for the share progress dialog 17112016. It removes that dialog through the
 * ShareCallback's owner, then aborts the CreateShareRequest when one was given.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.album.CreateShareRequest;

class ShareCancelListener implements DialogInterface.OnCancelListener {

	final ShareCallback task;
	final CreateShareRequest request;

	ShareCancelListener(ShareCallback callback, CreateShareRequest shareRequest) {
		task = callback;
		request = shareRequest;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.owner.removeDialog(17112016);
		if (request != null) {
			request.abort();
		}
	}

}
