/*
 * Cancelling the dialog aborts the SettingsFragment's backupTask, reached through the SyncCallback
 * that created this listener in onCancelled.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AbortOnCancelListener implements DialogInterface.OnCancelListener {

   final SyncCallback outer;

   AbortOnCancelListener(SyncCallback outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      outer.outer.backupTask.abort();
   }

}
