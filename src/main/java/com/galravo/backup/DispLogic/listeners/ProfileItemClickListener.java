/*
 * Forwards a click to the adapter's listener, passing the ProfileItem stored as the clicked view's
 * tag. With no listener set, the click is ignored.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.Protocol.SyncProfile.ProfileItem;

class ProfileItemClickListener implements View.OnClickListener {
	final ContactSyncAdapter owner;

	ProfileItemClickListener(ContactSyncAdapter _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			final ProfileItem info = (ProfileItem) v.getTag();
			owner.listener.onItemSelected(info);
		}
	}
}
