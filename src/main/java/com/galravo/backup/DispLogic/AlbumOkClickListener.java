/*
 * Handles a button press on the album deletion dialog. It passes the chosen albums to
 * AlbumOperations.deleteItems, along with whether the positive button was pressed, and supplies a
 * callback that closes this dialog once deletion is done.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.AppData.Albums.AlbumOperations;

import java.util.Vector;

class AlbumOkClickListener implements DialogInterface.OnClickListener
{
    final CloudActionModeCallback owner;

    AlbumOkClickListener(CloudActionModeCallback owner, Vector selectedAlbums)
    {
        this.owner = owner;
        this.selectedAlbums = selectedAlbums;
    }

    final Vector selectedAlbums;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        boolean confirmed = which == DialogInterface.BUTTON_POSITIVE;
        AlbumOperations.deleteItems(owner.activity, owner.activity.album.getId(), selectedAlbums, confirmed,
                new AlbumSelectionCallback(this, dialog));
    }
}
