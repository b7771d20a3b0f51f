package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ActionFinishClickListener implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    ActionFinishClickListener(final AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * Any button reports 8 and finishes the activity; the button id is ignored.
     */
    public void onClick(final DialogInterface dialogInterface, final int i) {
        activity.select(8);
        activity.finish();
    }
}
