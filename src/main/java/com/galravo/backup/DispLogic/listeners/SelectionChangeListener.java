/*
 * Keeps the album fragment's action mode and header text in step with the SnapShotListAdapter
 * selection, and opens items tapped while their transcode has not failed.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.Protocol.request.TaskStatus;

class SelectionChangeListener implements SnapShotListAdapter.SelectionListener {
	final AlbumItemsFragment owner;

	SelectionChangeListener(AlbumItemsFragment _owner) {
		owner = _owner;
	}

	@Override
	public void onSelectionModeChanged(boolean selectionMode) {
		if (selectionMode) {
			// An action mode is started only if none exists, so repeated mode-on events do not
			// start a second bar.
			if (owner.actionMode == null) {
				owner.actionMode = owner.startActionMode(owner.actionModeCallback);
			}
		} else {
			owner.finishActionMode(owner.actionMode);
		}

		owner.getActivity().supportInvalidateOptionsMenu();
		// Entering selection mode shows count 0 with the selected size, or 0 for both with no
		// adapter. Leaving it restores the item count from snapShotMap.
		if (selectionMode) {
			owner.showSelectionSummary(0, (owner.selection != null) ? owner.selection.getSelectedSize() : 0);
		} else {
			owner.setItemCount(owner.snapShotMap.getCount());
		}
	}

	@Override
	public void onSelectedCountChanged(int count) {
		owner.updateActionMode();
		owner.showSelectionSummary(count, (owner.selection != null) ? owner.selection.getSelectedSize() : 0);
	}

	@Override
	public void onItemSelectionChanged(SnapShotItem2 item) {
		// Items whose transcode status is FAILED are not opened.
		if (item.getTranscodeStatus() == TaskStatus.FAILED) {
			return;
		} else {
			owner.openItemWithFlag(owner.selection, owner.getActivity(), item, null, null, false);
		}
	}
}
