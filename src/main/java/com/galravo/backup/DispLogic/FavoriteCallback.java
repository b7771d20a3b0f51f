/*
 * Album-operation callback that marks the viewer's current image as a favorite once the operation
 * completes. It updates the activity flag, the pager adapter and the menu icon. Album creation
 * events are ignored.
 */
package com.galravo.backup.DispLogic;

import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;

class FavoriteCallback implements AlbumOperations.AlbumListener {
    final CloudActionModeCallback owner;
    final MenuItem menuItem;
    FavoriteCallback(CloudActionModeCallback owner, MenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void onDone() {
        owner.activity.favorited = true;
        // The id comes from the item at the activity's currentIndex, so currentIndex must be a
        // valid index into imageItems. Because favorited was just set to true, the icon chosen
        // below is always ico_action_favorited.
        owner.activity.pagerAdapter.setFavorite(CloudImagesViewerActivity.imageItems.get(owner.activity.currentIndex).getId(), owner.activity.favorited);
        menuItem.setIcon(owner.activity.favorited ? R.drawable.ico_action_favorited : R.drawable.ico_action_unfavorite);
    }

    @Override
    public void onAlbumCreated(Album album) {
    }
}
