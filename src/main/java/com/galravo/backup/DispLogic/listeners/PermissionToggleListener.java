/*
 * Vetoes checking an item in the restore list while permissions for it are missing. When an item
 * is checked, onItemChecked asks the permission manager which permission groups the item's
 * position lacks. It then shows a blocking dialog naming them through the hosting activity and
 * returns true so the caller can stop the selection. Unchecking, or a null manager, returns false.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;

import java.util.ArrayList;

class PermissionToggleListener implements RestoreContentFragment.SelectionListener {
	final RestoreContentFragment fragment;
	final PermissionManager permissions;

	PermissionToggleListener(RestoreContentFragment fragment, PermissionManager permissionManager) {
		this.fragment = fragment;
		this.permissions = permissionManager;
	}

	@Override
	public void onCountChanged(int count) {
	}

	@Override
	public boolean onItemChecked(final CompoundButton buttonView, final int position, final boolean isChecked) {
		boolean intercept = false;

		if (isChecked) {

			// The activity must implement LoginServiceCommunicate; the cast runs on every check,
			// before the manager is tested.
			LoginServiceCommunicate host = (LoginServiceCommunicate)fragment.getActivity();
			if (permissions != null) {

				// Block the selection while required permissions are missing.
				ArrayList<PermissionEntry> missingPermissions = permissions.getGroupsForMask(position);
				if (missingPermissions.size() > 0) {
					VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
					builder.setMessage(String.format(
							fragment.getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED), permissions.getGroupLabels(missingPermissions)));

					host.showDialog(63, builder);
					intercept = true;
				}
			}
		}
		return intercept;
	}
}
