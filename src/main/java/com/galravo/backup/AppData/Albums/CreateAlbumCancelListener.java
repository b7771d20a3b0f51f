/*
 * When the error dialog of CreateAlbumTaskCallback is cancelled, this calls select(3) on that
 * callback's owner and removes the item registered under 14112016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class CreateAlbumCancelListener implements DialogInterface.OnCancelListener{
    
    final AlbumOperations.CreateAlbumTaskCallback parent;

    CreateAlbumCancelListener(AlbumOperations.CreateAlbumTaskCallback parent){
        this.parent=parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.owner.select(3);
        parent.owner.removeItem(14112016);
    }
};
