/*
 * Cancelling dialog 8 dismisses it. When the reported load was the FIRST one, the fragment is also
 * finished; for any other load reason the fragment stays open.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final PlacesFragment.PlacesLoadListener listener;

    DialogCancelListener6(PlacesFragment.PlacesLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.owner.dismissDialog(8);
        if(listener.mode == AbstractPreviewActivity.LoadReason.FIRST)
            listener.owner.finishFragment();
    }
}
