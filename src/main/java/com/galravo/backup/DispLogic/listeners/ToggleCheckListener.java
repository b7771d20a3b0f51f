/*
 * Stores a toggle change on its ProfileItem, then passes the adapter's selected count to the
 * SelectionListener if one is set.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.CompoundButton;

import com.galravo.backup.Protocol.SyncProfile.ProfileItem;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RestoreContentFragment.SelectionAdapter adapter;
    final ProfileItem item;
    final RestoreContentFragment.SelectionAdapter.ItemHolder holder;

    ToggleCheckListener(RestoreContentFragment.SelectionAdapter adapter, ProfileItem item, RestoreContentFragment.SelectionAdapter.ItemHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // A true result from onItemChecked vetoes the change: the toggle is forced off and the
        // item stored unselected; with no listener, the change always stands.
        if (adapter.selectionListener != null &&
                adapter.selectionListener.onItemChecked(v, item.getContentType().bitWise, isChecked)) {
            // On a checked toggle this re-enters onCheckedChanged with false before the current
            // call continues.
            holder.toggle.setChecked(false);
            isChecked = false;
        }
        item.setSelected(isChecked);
        if (adapter.selectionListener != null)
            adapter.selectionListener.onCountChanged(adapter.countSelected());
    }
}
