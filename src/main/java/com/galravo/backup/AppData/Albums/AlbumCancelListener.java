/*
 * When the album-load error dialog is cancelled, selects 8 and then 3 on the popup's host, the
 * same pair of calls its button handler AlbumNegativeClickListener makes.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class AlbumCancelListener
        implements DialogInterface.OnCancelListener
{
    final AlbumPopupCallback outer;

    AlbumCancelListener(AlbumPopupCallback paramAlbumPopupCallback)
    {
        this.outer = paramAlbumPopupCallback;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.outer.host.select(8);
        this.outer.host.select(3);
    }
}
