/*
 * Cancel listener for the Play Services status dialog: on cancel it dismisses dialog 101 through
 * select, then finishes the activity with a canceled result.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class GooglePlayServicesCancelListener implements DialogInterface.OnCancelListener {
	final GooglePlayServicesStatusActivity activity;

	GooglePlayServicesCancelListener(GooglePlayServicesStatusActivity activity) {
		this.activity = activity;
	}

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            activity.select(101);
            activity.setResultCanceledAndFinish();
        }
    }
