/*
 * When the Play services status dialog is canceled, passes code 102 to select and then finishes
 * the activity with an OK result.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class PlayServicesCancelListener implements DialogInterface.OnCancelListener {

    final GooglePlayServicesStatusActivity activity;

    PlayServicesCancelListener(GooglePlayServicesStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(102);
        activity.setResultOkAndFinish();
    }
}
