package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.Protocol.request.album.MngAlbumUsersRequest;

import java.util.Vector;

class ShareClickListener implements View.OnClickListener {
    final AlbumsFragment owner;
    final AlbumsFragment.ItemHolder holder;

    ShareClickListener(AlbumsFragment owner, AlbumsFragment.ItemHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Vector<Album> albums = owner.selection.getSelectedAlbums();
        if(albums != null && albums.size() == 1) {
            Album album = albums.get(0);
            MngAlbumUsersRequest task = new MngAlbumUsersRequest(album.getId(), holder.getName(),
                    holder.getCount(), new ShareResultCallback(this));
            task.start();
        }
    }
}
