/*
 * A tap anywhere on the row's view toggles that row's checkbox through the adapter, the same
 * toggle the key listener uses.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class HolderClickListener implements View.OnClickListener {
    final FilterTypeAdapter holder;
    final FilterTypeAdapter.ViewHolder item;

    HolderClickListener(FilterTypeAdapter holder, FilterTypeAdapter.ViewHolder item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.holder.toggleCheckBox(this.item);
    }
}
