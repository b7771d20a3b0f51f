/*
 * When the MyCloudFragment signals done, opens AlbumOperations.showNewAlbumDialog with the static
 * MyCloudFragment.appContext and sends the result to an AlbumPickerListener that wraps this
 * callback.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.AlbumOperations;

class AlbumsLoadCallback implements MyCloudFragment.DoneListener {
    final NavigationItemClickListener outer;

    AlbumsLoadCallback(NavigationItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        AlbumOperations.showNewAlbumDialog(MyCloudFragment.appContext, outer.outer, new AlbumPickerListener(this));
    }
}
