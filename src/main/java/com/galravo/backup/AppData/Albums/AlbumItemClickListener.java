/*
 * Handles taps in the album picker list: the tapped row's Album is read back from the list's
 * adapter, and its id and name become the target of an AddItemsToAlbumRequest built from the
 * popup's albums, album and parentId, with results routed to AddItemsCallback on the popup's host.
 * Long clicks return false.
 */
package com.galravo.backup.AppData.Albums;

import android.view.View;
import android.widget.ListView;

import com.galravo.backup.DispLogic.listeners.AlbumAdapter;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;

class AlbumItemClickListener
        implements AlbumAdapter.ItemListener
{
    final ListView list;
    final AlbumPopupCallback outer;

    AlbumItemClickListener(AlbumPopupCallback paramAlbumPopupCallback, ListView paramListView)
    {
        this.outer = paramAlbumPopupCallback;
        this.list = paramListView;
    }

    @Override
    public void onItemClick(View paramView, int paramInt)
    {
        // paramInt is used as the adapter position, and the row is cast straight to Album.
        Album localAlbum = (Album)this.list.getAdapter().getItem(paramInt);
        new AddItemsToAlbumRequest(this.outer.albums, this.outer.album, this.outer.parentId, localAlbum.getId(), localAlbum.getName(), new AlbumOperations.AddItemsCallback(this.outer.host)).start2();
    }

    @Override
    public boolean onItemLongClick(View paramView, int paramInt)
    {
        return false;
    }
}
