/*
 * Cancelling a dialog tied to AddItemsCallback removes item 22152016 from the callback's owner,
 * the same call AlbumSelectClickListener makes on a button click.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class AlbumSelectCancelListener
        implements DialogInterface.OnCancelListener
{
    final AlbumOperations.AddItemsCallback callback;

    AlbumSelectCancelListener(AlbumOperations.AddItemsCallback paramAddItemsCallback)
    {
        this.callback = paramAddItemsCallback;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.callback.owner.removeItem(22152016);
    }
}
