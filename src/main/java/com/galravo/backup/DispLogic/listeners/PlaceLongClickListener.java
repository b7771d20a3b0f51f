/*
 * Long-click handler for a place row that passes the view, the holder's current adapter position
 * and the holder to the adapter's item listener, and returns false without a listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class PlaceLongClickListener implements View.OnLongClickListener {
    final PlacesFragment.PlacesAdapter owner;
    final PlacesFragment.PlacesAdapter.PlaceViewHolder holder;

    PlaceLongClickListener(PlacesFragment.PlacesAdapter adapter, PlacesFragment.PlacesAdapter.PlaceViewHolder viewHolder) {
        this.owner = adapter;
        this.holder = viewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View v) {
        return this.owner.itemListener != null && this.owner.itemListener.onItemLongClick(v, this.holder.getAdapterPosition(), this.holder);
    }
}
