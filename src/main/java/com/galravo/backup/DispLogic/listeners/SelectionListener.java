/*
 * Keeps the album fragment's action bar and summary text in step with its selection adapter.
 * Entering selection mode starts an action mode and leaving it finishes one. A change in the
 * selected count refreshes the mode and the summary. A tapped item opens unless its transcode
 * status is FAILED.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.Protocol.request.TaskStatus;

class SelectionListener implements SnapShotListAdapter.SelectionListener {

    final AlbumItemsFragment fragment;

    SelectionListener(AlbumItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionModeChanged(boolean selection) {
        if (selection) {
            // A mode is started only if none is stored, so repeated true calls do not stack action
            // modes.
            if (fragment.actionMode == null)
                fragment.actionMode = fragment.startActionMode(fragment.actionModeCallback);
        }
        else {
            fragment.finishActionMode(fragment.actionMode);
        }
        // The options menu is invalidated in both cases so it is rebuilt for the new state.
        fragment.getActivity().supportInvalidateOptionsMenu();
        if (selection) {
            SnapShotListAdapter adapter = fragment.selection;
            // On entry the summary shows a count of 0 with the adapter's selected size, or 0L with
            // no adapter; on exit the fragment's stored itemCount is shown again.
            fragment.showSelectionSummary(0, adapter != null ? adapter.getSelectedSize() : 0L);
        }
        else {
            fragment.setItemCount(fragment.itemCount);
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        fragment.updateActionMode();
        SnapShotListAdapter adapter = fragment.selection;
        fragment.showSelectionSummary(count, adapter != null ? adapter.getSelectedSize() : 0L);
    }

    @Override
    public void onItemSelectionChanged(final SnapShotItem2 entity2) {
        if (entity2.getTranscodeStatus() != TaskStatus.FAILED) {
            if (fragment.shared) {
                // Shared albums open through openItemInternal with the flags false and true; other
                // albums use openItem.
                fragment.openItemInternal(fragment.selection,
                        fragment.getActivity(), entity2, null,
                        fragment.album, false, true);
            }
            else {
                fragment.openItem(fragment.selection,
                        fragment.getActivity(), entity2, null, fragment.album);
            }
        }
    }
}
