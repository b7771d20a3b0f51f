/*
 * Opens a newly created album in an options fragment, reached through the owner callback's outer
 * chain and using that chain's snapshot. Completion alone (onDone) does nothing.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;

class AlbumPickerListener implements AlbumOperations.AlbumListener {

        final AlbumsLoadCallback owner;

        AlbumPickerListener(AlbumsLoadCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onDone() {
        }

        @Override
        public void onAlbumCreated(Album album) {
            owner.outer.outer.showFragment(OptionsFragment.newOpenAlbumFragment(owner.outer.outer.snapShot, album, true), true);
        }
    }
