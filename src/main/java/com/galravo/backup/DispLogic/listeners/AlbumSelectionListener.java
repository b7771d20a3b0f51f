/*
 * Reacts to album operation results by setting AppSettings.canScan to true, both when an album is
 * created and when the operation is done. Either call does nothing once the fragment behind the
 * action-mode callback is detached.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.devices.AppSettings;

class AlbumSelectionListener implements AlbumOperations.AlbumListener {
    final CloudFilesActionModeCallback owner;

    AlbumSelectionListener(CloudFilesActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAlbumCreated(Album album) {
        if (!owner.fragment.isAttached()) {
            return;
        }
        AppSettings.canScan.set(true);
    }

    @Override
    public void onDone() {
        if (!owner.fragment.isAttached()) {
            return;
        }
        AppSettings.canScan.set(true);
    }
}
