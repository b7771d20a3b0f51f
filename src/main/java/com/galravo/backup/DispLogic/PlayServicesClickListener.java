/*
 * Makes every button on the Play services status dialog act like a cancel: code 102 goes to
 * select, and then the activity finishes with an OK result.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class PlayServicesClickListener implements DialogInterface.OnClickListener {

    final GooglePlayServicesStatusActivity activity;

    PlayServicesClickListener(GooglePlayServicesStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn) {
        activity.select(102);
        activity.setResultOkAndFinish();
    }
}
