/*
 * When the dialog is cancelled, this closes dialog id 8 on the fragment reached through the
 * fragment field of the MyCloudFragment.LoadCallback it holds.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final MyCloudFragment.LoadCallback owner;

    DismissCancelListener(MyCloudFragment.LoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        owner.fragment.dismissDialog(8);
    }
}
