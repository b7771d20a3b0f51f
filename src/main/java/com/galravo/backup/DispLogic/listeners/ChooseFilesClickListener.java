/*
 * On each tap, passes a new MediaBackupFragment to the owning BackupContentBySelectionFragment
 * through showFragment.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

/**
 * Opens the media file picker, from which the chosen files are backed up.
 */
class ChooseFilesClickListener implements View.OnClickListener {
	final BackupContentBySelectionFragment panel;

	ChooseFilesClickListener(BackupContentBySelectionFragment _panel) {
		panel = _panel;
	}

	@Override
	public void onClick(View v) {
		panel.showFragment(new MediaBackupFragment(), true);
	}
}
