/*
 * Reacts to a spinner pick by storing the chosen ContactAccount in the owning
 * CloudContactsFragment. It then shows that account's contact count and reruns the contact search
 * with an empty query.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galravo.backup.AppData.SnapShot.ContactAccount;

class AccountSpinnerListener implements AdapterView.OnItemSelectedListener {
	final CloudContactsFragment owner;

	AccountSpinnerListener(CloudContactsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> accountAdapterView, View selectedView, int pos, long id) {
		if (accountAdapterView != null) {
			final Spinner spinner = (Spinner) accountAdapterView;
			// Picking the same index again does nothing unless the owner has no contacts yet. A
			// null account shows a count of 0.
			if (spinner.getAdapter() != null && (owner.contacts == null || owner.selectedIndex != pos)) {
				owner.selectedIndex = pos;
				final ContactAccount account = (ContactAccount) spinner.getAdapter().getItem(pos);
				owner.selectedAccount = account;
				owner.showContactCount((owner.selectedAccount == null) ? 0 : owner.selectedAccount.getCount());
				owner.searchContacts("");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
