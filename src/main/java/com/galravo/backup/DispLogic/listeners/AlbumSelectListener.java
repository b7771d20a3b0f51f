/*
 * Takes the result of the dialog opened by AlbumRefreshClickListener. onDone is ignored, and
 * onAlbumCreated shows an OptionsFragment for the new album and the AlbumsFragment's snapshot, but
 * only while that fragment is still attached.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;

class AlbumSelectListener implements AlbumOperations.AlbumListener {
    final AlbumRefreshClickListener owner;

    AlbumSelectListener(AlbumRefreshClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onAlbumCreated(Album album) {
        if (!owner.owner.isAttached()) // nothing to show once detached
            return;
        owner.owner.showFragment(OptionsFragment.newAlbumFragment(owner.owner.snapshot, album), true);
    }
}
