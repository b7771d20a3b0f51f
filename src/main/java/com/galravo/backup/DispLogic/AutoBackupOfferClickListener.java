package com.galravo.backup.DispLogic;

import android.view.View;

class AutoBackupOfferClickListener implements View.OnClickListener {
    final AutoBackupOfferActivity activity;

    AutoBackupOfferClickListener(AutoBackupOfferActivity activity) {
        this.activity = activity;
    }

    /**
     * The enable button accepts the offer: the main screen turns auto backup on for RESULT_OK.
     */
    public void onClick(View view) {
        activity.finishOk();
    }
}
