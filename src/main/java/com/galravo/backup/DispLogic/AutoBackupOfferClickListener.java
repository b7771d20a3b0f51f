package com.galravo.backup.DispLogic;

import android.view.View;

class AutoBackupOfferClickListener implements View.OnClickListener {
    final AutoBackupOfferActivity activity;

    AutoBackupOfferClickListener(AutoBackupOfferActivity activity) {
        this.activity = activity;
    }

    /**
     * Any click on this view cancels the offer and closes the activity.
     */
    public void onClick(View view) {
        activity.finishCanceled();
    }
}
