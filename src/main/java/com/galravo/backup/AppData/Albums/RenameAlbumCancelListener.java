/*
 * Cancelling the rename dialog selects 26062013 on the host, the same id its negative button
 * selects in RenameAlbumClickListener and the new-album listeners also use.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.ItemSelectionCallbacks;

final class RenameAlbumCancelListener
        implements DialogInterface.OnCancelListener
{
    final ItemSelectionCallbacks host;

    RenameAlbumCancelListener(ItemSelectionCallbacks paramItemSelectionCallbacks)
    {
        this.host = paramItemSelectionCallbacks;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.host.select(26062013);
    }
}
