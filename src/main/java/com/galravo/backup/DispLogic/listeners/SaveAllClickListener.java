/*
 * Closes dialog 100127 on any button. It saves the selection only when more than one item was
 * selected and the positive button was pressed, passing the inverse of the fragment's exit guard.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class SaveAllClickListener implements DialogInterface.OnClickListener {
	final ActionModeCallback owner;
	final int selectedCount;

	SaveAllClickListener(ActionModeCallback _owner, int _selectedCount) {
		owner = _owner;
		selectedCount = _selectedCount;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.hideDialog(100127);
		if (selectedCount > 1 && which == DialogInterface.BUTTON_POSITIVE) {
			owner.owner.saveFiles(owner.owner.selection.getData(), !owner.owner.getExitGuard(), false);
		}
	}
}
