package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionFinishCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActionBarActivity activity;

    ActionFinishCancelListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancel reports 8 and then finishes the activity, like ActionFinishClickListener.
     */
    public void onCancel(final DialogInterface dialogInterface) {
        activity.select(8);
        activity.finish();
    }
}
