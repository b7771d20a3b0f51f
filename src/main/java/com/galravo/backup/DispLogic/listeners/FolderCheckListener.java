/*
 * Keeps a folder entry's checked state and the fragment's set of selected folders in step with a
 * checkbox. Checking adds the entry's file to the set and unchecking removes it. Any change
 * enables the save button and records saveEnabled, so a recreated view restores the enabled state.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.Button;
import android.widget.CompoundButton;

class FolderCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FolderPickerFragment.FolderAdapter adapter;
    final FolderPickerFragment.FolderEntry entry;

    FolderCheckListener(FolderPickerFragment.FolderAdapter adapter, FolderPickerFragment.FolderEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        entry.selected = isChecked;
        if ( isChecked ){
            adapter.getFragment().selectedFolders.add( entry.file );
        }
        else{
            adapter.getFragment().selectedFolders.remove(entry.file);
        }
        Button saveButton = adapter.getFragment().saveButton;
        // The flag is set along with the button because onCreateView applies saveEnabled to the
        // newly inflated button.
        adapter.getFragment().saveEnabled = true;
        saveButton.setEnabled(true);
    }
}
