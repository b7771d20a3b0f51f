package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.DispLogic.fragments.listeners.MediaList.MediaAdapter;

/**
 * Keeps the adapter selection in step with one row's checkbox.
 */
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
            // The selection is updated first so the listener gets the new selected count with the
            // total item count.
            holder.listener.onSelectionChanged(holder.selectionModel.getSelectedCount(), holder.selectionModel.itemCount);
        }
    }
