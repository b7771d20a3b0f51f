/*
 * Cancelling dialog 30111 dismisses it. When no tutorial task exists or its last result is
 * negative, the help fragment is finished as well, matching ResetClickListener's button handling.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class TutorialCancelListener implements DialogInterface.OnCancelListener {
    final HelpFragment fragment;

    TutorialCancelListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.dismissDialog(30111);
        if ((fragment.tutorialTask == null) || (fragment.tutorialTask.getLastResult() < 0)) {
            fragment.finishFragment();
        }
    }
}
