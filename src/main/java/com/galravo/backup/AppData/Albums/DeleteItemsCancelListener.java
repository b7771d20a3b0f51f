/*
 * When the delete-failure dialog of DeleteItemsCallback is cancelled, this calls select(3) on its
 * owner and removes the item registered under 8122016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class DeleteItemsCancelListener implements DialogInterface.OnCancelListener{
    
    final AlbumOperations.DeleteItemsCallback parent;

    DeleteItemsCancelListener(AlbumOperations.DeleteItemsCallback parent){
        this.parent=parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.owner.select(3);
        parent.owner.removeItem(8122016);
    }
};
