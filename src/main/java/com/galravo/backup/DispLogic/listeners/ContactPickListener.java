/*
 * When an account is picked from the list, dismisses the picker dialog (50111) and starts a
 * restore with the account's text, or with an empty string when the picked account is null.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.ContactAccount;

class ContactPickListener implements AccountListAdapter.OnAccountPickedListener
{
	final RestoreContentFragment owner;
	
	ContactPickListener(RestoreContentFragment owner) {this.owner = owner;}
	
	@Override
	public void onAccountPicked(ContactAccount contactAccount)
	{
	    owner.dismissDialog(50111);
	    owner.startRestore(contactAccount == null ? "" : contactAccount.getText());
	}
}
