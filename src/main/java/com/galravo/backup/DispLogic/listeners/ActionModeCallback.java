/*
 * Drives the contextual action bar for selected album items in an AlbumItemsFragment. The menu
 * groups shown at creation depend on the fragment's SnapShotListAdapter selection state. Each menu
 * item maps to an owner call: sharing, saving after a free-space check, selecting all or none, or
 * adding the selected paths to an album through AlbumOperations. The dialog and album callbacks
 * created here keep a reference back to this object so they can reach the fragment. When the mode
 * ends, the owner's actionMode is cleared and any remaining selection is dropped.
 */
package com.galravo.backup.DispLogic.listeners;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.utils.FileUtils;

import java.util.Vector;

class ActionModeCallback implements ActionMode.Callback {
	final AlbumItemsFragment owner;

	ActionModeCallback(AlbumItemsFragment _owner) {
        owner = _owner;
	}

	// Called when the action mode is created; startActionMode() was called
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflate a menu resource providing context menu items
        mode.getMenuInflater().inflate(R.menu.cloud_album_files_actionmode_menu, menu);

		// Both groups also need selection mode on. The first needs at least one file or folder,
		// the second any selected item. With no adapter the menu's own default visibility stands.
		SnapShotListAdapter adapter = owner.selection;
		if (adapter != null) {
			menu.setGroupVisible(R.id.cloud_album_files_actionmode_menu_in_selection,
					adapter.isSelectionMode() && adapter.getFileAndFolderCount() > 0);
			menu.setGroupVisible(R.id.cloud_album_files_actionmode_menu_some_selected,
					adapter.isSelectionMode() && adapter.getTotalCount() > 0);
		}

		// The delete item is hidden each time the mode is created. If the item is missing, the
		// exception is ignored so the menu still comes up.
		try {
			MenuItem menuItem = menu.findItem(R.id.mi_cloud_album_files_delete);
			menuItem.setVisible(false);
		} catch (Exception ignore) {}

		return true;
	}

	// Called each time the action mode is shown. Always called after onCreateActionMode, but
	// may be called multiple times if the mode is invalidated.
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false; // Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mi_cloud_album_files_share:
				owner.shareSelected();
				return true;

			case R.id.mi_cloud_album_files_save:
			{
				// Free space is compared with the space the selected data needs. cnt is captured
				// now so the dialog listener sees the count at the time of the tap.
				final long totalFree = ShareFolderManager.getTotalFreeSpace(owner.getActivity());
				final long required = ShareFolderManager.calculateRequiredSpace(owner.getActivity(), owner.selection.getData());
				final int cnt = owner.selection.getTotalCount();

				// Only when free space strictly exceeds the requirement is message 100121 shown;
				// equal or less space opens dialog 100127 instead.
				if (totalFree > required) {
					owner.showMessageRes(100121);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(100127);
					// The second warning text is used when hasFreeExternalSpace returns true.
					// Otherwise the first text is filled with the formatted required and free
					// sizes, in that order.
					final String message = AbstractPreviewActivity.hasFreeExternalSpace(owner.getActivity()) ?
							owner.getString(R.string.My_Cloud_Selection_media_items_save_all_warning2) :
							String.format(owner.getString(R.string.My_Cloud_Selection_media_items_save_all_warning),
									FileUtils.formatSize(required), FileUtils.formatSize(totalFree));
					builder.setMessage(message);

					builder.setNegativeResId(R.string.Close);
					builder.setCancelable2(false);

					builder.setButtonClickListener(new SaveAllClickListener(this, cnt));
					builder.setCancelListener(new DialogCancelListener3(this));
					// A positive button is offered only for more than one item. This matches
					// SaveAllClickListener, which saves only when its count is above 1 and the
					// positive button was pressed.
					if (cnt > 1) {
						builder.setPositiveResId(R.string.Continue);
					}

					owner.showBuilderDialog(builder, 100127);
				}
				return true;
			}

			case R.id.mi_cloud_album_files_select_all:
				owner.selection.selectAll();
				owner.updateActionMode();
				return true;

			case R.id.mi_cloud_album_files_select_none:
				owner.selection.clearSelection();
				owner.updateActionMode();
				return true;

			case R.id.mi_cloud_album_files_add:
				if (owner.selection == null) {
					return true;
				}
				// Paths are read before the selection is cleared below, so the album request gets
				// the current selection.
				Vector<String> paths = owner.selection.getSelectedPaths();
				final FragmentActivity activity = owner.getActivity();
				AlbumOperations.createAlbum(activity, owner,
						owner.album,
						paths, new AlbumCallback(this));

				// Clearing happens right after createAlbum is called, without waiting for
				// AlbumCallback.
				owner.selection.clearSelection();
				owner.selection.setSelectionMode(false);

				return true;

			default:
				return false;
		}
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// The owner's reference is dropped and finishActionMode is called with null. A selection
		// that is still active is then cleared and selection mode turned off, so the bar and the
		// list leave selection together.
		owner.actionMode = null;
		owner.finishActionMode(null);
		if (owner.selection != null && owner.selection.isSelectionMode()) {
			owner.selection.clearSelection();
			owner.selection.setSelectionMode(false);
		}
	}
}
