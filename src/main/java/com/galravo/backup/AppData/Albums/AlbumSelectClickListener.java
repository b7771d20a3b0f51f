/*
 * Any button click on the dialog tied to AddItemsCallback removes item 22152016 from the
 * callback's owner; the button index is ignored, and AlbumSelectCancelListener handles cancel the
 * same way.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class AlbumSelectClickListener
        implements DialogInterface.OnClickListener
{
    final AlbumOperations.AddItemsCallback callback;

    AlbumSelectClickListener(AlbumOperations.AddItemsCallback paramAddItemsCallback)
    {
        this.callback = paramAddItemsCallback;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.callback.owner.removeItem(22152016);
    }
}
