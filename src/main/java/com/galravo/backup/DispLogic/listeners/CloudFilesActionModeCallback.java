/*
 * Drives the contextual action bar for cloud files in an options fragment. onCreateActionMode
 * shows or hides menu groups from the fragment's selection state and album mode.
 * onActionItemClicked sends each menu item to the fragment's selection, to album operations, to
 * requests or to dialogs. onDestroyActionMode leaves selection mode and then either reopens the
 * album items screen or drops the album. All shared state (selection, snapshot, album, actionMode)
 * lives on the fragment. onPrepareActionMode returns false, so menu visibility is decided only
 * when the mode is created.
 */
package com.galravo.backup.DispLogic.listeners;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.FileUtils;

import java.util.Vector;

class CloudFilesActionModeCallback implements ActionMode.Callback {

        /**
         * The fragment whose selection, snapshot, album and action mode every callback here reads
         * and changes.
         */
        final OptionsFragment fragment;

        CloudFilesActionModeCallback(OptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.cloud_files_actionmode_menu, menu);

            // Without a selection model the groups keep their inflated visibility, and only the
            // album-mode overrides further down apply.
            if (fragment.selection != null) {
                // The finish-adding group needs album mode and at least one selected item of any
                // kind.
                menu.setGroupVisible(R.id.cloud_files_actionmode_menu_end_adding_to_album, fragment.isAlbumMode() && fragment.selection.getTotalCount() > 0);
                // This group depends on the file and folder count only, not on the total count
                // that the next group uses.
                menu.setGroupVisible(R.id.cloud_files_actionmode_menu_in_selection, fragment.selection.isSelectionMode() && fragment.selection.getFileAndFolderCount() > 0);
                menu.setGroupVisible(R.id.cloud_files_actionmode_menu_some_selected, fragment.selection.isSelectionMode() && fragment.selection.getTotalCount() > 0);
                // While the exit guard is set, the albums group keeps whatever visibility it
                // already has.
                if (!fragment.getExitGuard()){
                    // The albums group shows only when every selected item matches the album
                    // content mask, because total selected minus mask matches must be zero. For
                    // example, 5 selected with 5 matching shows it, while 5 selected with 4
                    // matching hides it.
                    menu.setGroupVisible(R.id.cloud_files_actionmode_menu_albums, fragment.selection.isSelectionMode()
                            && fragment.selection.getTotalCount() > 0
                            && fragment.selection.getSelectedCount(SnapShotListAdapter.CountCategory.TOTAL)
                            - fragment.selection.getSelectedCountByMask(Album.getContentTypeMask()) == 0);
                }
                // The favorite item is hidden whenever a selection model exists, though its click
                // case is still handled below.
                MenuItem item = menu.findItem(R.id.mi_cloud_files_add_to_favorite);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            // Album mode hides these two groups after the selection rules have run, so it
            // overrides them.
            if (fragment.isAlbumMode()) {
                menu.setGroupVisible(R.id.cloud_files_actionmode_menu_some_selected, false);
                menu.setGroupVisible(R.id.cloud_files_actionmode_menu_albums, false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Each handled item breaks to the final return true; unknown ids fall to default and
            // return false, reporting the click as unhandled.
            switch (menuItem.getItemId()) {
                case R.id.mi_cloud_files_share:
                    fragment.shareSelected();
                    break;
                case R.id.mi_cloud_files_add_to_favorite:
                    // Adds the selected paths to the snapshot through AlbumOperations with the
                    // fragment, then sets the shared canScan flag.
                    Vector<String> paths = fragment.selection.getSelectedPaths();
                    AlbumOperations.addItems(fragment, fragment.snapShot.getSnapshotId(), paths);
                    AppSettings.canScan.set(true);
                    break;
                case R.id.mi_cloud_files_add_to_album:
                    // Unlike the other cases, this one checks for a missing selection model and
                    // then does nothing.
                    if (fragment.selection == null) {
                        break;
                    }
                    Vector<String> items = fragment.selection.getSelectedPaths();
                    // createAlbum gets the activity, the fragment, the snapshot id and the paths,
                    // and reports to an AlbumSelectionListener built on this callback. Selection
                    // is then cleared and selection mode left at once, without waiting for that
                    // result.
                    AlbumOperations.createAlbum(fragment.getActivity(), fragment, fragment.snapShot.getSnapshotId(), items, new AlbumSelectionListener(this));
                    fragment.selection.clearSelection();
                    fragment.selection.setSelectionMode(false);
                    break;
                case R.id.mi_cloud_files_select_all:
                    // Select all and select none both call updateActionMenu afterwards, so the
                    // menu can follow the new counts.
                    fragment.selection.selectAll();
                    fragment.updateActionMenu();
                    break;
                case R.id.mi_cloud_files_select_none:
                    fragment.selection.clearSelection();
                    fragment.updateActionMenu();
                    break;
                case R.id.mi_cloud_files_delete:
                    // Delete with nothing selected does nothing; otherwise the fragment shows the
                    // dialog with the id below.
                    if (fragment.selection.getTotalCount() <= 0) {
                        break;
                    }
                    fragment.showDialog(100111);
                    break;
                case R.id.mi_cloud_files_end_adding_to_album:
                    Vector<String> newItems = fragment.selection.getSelectedPaths();
                    // Sends the selected paths to the open album, given by its id and name, with
                    // an UploadListener built on this callback receiving the request's outcome.
                    new AddItemsToAlbumRequest(newItems, null, fragment.snapShot.getSnapshotId(), fragment.album.getId(), fragment.album.getName(), new UploadListener(this)).start2();
                    break;
                case R.id.mi_cloud_files_save: {
                    // Only strictly more free space than required shows the plain save dialog. For
                    // example, 500 MB free against 500 MB needed fails the > test and builds the
                    // warning dialog instead.
                    long freeStorage = ShareFolderManager.getTotalFreeSpace(fragment.getActivity());
                    long requiredSpace = ShareFolderManager.calculateRequiredSpace(fragment.getActivity(), fragment.selection.getData());
                    int count = fragment.selection.getTotalCount();
                    if (freeStorage > requiredSpace) {
                        fragment.showDialog(100121);
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(100127);
                        // When hasFreeExternalSpace is false the message fills in the required and
                        // free sizes, formatted by FileUtils; otherwise the fixed second warning
                        // text is used.
                        builder.setMessage(!AbstractPreviewActivity.hasFreeExternalSpace(fragment.getActivity()) ?
                                        String.format(fragment.getString(R.string.My_Cloud_Selection_media_items_save_all_warning),
                                                FileUtils.formatSize(requiredSpace),
                                                FileUtils.formatSize(freeStorage)) :
                                        fragment.getString(R.string.My_Cloud_Selection_media_items_save_all_warning2)
                                );
                        builder.setNegativeResId(R.string.Close);
                        builder.setCancelable2(false);
                        // The click listener receives the selected count taken before the dialog
                        // opens.
                        builder.setButtonClickListener(new SelectionClickListener(this, count));
                        builder.setCancelListener(new DialogCancelListener8(this));
                        // A Continue button is set only when more than one item is selected; with
                        // a single item only the Close button is set.
                        if (count > 1) {
                            builder.setPositiveResId(R.string.Continue);
                        }
                        fragment.showBuilderDialog(builder, 100127);
                    }
                }
                break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The fragment's reference is cleared before finishActionMode(null), so the fragment
            // no longer holds the destroyed mode.
            fragment.actionMode = null;
            fragment.finishActionMode(null);
            // Leaving the bar also leaves selection mode and clears any selection still held.
            if (fragment.selection != null && fragment.selection.isSelectionMode()) {
                fragment.selection.clearSelection();
                fragment.selection.setSelectionMode(false);
            }

            if (fragment.isAlbumMode()) {
                // With openAlbum the album items screen is reopened; otherwise the album is
                // cleared and the list refreshed.
                if (fragment.openAlbum) {
                    fragment.showFragment(AlbumItemsFragment.newInstance(fragment.snapShot, fragment.album, false), true, true, false);
                } else {
                    fragment.album = null;
                    fragment.refresh();
                }
            }
        }
    }
