/*
 * When Close is pressed on the error dialog of CreateAlbumTaskCallback, this calls select(3) on
 * its owner and removes the item registered under 14112016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class CreateAlbumOkListener implements DialogInterface.OnClickListener{
    
    final AlbumOperations.CreateAlbumTaskCallback parent;

    CreateAlbumOkListener(AlbumOperations.CreateAlbumTaskCallback parent){
        this.parent=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.select(3);
        parent.owner.removeItem(14112016);
    }
};
