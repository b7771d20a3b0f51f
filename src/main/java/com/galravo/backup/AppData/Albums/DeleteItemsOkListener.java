/*
 * When Close is pressed on the delete-failure dialog of DeleteItemsCallback, this calls select(3)
 * on its owner and removes the item registered under 8122016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class DeleteItemsOkListener implements DialogInterface.OnClickListener{
    
    final AlbumOperations.DeleteItemsCallback parent;

    DeleteItemsOkListener(AlbumOperations.DeleteItemsCallback parent){
        this.parent=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.select(3);
        parent.owner.removeItem(8122016);
    }
};
