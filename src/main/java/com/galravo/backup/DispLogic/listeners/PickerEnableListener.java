/*
 * Links a check box in OptionsFragment's dialog 100119 to the dialog's month and year pickers:
 * checking it disables both pickers, and unchecking enables them again. Nothing happens if the
 * dialog or its view cannot be found.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.utils.ui.NPicker.CustomNumberPicker;

class PickerEnableListener implements CompoundButton.OnCheckedChangeListener {

   final OptionsFragment outer;

   PickerEnableListener(OptionsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
      // The dialog is looked up by id on every change, so the view of the dialog currently shown
      // is used.
      VayoDialogFragment fragment = outer.findDialog(100119);
      if (fragment != null) {
         View v = fragment.getDialogView();
         if (v != null) {
            CustomNumberPicker pickerMonth = (CustomNumberPicker) v.findViewById(R.id.customnumberpicker_month);
            CustomNumberPicker pickerYear = (CustomNumberPicker) v.findViewById(R.id.customnumberpicker_year);

            pickerMonth.setEnabled(!b);
            pickerYear.setEnabled(!b);
         }
      }
   }

}
