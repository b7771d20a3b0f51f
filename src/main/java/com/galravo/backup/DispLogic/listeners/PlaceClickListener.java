/*
 * Forwards a tap on one place row to the adapter's item listener, with the row's view, position
 * and holder. getAdapterPosition can be -1, RecyclerView's NO_POSITION, while a row is being
 * rebound or removed, so the listener must handle a negative position.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class PlaceClickListener implements View.OnClickListener {
    final PlacesFragment.PlacesAdapter owner;
    final PlacesFragment.PlacesAdapter.PlaceViewHolder holder;

    PlaceClickListener(PlacesFragment.PlacesAdapter adapter, PlacesFragment.PlacesAdapter.PlaceViewHolder viewHolder) {
        this.owner = adapter;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no item listener is set; the position is read at click time.
        if (this.owner.itemListener != null)
            this.owner.itemListener.onItemClick(v, this.holder.getAdapterPosition(), this.holder);
    }
}
