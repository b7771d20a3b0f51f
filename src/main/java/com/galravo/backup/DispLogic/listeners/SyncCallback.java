/*
 * Handles the account statistics request started from SettingsFragment. Success, error and finish
 * each hide progress dialog 3 and clear the fragment's backupTask. A successful, valid response
 * updates the profile and the stored free space and opens MyAccountFragment, while a failed
 * response or an error shows dialog 4. Cancellation builds dialog 3 again with a cancel listener
 * that aborts backupTask.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.SnapshotStatRequest;
import com.galravo.backup.devices.AppSettings;

class SyncCallback implements ProtocolRequest.Callback<SnapshotStatRequest> {

   final SettingsFragment outer;

   SyncCallback(SettingsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onSuccess(SnapshotStatRequest vayoRequest) {
      outer.hideDialog(3);
      outer.backupTask = null;
      // A response reaching onSuccess can still report failure; dialog 4 is shown and the account
      // is not applied.
      if (!vayoRequest.isSuccess()) {
         outer.displayDialog(4);
      } else {
         AppSettings.getPlatformChecks().getProfile().applySnapShot(vayoRequest.getAccount());
         // A negative total is not stored, so the previously saved free space stays.
         if (vayoRequest.getAccount().getTotalSize() >= 0L) {
            // Free space is total minus used; for example, a total of 100 with 30 used stores 70.
            AppSettings.defaultProps.setServerFreeSpace(vayoRequest.getAccount().getTotalSize() - vayoRequest.getAccount().getUsedSize());
         }
         outer.showFragment(new MyAccountFragment(), true);
      }
   }

   @Override
   public void onCancelled(SnapshotStatRequest vayoRequest) {
      VayoDialogFragment.VayoDialogBuilder dialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
      dialogBuilder.setCancelListener(new AbortOnCancelListener(this));
      outer.buildDialog(3, dialogBuilder);
   }

   @Override
   public void onError(SnapshotStatRequest vayoRequest, Exception e) {
      outer.backupTask = null;
      outer.hideDialog(3);
      outer.displayDialog(4);
   }

   @Override
   public void onFinished(SnapshotStatRequest vayoRequest) {
      outer.hideDialog(3);
      outer.backupTask = null;
   }

}
