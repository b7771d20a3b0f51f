/*
 * Cancelling the dialog finishes the fragment that holds the given PlacesLoadListener, reached
 * through that listener's owner field.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CloseCancelListener2 implements DialogInterface.OnCancelListener {
    final PlacesFragment.PlacesLoadListener owner;

    CloseCancelListener2(PlacesFragment.PlacesLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.owner.finishFragment();
    }
}
