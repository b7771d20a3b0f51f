/*
 * Drives the contextual action bar for an album's item list. It inflates a menu whose groups
 * follow the fragment's selection adapter, then turns each menu choice into a selection change, a
 * save or delete dialog, or an album creation, and it clears the selection when the mode ends. The
 * adapter is read from the fragment's selection field on each call. The dialog listeners and
 * AlbumSaveCallback built here receive this callback and reach the fragment through its fragment
 * field.
 */
package com.galravo.backup.DispLogic.listeners;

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

class ActionModeCallback2 implements ActionMode.Callback {

    final AlbumItemsFragment fragment;

    ActionModeCallback2(AlbumItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Menu visibility is decided in onCreateActionMode, so nothing is changed here and false
        // reports that the menu was not updated.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.cloud_album_files_actionmode_menu, menu);
        // The adapter can be null; then the menu keeps the visibility it was inflated with, and
        // true is still returned so the mode starts.
        SnapShotListAdapter adapter = fragment.selection;
        if (adapter != null) {
            boolean selection = adapter.isSelectionMode();
            // With selection mode on, getFileAndFolderCount 5 and getTotalCount 0, only this first
            // group shows; with selection mode off both groups are hidden.
            menu.setGroupVisible(R.id.cloud_album_files_actionmode_menu_in_selection,
                    selection && adapter.getFileAndFolderCount()>0);
            menu.setGroupVisible(R.id.cloud_album_files_actionmode_menu_some_selected,
                    selection && adapter.getTotalCount()>0);
            // These items are hidden after the group visibility is set, so for a shared album they
            // stay hidden even when their groups are visible.
            if (fragment.shared) {
                menu.findItem(R.id.mi_cloud_album_files_share).setVisible(false);
                menu.findItem(R.id.mi_cloud_album_files_delete).setVisible(false);
                menu.findItem(R.id.mi_cloud_album_files_add).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any id not handled below makes the method return false, so the event is passed on.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.mi_cloud_album_files_share:
                fragment.shareSelected();
                break;
            case R.id.mi_cloud_album_files_select_all:
                // updateActionMode is called after each selection change so the bar reflects the
                // new selection.
                fragment.selection.selectAll();
                fragment.updateActionMode();
                break;
            case R.id.mi_cloud_album_files_save:
                // Check available space
                long availableSpace = ShareFolderManager.getTotalFreeSpace(fragment.getActivity());
                long requiredSpace  = ShareFolderManager
                        .calculateRequiredSpace(fragment.getActivity(),fragment.selection.getData());
                // The count is captured now, so the confirm listener uses the value from when the
                // dialog was built.
                final int itemCount = fragment.selection.getTotalCount();
                // When free space exceeds the requirement, only dialog 100121 is shown and nothing
                // is saved here. The confirm dialog appears in the else branch.
                if (availableSpace > requiredSpace)
                    fragment.showDialog(100121);
                else {
                    final CustomDialog.Builder builder = new CustomDialog.Builder(
                            100127);
                    // If hasFreeExternalSpace reports space, a fixed warning is used; otherwise
                    // the warning is formatted with the required size first and the available size
                    // second.
                    String message = AbstractPreviewActivity.hasFreeExternalSpace(fragment.getActivity())
                            ? fragment.getString(R.string.My_Cloud_Selection_media_items_save_all_warning2)
                            : String.format(fragment.getString(R.string.My_Cloud_Selection_media_items_save_all_warning),
                                FileUtils.formatSize(requiredSpace), FileUtils.formatSize(availableSpace));
                    builder.setMessage(message);
                    builder.setNegativeResId(R.string.Close);
                    // The dialog cannot be cancelled, so it closes through its buttons;
                    // SaveConfirmClickListener hides 100127 for any button.
                    builder.setCancelable2(false);
                    builder.setButtonClickListener(new SaveConfirmClickListener(this, itemCount));
                    builder.setCancelListener(new DialogCancelListener22(this));
                    // A Continue button is added only for more than one item. With one item the
                    // dialog offers just Close, matching the listener, which saves only when
                    // itemCount exceeds 1.
                    if (itemCount > 1)
                        builder.setPositiveResId(R.string.Continue);
                    // The same id 100127 is given to the builder and to showBuilderDialog, and the
                    // confirm listener hides that id.
                    fragment.showBuilderDialog(builder, 100127);
                }
                break;
            case R.id.mi_cloud_album_files_delete:
                // Paths are taken before the dialog opens, so the delete listener works on this
                // snapshot of the selection.
                final Vector<String> remotePaths = fragment.selection.getSelectedPaths();
                final CustomDialog.Builder builder = new CustomDialog.Builder(
                        5122016);
                builder.setCancelListener(new DialogCancelListener4(this));
                // Unlike the save dialog, this one can be cancelled; DialogCancelListener4
                // receives that case.
                builder.setCancelable2(true);
                builder.setMessageResId(R.string.album_item_delete_or_remove_from_album);
                builder.setButtonClickListener(new DeleteClickListener(this, remotePaths));
                // Both the remove-from-album and the delete buttons go to DeleteClickListener,
                // together with the captured paths.
                builder.setNegativeResId(R.string.remove_from_album);
                builder.setPositiveResId(R.string.delete);
                fragment.showBuilderDialog(builder, 5122016);
                break;
            case R.id.mi_cloud_album_files_select_none:
                fragment.selection.clearSelection();
                fragment.updateActionMode();
                break;
            case R.id.mi_cloud_album_files_add:
                SnapShotListAdapter adapter = fragment.selection;
                // The selection is cleared and selection mode turned off right after createAlbum
                // is called, without waiting for AlbumSaveCallback.
                if (adapter != null) {
                    Vector<String> paths = adapter.getSelectedPaths();
                    AlbumOperations.createAlbum(fragment.getActivity(),
                            fragment, fragment.album, paths, new AlbumSaveCallback(this));
                    fragment.selection.clearSelection();
                    fragment.selection.setSelectionMode(false);
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The stored mode is cleared because the framework is ending it. finishActionMode is then
        // called with null, not with the old mode.
        fragment.actionMode = null;
        fragment.finishActionMode(null);
        SnapShotListAdapter adapter = fragment.selection;
        // The reset runs only while still in selection mode, so closing the bar by any route
        // leaves the list unselected.
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }
    }
}
