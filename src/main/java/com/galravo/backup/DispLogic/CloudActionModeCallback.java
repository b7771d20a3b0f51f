/*
 * Builds and handles the contextual action bar of the cloud image viewer, which acts on the image
 * at the pager's current position. Menu visibility comes from the activity's flags. Most clicks
 * copy the pager position into currentIndex, read the item from the static imageItems list and
 * start a favorite, album, share, save or delete flow. Dialogs are built with CustomDialog.Builder
 * and handed to the activity by id, and onDestroyActionMode clears the activity's actionMode.
 */
package com.galravo.backup.DispLogic;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.listeners.AbstractPreviewActivity;
import com.galravo.backup.utils.FileUtils;

import java.util.Vector;

class CloudActionModeCallback implements ActionMode.Callback {
    final CloudImagesViewerActivity activity;

    CloudActionModeCallback(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.cloud_files_actionmode_menu, menu);
        // The bar always starts with the some-selected and album groups shown and the in-selection
        // group hidden; later lines only narrow this.
        menu.setGroupVisible(R.id.cloud_files_actionmode_menu_in_selection, false);
        menu.setGroupVisible(R.id.cloud_files_actionmode_menu_some_selected, true);
        menu.setGroupVisible(R.id.cloud_files_actionmode_menu_albums, true);
        try {
            menu.findItem(R.id.mi_cloud_files_delete).setVisible(activity.currentIsModifiable);
        } catch (Exception ignore) {}
        MenuItem item = menu.findItem(R.id.mi_cloud_files_add_to_favorite);
        try {
            item.setVisible(!activity.hideFavorite);
        } catch (Exception ignore) {}
        if (item != null){
            item.setIcon(activity.favorited ? R.drawable.ico_action_favorited : R.drawable.ico_action_unfavorite);
        }
        // Shared content can only be saved: save is forced visible while delete, share and the
        // album group are hidden.
        if (activity.isShared) {
            menu.findItem(R.id.mi_cloud_files_save).setVisible(true);
            menu.findItem(R.id.mi_cloud_files_delete).setVisible(false);
            menu.findItem(R.id.mi_cloud_files_share).setVisible(false);
        	menu.setGroupVisible(R.id.cloud_files_actionmode_menu_albums, false);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports no menu change on prepare, so the visibility set above is
        // applied only at creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mi_cloud_files_add_to_favorite:
        case R.id.mi_cloud_files_add_to_album:
        {
            activity.currentIndex = activity.pager != null ? activity.pager.getCurrentItem() : -1;
        	// A position of -1 means there is no pager, and the click is consumed with no action.
        	if (activity.currentIndex == -1) return true;
        	Vector<String> selection = new Vector<String>();
        	// The pager position indexes imageItems directly, so that list must be in the same
        	// order as the pages.
        	selection.add(((SnapShotItem2) CloudImagesViewerActivity.imageItems.get(activity.currentIndex)).getId());
        	if (item.getItemId() == R.id.mi_cloud_files_add_to_favorite) {
        		// The favorite flag is re-read from the adapter for this item: true removes it via
        		// deleteCurrentAlbumItems, and false adds it via addItems under the current item
        		// id.
        		activity.favorited = activity.pagerAdapter.isFavorite(
        				((SnapShotItem2) CloudImagesViewerActivity.imageItems.get(activity.currentIndex)).getId());
				if (activity.favorited) {
					AlbumOperations.deleteCurrentAlbumItems(activity,
							selection, false, new UnfavoriteCallback(this,
									item));
				} else {
					AlbumOperations.addItems(activity,
							activity.getCurrentItemId(), selection,
							new FavoriteCallback(this, item));
				}
        	}else {
        		// With favorites hidden, the album dialog gets an extra notice; otherwise an empty
        		// message is passed.
        		String favoriteMessage = activity.hideFavorite ? activity.getString(R.string.albums_a_copy_of_image_will_be_add) : "";
        		AlbumOperations.createAlbum(activity, activity, activity.getCurrentItemId(), selection, favoriteMessage, null);
        	}
        	return true;
        }
        case R.id.mi_cloud_files_share:
            activity.currentIndex = activity.pager != null ? activity.pager.getCurrentItem() : -1;
            activity.shareCurrent();
            break;
        case R.id.mi_cloud_files_save:
            activity.currentIndex = activity.pager != null ? activity.pager.getCurrentItem() : -1;
            long freeSpace = ShareFolderManager.getTotalFreeSpace(activity);
            long requiredSpace = ShareFolderManager.calculateRequiredSpace(activity,
                    activity.buildSelection(activity.currentIndex));
            // Free space must strictly exceed the required space to reach isSelected(120116); for
            // example, 500 free against 500 required falls through to the warning dialog.
            if (freeSpace > requiredSpace) {
                activity.isSelected(120116);
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(120119);
                // Without free external space, the first warning is formatted with the required
                // and free sizes; otherwise the fixed second warning is used.
                builder.setMessage(!AbstractPreviewActivity.hasFreeExternalSpace(activity)
                        ? String.format(
                                activity.getString(R.string.My_Cloud_Selection_media_items_save_all_warning),
                                FileUtils.formatSize(requiredSpace), FileUtils.formatSize(freeSpace)
                        )
                        : activity.getString(R.string.My_Cloud_Selection_media_items_save_all_warning2));
                builder.setNegativeResId(R.string.Close);
                builder.setCancelable2(false);
                builder.setButtonClickListener(new ConfirmClickListener(this));
                activity.setItem(builder, 120119);
            }
            break;
        case R.id.mi_cloud_files_delete: {
        	activity.currentIndex = activity.pager != null ? activity.pager.getCurrentItem() : -1;
        	// Outside an album, delete goes straight to isSelected(120111). Inside one, a dialog
        	// offers delete as positive and remove from album as negative, both handled by
        	// AlbumOkClickListener with this one-item selection.
        	if (activity.album == null) {
        		activity.isSelected(120111);
        	}else {
        		Vector selection = new Vector<String>();
        		selection.add(((SnapShotItem2) CloudImagesViewerActivity.imageItems.get(activity.currentIndex)).getId());
        		
        		CustomDialog.Builder builder = new CustomDialog.Builder(5122016);
        		builder.setCancelListener(new DialogCancelForwarder(this));
        		builder.setCancelable2(true);
        		builder.setMessageResId(R.string.album_item_delete_or_remove_from_album);
        		builder.setButtonClickListener(new AlbumOkClickListener(this, selection));
        		builder.setNegativeResId(R.string.remove_from_album);
        		builder.setPositiveResId(R.string.delete);
        		activity.setItem(builder, 5122016);
        	}
            return true;
        }
        case R.id.mi_cloud_files_select_all:
        	return true;
        case R.id.mi_cloud_files_select_none:
        	return true;
        default:
        	return false;
        }
        // Share and save break out of the switch to here, so they also report the click as
        // handled.
        return true;
    }
    
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.actionMode = null;
    }
}
