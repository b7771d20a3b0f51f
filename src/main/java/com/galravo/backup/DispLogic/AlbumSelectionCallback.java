/*
 * Receives the outcome of the deletion started by AlbumOkClickListener. Album creation events are
 * ignored. On completion it dismisses the same dialog that was passed in and sets the owning
 * activity's result to RESULT_OK.
 */
package com.galravo.backup.DispLogic;

import android.app.Activity;
import android.content.DialogInterface;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.Albums.AlbumOperations;

class AlbumSelectionCallback implements AlbumOperations.AlbumListener
{
    final DialogInterface dialog;
    final AlbumOkClickListener outer;

    AlbumSelectionCallback(AlbumOkClickListener outer, DialogInterface dialog)
    {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onAlbumCreated(Album album)
    {
    }

    @Override
    public void onDone()
    {
        outer.owner.activity.dismissDialog2(dialog);
        outer.owner.activity.setResult(Activity.RESULT_OK);
    }
}
