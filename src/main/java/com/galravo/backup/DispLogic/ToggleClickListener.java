/*
 * On each click of the view it is set on, flips the dialog's saveChangesCheckBox; it does nothing
 * while that box is null.
 */
package com.galravo.backup.DispLogic;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    final CustomDialog state;

    ToggleClickListener(CustomDialog state) {
        this.state = state;
    }

    @Override
    public void onClick(View view) {
        if (state.saveChangesCheckBox != null) {
            state.saveChangesCheckBox.toggle();
        }
        return;
    }

}
