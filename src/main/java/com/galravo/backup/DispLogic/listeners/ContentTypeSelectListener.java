/*
 * Handles the choice of one backup content type, checking first for a loaded profile, then for a
 * connection, then for missing permissions. If all checks pass, it stores the type's bit mask as
 * the backup selection in defaultProps and in the current profile. It copies the mask to restore
 * when AppSettings.duplicateStates is set, saves, and reports the mask to the fragment's callback.
 */
package com.galravo.backup.DispLogic.listeners;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionEntry;
import com.galravo.backup.permissions.PermissionManager;

import java.util.ArrayList;

class ContentTypeSelectListener implements ContactSyncAdapter.ItemListener {

    final BackupContentBySelectionFragment fragment;
    final PermissionManager selection;

    ContentTypeSelectListener (BackupContentBySelectionFragment fragment, PermissionManager permMan) {
        this.fragment = fragment;
        this.selection = permMan;
    }

    @Override
    public void onItemSelected(ProfileItem item) {
        if (fragment.adapter.profile == null)
            return;

        // Without a connection, dialog 9 is shown and nothing is stored; a null callback skips
        // this check.
        if (fragment.callback != null && !fragment.callback.isConnected()) {
            fragment.showDialog(9);
            return;
        }

        int selMask = item.getContentType().bitWise;

        // A non-empty list stops the method before anything is saved; the dialog text is filled
        // with getPermissionStrings of those entries.
        ArrayList<PermissionEntry> entries = selection != null  ? selection.getGroupsForMask(selMask) : null;

        // missing permissions block the selection
        if (selection != null && entries.size() > 0) {
            if (fragment.callback != null) {
                VayoDialogFragment.VayoDialogBuilder permDialog = new VayoDialogFragment.VayoDialogBuilder();
                permDialog.setMessage(String.format(fragment.getString(R.string.DIALOG_MESSAGE_PERMISSION_BLOCKED),selection.getPermissionStrings(entries)));
                fragment.callback.showDialog(63, permDialog);
            }
            return;
        }

        // The new mask replaces the previous backup mask instead of being combined with it.
        AppSettings.defaultProps.selectedItemsBitMaskBackup = selMask;
        AppSettings.currentProfile.setSelectionFlags(DBconstans.BackupActionType.Backup, selMask);
        if (AppSettings.duplicateStates) {
            AppSettings.defaultProps.selectedItemsBitMaskRestore = selMask;
            AppSettings.currentProfile.setSelectionFlags(DBconstans.BackupActionType.Restore, selMask);
        }
        AppSettings.saveProperties();

        if (fragment.callback != null) {
            // The second argument is true only when fast backup is on and contact photos are not
            // used for manual backup.
            fragment.callback.applyResult(selMask, AppSettings.fastBackupEnabled && !AppSettings.defaultProps.isManBackupUseContactPhoto);
        }
    }
}
