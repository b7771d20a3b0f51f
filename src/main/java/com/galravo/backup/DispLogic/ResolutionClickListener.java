/*
 * From a dialog button, passes code 101 to select, then starts the Play services resolution flow
 * using the connection result the activity stores.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ResolutionClickListener implements DialogInterface.OnClickListener {

    final GooglePlayServicesStatusActivity activity;

    ResolutionClickListener(GooglePlayServicesStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn) {
        activity.select(101);
        // Let's try to resolve the issue
        try {
            // 1001 is the request code that comes back to the activity's result callback, and any
            // exception finishes the activity as canceled instead.
            activity.connectionResult.startResolutionForResult(activity, 1001);
        } catch (Exception e) {
            activity.setResultCanceledAndFinish();
        }
    }
}
