/*
 * When the error dialog of CreateAlbumCallback is cancelled, this calls select(3) on its owner and
 * removes the item registered under 14112016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class NewAlbumCancelListener2 implements DialogInterface.OnCancelListener{
    
    final AlbumOperations.CreateAlbumCallback parent;

    NewAlbumCancelListener2(AlbumOperations.CreateAlbumCallback parent){
        this.parent=parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        parent.owner.select(3);
        parent.owner.removeItem(14112016);
    }
};
