/*
 * Receives the result of creating an album from selected items. If the owning fragment is still
 * attached, it sets the shared AppSettings.canScan flag to true; onDone does nothing.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.devices.AppSettings;

class AlbumSaveCallback implements AlbumOperations.AlbumListener {

    final ActionModeCallback2 owner;

    AlbumSaveCallback(ActionModeCallback2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAlbumCreated(Album album) {
        if (!owner.fragment.isAttached())
            return;

        AppSettings.canScan.set(true);
    }

    @Override
    public void onDone() {}
}
