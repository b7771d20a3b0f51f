/*
 * Any button on its dialog selects 4122016 on the host, ignoring which button was pressed;
 * PopupCancelListener does the same on cancel.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.ItemSelectionCallbacks;

final class PopupClickListener implements DialogInterface.OnClickListener
{
    final ItemSelectionCallbacks host;

    PopupClickListener(ItemSelectionCallbacks paramItemSelectionCallbacks)
    {
        this.host = paramItemSelectionCallbacks;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.host.select(4122016);
    }
}
