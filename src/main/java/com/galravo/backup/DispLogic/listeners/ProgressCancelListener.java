/*
 * On cancel, closes dialog 100114 and aborts the activity's share task if one is set; a null
 * shareTask only skips the abort.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final AbstractPreviewActivity owner;

    ProgressCancelListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface cancelInterface) {
        owner.dismissDialog(100114);
        if (owner.shareTask != null)
            owner.shareTask.abort();
    }
}
