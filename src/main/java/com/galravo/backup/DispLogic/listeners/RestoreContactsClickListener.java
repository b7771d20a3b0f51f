/*
 * Checks the restore request before starting it. With nothing selected it shows a warning when the
 * platform check allows; with no connection it shows a connection dialog. Otherwise several
 * accounts with contacts being restored open an account chooser, and any other case starts the
 * restore at once with the single account's name or an empty name.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

class RestoreContactsClickListener implements View.OnClickListener {

	final RestoreContentFragment fragment;

	RestoreContactsClickListener(RestoreContentFragment host) {
		this.fragment = host;
	}

	@Override
	public void onClick(View v) {
		if (fragment.adapter.countSelected() <= 0){
			boolean showWarning = AppSettings.PlatformChecks.isAllowed();

			if(showWarning) {
				CustomDialog.Builder builder = new CustomDialog.Builder(10182017);
				builder.setCancelListener(new DialogCancelListener7(this));
				builder.setButtonClickListener(new DialogDismissListener(this));
				builder.setNeutralResId(R.string.OK);
				builder.setMessage(fragment.getString(R.string.choose_category_to_restore));
				fragment.showCustomDialog(builder, 10182017);
			}
			return;
		}

		// True only when the current profile's restore mask includes the contact bit.
		boolean isRestoringContacts = BackupUtils.hasAllFlags(
				AppSettings.currentProfile.getRawSyncValidItems(DBconstans.BackupActionType.Restore), DBconstans.ContentType.Contact.bitWise);

		if(!((LoginServiceCommunicate)fragment.getActivity()).isConnected()){
			fragment.showDialog(9);
			return;
		}

		String accountName = "";
		boolean selectAccount = false;
		if(fragment.accounts != null){
			selectAccount = fragment.accounts.size() > 1;
			if (!selectAccount && fragment.accounts.size() == 1) {
				accountName = fragment.accounts.get(0).getText();
			}
		}
		// Several accounts: let the user pick the one to import contacts into.
		if(isRestoringContacts && selectAccount){
			fragment.showDialog(50111);
		} else {
			// The account name only matters for contacts. For example, one account plus contacts
			// passes that account's name, while contacts not selected, or no accounts, passes an
			// empty name.
			if (!isRestoringContacts) {
				accountName = "";
			}
			fragment.startRestore(accountName);
		}

	}
}
