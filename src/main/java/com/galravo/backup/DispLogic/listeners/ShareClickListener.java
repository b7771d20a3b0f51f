/*
 * When exactly one album is selected in the AlbumsFragment, starts a MngAlbumUsersRequest with
 * that album's id and the UsersAdapter's added and removed entries, reporting to a
 * ShareResultCallback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.Protocol.album.MngAlbumUsersRequest;

import java.util.Vector;

class ShareClickListener implements View.OnClickListener {
    final AlbumsFragment owner;
    final AlbumsFragment.UsersAdapter holder;

    ShareClickListener(AlbumsFragment owner, AlbumsFragment.UsersAdapter holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Vector<Album> albums = owner.albumSelection.getSelectedAlbums();
        // A null, empty or multi-album selection does nothing and shows no message.
        if(albums != null && albums.size() == 1) {
            Album album = albums.get(0);
            MngAlbumUsersRequest task = new MngAlbumUsersRequest(album.getId(), holder.getAddedItems(),
                    holder.getRemovedItems(), new ShareResultCallback(this));
            task.start2();
        }
    }
}
