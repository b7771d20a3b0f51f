/*
 * Click listener where every button passes 61 to the activity's select and then calls refresh.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MainDismissListener2 implements DialogInterface.OnClickListener {
    final AbstractActionBarActivity activity;

    MainDismissListener2(AbstractActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(61);
        activity.refresh();
    }
}
