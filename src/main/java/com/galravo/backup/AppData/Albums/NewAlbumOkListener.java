/*
 * When Close is pressed on the error dialog of CreateAlbumCallback, this calls select(3) on its
 * owner and removes item 14112016.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

class NewAlbumOkListener implements DialogInterface.OnClickListener{
    
    final AlbumOperations.CreateAlbumCallback parent;

    NewAlbumOkListener(AlbumOperations.CreateAlbumCallback parent){
        this.parent=parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.owner.select(3);
        parent.owner.removeItem(14112016);
    }
};
