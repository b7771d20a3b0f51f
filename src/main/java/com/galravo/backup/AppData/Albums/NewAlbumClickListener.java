/*
 * Button handler for the new-album dialog: trims the name typed into edit_album_name and, on the
 * positive button, sends an AddItemsToAlbumRequest that passes null where AlbumItemClickListener
 * passes an existing album's id, together with the typed name, with results going to
 * CreateAlbumTaskCallback.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.ItemSelectionCallbacks;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;

import java.util.Vector;

final class NewAlbumClickListener
        implements DialogInterface.OnClickListener
{
    final ItemSelectionCallbacks host;
    final Vector albums;
    final Album parentAlbum;
    final View view;
    final String parentName;
    final AlbumOperations.AlbumListener listener;

    NewAlbumClickListener(ItemSelectionCallbacks paramItemSelectionCallbacks, View paramView, Vector paramVector, Album paramAlbum, String paramString, AlbumOperations.AlbumListener paramAlbumListener)
    {
        this.host = paramItemSelectionCallbacks;
        this.view = paramView;
        this.albums = paramVector;
        this.parentAlbum = paramAlbum;
        this.parentName = paramString;
        this.listener = paramAlbumListener;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // -2 is DialogInterface.BUTTON_NEGATIVE; this selection happens before the text check, so
        // it runs even when the field is empty.
        if (paramInt == -2)
            this.host.select(26062013);
        // Trimming makes a name of only spaces count as empty, and an empty name sends no request.
        String str = ((EditText)this.view.findViewById(R.id.edit_album_name)).getText().toString().trim();
        if (str.length() == 0) {
            return;
        }
        // -1 is DialogInterface.BUTTON_POSITIVE; any other index, such as the neutral button,
        // sends nothing.
        if (paramInt == -1)
            new AddItemsToAlbumRequest(this.albums, this.parentAlbum, this.parentName, null, str, new AlbumOperations.CreateAlbumTaskCallback(this.host, this.listener)).start2();
    }
}
