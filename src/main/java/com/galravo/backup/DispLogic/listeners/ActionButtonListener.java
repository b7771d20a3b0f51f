/*
 * Handles a button tap on RestoreContentFragment by checking the fragment's contacts statistics
 * request. A successful load opens the cloud contacts list if it found contacts, or status message
 * 2 if it found none. An unsuccessful load shows a state dialog. The tap is ignored while loadTask
 * is null.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.ContactsStatRequest;

class ActionButtonListener implements View.OnClickListener {
	
	final RestoreContentFragment owner;
	
	ActionButtonListener(RestoreContentFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		ContactsStatRequest ld = owner.loadTask;
		if (ld == null)
			return;

		if (ld.isSuccess()) {
			if (ld.getCount() > 0) {
				owner.showFragment(CloudContactsFragment.newInstance(owner.accounts), true);
			} else {
				owner.showFragment(StatusMessageFragment.newInstance(2), true);
			}
		} else {
			// Results SUCCESS and ERROR show a state 8 dialog. Any other error shows state 3 and sets
			// loading.
			if (ld.getLastResult() == AsyncRequest.STATE_SUCCESS || ld.getLastResult() == AsyncRequest.STATE_ERROR) {
				VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
				builder.setCancelListener(new DismissCancelListener2(this));
				builder.setClickListener(new DismissClickListener3(this));
				owner.showStateDialog(8, builder);
			} else {
				VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
				builder.setCancelListener(new StopFlagCancelListener(this));
				owner.showStateDialog(3, builder);
				// The fragment stays marked as loading while state dialog 3 is up;
				// StopFlagCancelListener handles cancelling that dialog.
				owner.loading = true;		
			}
		}
	}
}
