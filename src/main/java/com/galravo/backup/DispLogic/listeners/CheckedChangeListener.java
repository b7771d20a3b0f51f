/*
 * Ties a checkbox in the media list to one adapter position. Each toggle records the item's
 * selected state in the adapter, then reports the new selection totals to the adapter's listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.DispLogic.listeners.MediaBackupFragment.MediaAdapter;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        final MediaAdapter holder;
        final int position;

        CheckedChangeListener(MediaAdapter holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            holder.setItemSelected(position, isChecked);
            // The selection is updated first so the listener gets the new selected count and size.
            holder.listener.onItemSelected(holder.selectionModel.countSelectedItems(), holder.selectionModel.selectedBytes);
        }
    }
