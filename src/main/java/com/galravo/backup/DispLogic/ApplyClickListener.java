/*
 * Forwards a view click to the controller's report listener by calling sendCode on it.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {

    final SyncBarController owner;

    ApplyClickListener(SyncBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, so one set after construction is still used, and
        // with none set the click is dropped.
        if (owner.reportListener != null) {
            owner.reportListener.sendCode();
        }
    }
}
