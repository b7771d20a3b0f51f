/*
 * Reacts to toggles in the settings list. For AUTO_BACKUP, switching off only asks for
 * confirmation through dialog 40111, whose listeners decide the final state, while switching on
 * registers through the hosting activity and rolls the switch back if that fails. CONTACT_PHOTO is
 * copied into the default properties and saved at once.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class AutoBackupSwitchListener implements SettingsFragment.SettingsAdapter.ToggleListener {

   final SettingsFragment outer;

   AutoBackupSwitchListener(SettingsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onToggle(SettingsFragment.SettingsAdapter.SettingItem item, CompoundButton buttonView, boolean isChecked) {
      if (item == null) {
         return;
      }
      // Setting items other than these two are ignored.
      switch (item) {
         case AUTO_BACKUP:
            // The item follows the switch before any dialog appears; the cancel and negative
            // handlers of dialog 40111 set it back to checked.
            SettingsFragment.SettingsAdapter.SettingItem.AUTO_BACKUP.setChecked(isChecked);
            if (!isChecked) {
               outer.displayDialog(40111);
            } else {
               try {
                  LoginServiceCommunicate serviceCommunicate = (LoginServiceCommunicate) outer.getActivity();
                  // A false result from setRegistered unchecks both the stored item and the
                  // visible switch, so they stay in step.
                  if (!serviceCommunicate.setRegistered(false)) {
                     SettingsFragment.SettingsAdapter.SettingItem.AUTO_BACKUP.setChecked(false);
                     buttonView.setChecked(false);
                  }
               } catch (Exception e) {
                  AppLog.logWithThrowable(Level.SEVERE, "failed to enable auto backup", e);
               }
            }
            break;

         case CONTACT_PHOTO:
            SettingsFragment.SettingsAdapter.SettingItem.CONTACT_PHOTO.setChecked(isChecked);
            AppSettings.defaultProps.isManBackupUseContactPhoto = isChecked;
            AppSettings.saveProperties();
            break;
      }
   }

}
