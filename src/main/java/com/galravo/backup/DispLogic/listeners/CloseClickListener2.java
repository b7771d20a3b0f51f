/*
 * Any button on the dialog finishes the fragment holding the given PlacesLoadListener. Which
 * button was pressed is ignored.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CloseClickListener2 implements DialogInterface.OnClickListener {
    final PlacesFragment.PlacesLoadListener owner;

    CloseClickListener2(PlacesFragment.PlacesLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.owner.finishFragment();
    }
}
