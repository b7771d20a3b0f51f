/*
 * Handles the buttons of settings dialog 40111. The negative button re-checks AUTO_BACKUP; any
 * other button asks the hosting activity for agreement and starts SyncService's timer if it is not
 * already running. The settings list is refreshed after either choice.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.ReceiversServices.SyncService;

import java.util.logging.Level;

class AutoBackupClickListener implements DialogInterface.OnClickListener {

   final SettingsFragment outer;

   AutoBackupClickListener(SettingsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      outer.closeDialog(40111);
      if (which == DialogInterface.BUTTON_NEGATIVE) {
         SettingsFragment.SettingsAdapter.SettingItem.AUTO_BACKUP.setChecked(true);
      } else {
         try {
            // The cast throws if the activity does not implement LoginServiceCommunicate; that and
            // any other failure here is only logged.
            LoginServiceCommunicate serviceCommunicate = (LoginServiceCommunicate) outer.getActivity();
            serviceCommunicate.requestAgreement();
            if (!SyncService.syncTimer.isRunning()) {
               SyncService.syncTimer.start();
            }
         } catch (Exception e) {
            AppLog.logMessage(Level.SEVERE, "failed to enable auto backup");
         }
      }
      outer.settingsAdapter.notifyDataSetChanged();
   }

}
