/*
 * Click handler that hides dialog 120119 on the activity of its CloudActionModeCallback owner,
 * whichever button was pressed.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CloudActionModeCallback owner;
    ConfirmClickListener(CloudActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.activity.hideDialog(120119);
    }
}
