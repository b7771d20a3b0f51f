/*
 * Any button dismisses dialog 30111. The help fragment is also finished when there is no tutorial
 * task or that task's last result is negative.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
    final HelpFragment fragment;

    ResetClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.dismissDialog(30111);
        if ((fragment.tutorialTask == null) || (fragment.tutorialTask.getLastResult() < 0)) {
            fragment.finishFragment();
        }
    }
}
