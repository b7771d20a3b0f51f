/*
 * Receives the result of album creation started from ActionModeCallback. If the album fragment is
 * still attached, it sets AppSettings.canScan to true; onDone does nothing.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;
import com.galravo.backup.devices.AppSettings;

class AlbumCallback implements AlbumOperations.AlbumListener {
	final ActionModeCallback owner;

	AlbumCallback(ActionModeCallback _owner) {
		owner = _owner;
	}

	@Override
	public void onAlbumCreated(Album album) {
		if (!owner.owner.isAttached()) {
			return;
		}

		AppSettings.canScan.set(true);
	}

	@Override
	public void onDone() {

	}
}
