/*
 * When the view is clicked, sets the controller's current report listener to unregistered, and
 * does nothing if no listener is set.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

class UncheckClickListener implements View.OnClickListener {

    final SyncBarController owner;

    UncheckClickListener(SyncBarController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.reportListener != null) {
            owner.reportListener.setRegistered(false);
        }
    }
}
