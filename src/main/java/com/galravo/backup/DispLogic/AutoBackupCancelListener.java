package com.galravo.backup.DispLogic;

import android.view.View;

class AutoBackupCancelListener implements View.OnClickListener {
    final AutoBackupOfferActivity activity;

    AutoBackupCancelListener(AutoBackupOfferActivity autoBackupOfferActivity) {
        this.activity = autoBackupOfferActivity;
    }

    @Override
    public void onClick(View view) {
        // The ignore link ends the offer screen through finishCanceled, leaving auto backup off.
        this.activity.finishCanceled();
    }
}
