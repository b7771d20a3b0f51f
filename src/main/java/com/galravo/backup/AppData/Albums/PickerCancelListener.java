/*
 * Cancelling the album picker dialog selects 1405971194 on the popup's host, the id under which
 * AlbumPopupCallback registered that dialog.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class PickerCancelListener
        implements DialogInterface.OnCancelListener
{
    final AlbumPopupCallback outer;

    PickerCancelListener(AlbumPopupCallback paramAlbumPopupCallback)
    {
        this.outer = paramAlbumPopupCallback;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.outer.host.select(1405971194);
    }
}
