/*
 * Links a settings row's ToggleButton to the adapter's ToggleListener, passing the SettingItem the
 * row was bound to. The listener is read from the adapter at each change, so one set after binding
 * is still used; while none is set, changes are ignored.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

class ToggleCheckListener2 implements CompoundButton.OnCheckedChangeListener {

	final SettingsFragment.SettingsAdapter adapter;
	final SettingsFragment.SettingsAdapter.SettingItem item;

	ToggleCheckListener2(SettingsFragment.SettingsAdapter settingsAdapter,
			SettingsFragment.SettingsAdapter.SettingItem settingItem) {
		adapter = settingsAdapter;
		item = settingItem;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (adapter.toggleListener != null) {
			adapter.toggleListener.onToggle(item, compoundButton, isChecked);
		}
	}

}
