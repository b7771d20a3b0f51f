/*
 * When its dialog is cancelled, selects 4122016 on the host; PopupClickListener makes the
 * identical call on a button click, so both ways out of the dialog end the same.
 */
package com.galravo.backup.AppData.Albums;

import android.content.DialogInterface;

import com.galravo.backup.DispLogic.ItemSelectionCallbacks;

final class PopupCancelListener implements DialogInterface.OnCancelListener
{
    final ItemSelectionCallbacks host;

    PopupCancelListener(ItemSelectionCallbacks paramItemSelectionCallbacks)
    {
        this.host = paramItemSelectionCallbacks;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface)
    {
        this.host.select(4122016);
    }
}
