/*
 * Closes dialog id 8 on any button press, through the fragment field of the
 * MyCloudFragment.LoadCallback it holds, and is the click-side twin of DismissCancelListener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final MyCloudFragment.LoadCallback owner;

    DismissClickListener(MyCloudFragment.LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface,
                        int paramInt) {
        owner.fragment.dismissDialog(8);
    }
}
