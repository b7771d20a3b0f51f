/*
 * Flips the ToggleButton given at construction whenever the view this listener is set on is
 * clicked. toggle() changes its checked state, which notifies the button's change listener, if it
 * has one.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.ToggleButton;

class ToggleClickListener implements View.OnClickListener {
	final BackupContentBySelectionFragment panel;
	final ToggleButton toggleButton;

	ToggleClickListener(BackupContentBySelectionFragment _panel, ToggleButton _toggleButton) {
		panel = _panel;
		toggleButton = _toggleButton;
	}

	@Override
	public void onClick(View v) {
		toggleButton.toggle();
	}
}
