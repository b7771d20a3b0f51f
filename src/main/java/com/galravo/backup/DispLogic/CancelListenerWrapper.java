package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CancelListenerWrapper implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;
    final DialogInterface.OnClickListener listener;

    CancelListenerWrapper(final AbstractActionBarActivity activity, final DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A cancel counts as a press of the positive button on the wrapped listener.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        listener.onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
    }
}
