/*
 * Button handler for the rename dialog: trims the text in edit_album_name and, on the positive
 * button, starts a CreateAlbumRequest with that text and a CreateAlbumCallback bound to the host
 * and listener.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.ItemSelectionCallbacks;
import com.galravo.backup.Protocol.album.CreateAlbumRequest;

final class RenameAlbumClickListener
        implements DialogInterface.OnClickListener
{
    final ItemSelectionCallbacks host;
    final View view;
    final AlbumOperations.AlbumListener listener;

    RenameAlbumClickListener(ItemSelectionCallbacks paramItemSelectionCallbacks, View paramView, AlbumOperations.AlbumListener paramAlbumListener)
    {
        this.host = paramItemSelectionCallbacks;
        this.view = paramView;
        this.listener = paramAlbumListener;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // -2 is DialogInterface.BUTTON_NEGATIVE; this selection comes before the text check, so it
        // still runs when the field is empty.
        if (paramInt == -2)
            this.host.select(26062013);
        String str = ((EditText)this.view.findViewById(R.id.edit_album_name)).getText().toString().trim();
        // A blank or whitespace-only name returns here and starts no request.
        if (str.length() == 0) {
            return;
        }
        if (paramInt == -2)
            this.host.select(26062013);
        else if (paramInt == -1)
            new CreateAlbumRequest(str, new AlbumOperations.CreateAlbumCallback(this.host, this.listener)).start2();
    }
}
