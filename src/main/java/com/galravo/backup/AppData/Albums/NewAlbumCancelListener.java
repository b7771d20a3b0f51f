/*
 * When the new-album dialog is cancelled, selects 26062013 on the host, the same id the negative
 * button in NewAlbumClickListener selects.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.ItemSelectionCallbacks;

final class NewAlbumCancelListener
        implements DialogInterface.OnCancelListener
{
    final ItemSelectionCallbacks host;

    NewAlbumCancelListener(ItemSelectionCallbacks paramItemSelectionCallbacks)
    {
        this.host = paramItemSelectionCallbacks;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.host.select(26062013);
    }
}
