/*
 * Handles a button press on the permissions dialog by passing code 63 to select first, then
 * choosing how the activity finishes from the button.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class PermissionsClickListener implements DialogInterface.OnClickListener {

    final PermissionsRequestActivity activity;

    PermissionsClickListener(PermissionsRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn) {
        activity.select(63);
        // Only the negative and positive buttons finish the activity, so any other button just
        // records the code.
        switch (btn) {
            case DialogInterface.BUTTON_NEGATIVE:
                activity.finishGranted();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                activity.finishWithSettings(true);
                break;
        }
    }
}
