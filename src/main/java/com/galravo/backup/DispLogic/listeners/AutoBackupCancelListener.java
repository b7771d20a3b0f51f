/*
 * Cancelling the auto-backup dialog 40111 closes it, sets the AUTO_BACKUP item back to checked and
 * refreshes the settings list so the switch shows it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class AutoBackupCancelListener implements DialogInterface.OnCancelListener {

   final SettingsFragment outer;

   AutoBackupCancelListener(SettingsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      outer.closeDialog(40111);
      SettingsFragment.SettingsAdapter.SettingItem.AUTO_BACKUP.setChecked(true);
      outer.settingsAdapter.notifyDataSetChanged();
   }

}
