/*
 * Button handler for the error dialog built in AlbumPopupCallback.onError: whichever button index
 * arrives, it selects 8 then 3 on the popup's host, matching AlbumCancelListener.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class AlbumNegativeClickListener
        implements DialogInterface.OnClickListener
{
    final AlbumPopupCallback outer;

    AlbumNegativeClickListener(AlbumPopupCallback paramAlbumPopupCallback)
    {
        this.outer = paramAlbumPopupCallback;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.outer.host.select(8);
        this.outer.host.select(3);
    }
}
