/*
 * Opens the create-album dialog from the picker popup's new-album button, passing the popup's
 * context, host, parent id, albums and album, with AlbumPickerCallback receiving the result so it
 * can select the picker id and notify the popup's listener.
 */
package com.galravo.backup.AppData.Albums;

import android.view.View;

class CreateAlbumClickListener
        implements View.OnClickListener
{
    final AlbumPopupCallback outer;

    CreateAlbumClickListener(AlbumPopupCallback paramAlbumPopupCallback)
    {
        this.outer = paramAlbumPopupCallback;
    }

    @Override
    public void onClick(View paramView)
    {
        AlbumOperations.showCreateAlbumDialog(this.outer.context, this.outer.host, this.outer.parentId, this.outer.albums, new AlbumPickerCallback(this), this.outer.album);
    }
}
