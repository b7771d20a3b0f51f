/*
 * Handles a button on a dialog shown for the selected album items. The positive button opens a
 * second confirmation, dialog 5122017, whose buttons go to ShareChoiceClickListener. Any other
 * button deletes the selected items from the fragment's album right away, with false as the last
 * argument. Both paths share one ApplyResultCallback built around the current dialog.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.DispLogic.CustomDialog;

import java.util.Vector;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final ActionModeCallback2 owner;
	final Vector selectedItems;

	DeleteClickListener(ActionModeCallback2 _owner, Vector _selectedItems) {
		owner = _owner;
		selectedItems = _selectedItems;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ApplyResultCallback listener = new ApplyResultCallback(this, dialog);

		if (which == DialogInterface.BUTTON_POSITIVE) {
			CustomDialog.Builder builder = new CustomDialog.Builder(5122017);
			builder.setMessageResId(R.string.My_Cloud_Selection_media_items_delete_message);
			builder.setPositiveResId(R.string.Accept);
			builder.setNegativeResId(R.string.Decline);
			builder.setCancelListener(new CancelListener3(this));
			builder.setButtonClickListener(new ShareChoiceClickListener(this, listener));
			owner.fragment.showBuilderDialog(builder, 5122017);
		} else {
			AlbumOperations.deleteItems(listener, owner.fragment.album.getId(), selectedItems, false);
		}
	}
}
