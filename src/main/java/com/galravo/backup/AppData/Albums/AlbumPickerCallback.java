/*
 * Receives the result of the create-album dialog opened from the picker popup: on creation it
 * selects 1405971194 on the host, the id the picker dialog is registered under, then forwards the
 * new album to the popup's listener if one was given.
 */
package com.galravo.backup.AppData.Albums;

class AlbumPickerCallback
        implements AlbumOperations.AlbumListener
{
    final CreateAlbumClickListener picker;

    AlbumPickerCallback(CreateAlbumClickListener paramCreateAlbumClickListener)
    {
        this.picker = paramCreateAlbumClickListener;
    }

    @Override
    public void onDone()
    {
    }

    @Override
    public void onAlbumCreated(Album paramAlbum)
    {
        this.picker.outer.host.select(1405971194);
        if (this.picker.outer.listener != null)
            this.picker.outer.listener.onAlbumCreated(paramAlbum);
    }
}
