/*
 * Click listener bound to one auto backup offer activity; any click on its view ends that screen
 * through the activity's finishCanceled method.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

class AutoBackupOfferFirstListener implements View.OnClickListener {
    final AutoBackupOfferActivity activity;

    AutoBackupOfferFirstListener(AutoBackupOfferActivity autoBackupOfferActivity) {
        this.activity = autoBackupOfferActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finishCanceled();
    }
}
