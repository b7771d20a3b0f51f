/*
 * Handles the cellular-backup confirmation on MediaBackupFragment. On the positive button it ends
 * the action mode, turns on 3G media backup and restore plus auto and manual backup over cellular,
 * saves the settings, calls the activity's isReady and closes the fragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;

import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;

class ActionModeConfirmListener implements DialogInterface.OnClickListener {
    final MediaBackupFragment owner;
    ActionModeConfirmListener(MediaBackupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog 20115 is dismissed for every button; only the positive button changes settings.
        owner.dismissDialog(20115);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ActionMode _actionMode = owner.actionMode;
                // The mode is taken out of the field first, so the fragment's actionMode is
                // already null while finishActionMode runs.
                owner.actionMode = null;
                owner.finishActionMode(_actionMode);

                if (!AppSettings.defaultProps.isToAcceptMediaBackupAndRestoreUpon3GConnection) {
                    AppSettings.defaultProps.isToAcceptMediaBackupAndRestoreUpon3GConnection = true;
                }

                if (AppSettings.defaultProps.isAutoBackupEnabled) {
                    AppSettings.defaultProps.setAutoBackupOverCellular(true);
                    AppSettings.defaultProps.setManualBackupOverCellular(true);
                } else {
                    AppSettings.defaultProps.setManualBackupOverCellular(true);
                    AppSettings.defaultProps.setAutoBackupOverCellular(true);
                }
                // Both branches set the same two flags, so this save persists them together with
                // the 3G flag.
                AppSettings.saveProperties();
                ((LoginServiceCommunicate) owner.getActivity()).isReady();
                owner.finishFragment();

                break;
        }
    }
}
