/*
 * Any button of dialog 8 dismisses it, and when the load reason is FIRST the fragment is also
 * finished, the same outcome as cancelling through DialogCancelListener6.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ModeDialogClickListener implements DialogInterface.OnClickListener {
    final PlacesFragment.PlacesLoadListener listener;

    ModeDialogClickListener(PlacesFragment.PlacesLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        listener.owner.dismissDialog(8);
        if(listener.mode == AbstractPreviewActivity.LoadReason.FIRST)
            listener.owner.finishFragment();
    }
}
