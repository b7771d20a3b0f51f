/*
 * Forwards a long click to the adapter's item listener, using the holder's position at click time,
 * and returns its answer. With no listener it returns false, so the long click is not consumed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

	final MyCloudFragment.ItemAdapter adapter;
	final MyCloudFragment.ItemAdapter.ItemViewHolder holder;

	ItemLongClickListener(MyCloudFragment.ItemAdapter itemAdapter, MyCloudFragment.ItemAdapter.ItemViewHolder viewHolder) {
		adapter = itemAdapter;
		holder = viewHolder;
	}

	@Override
	public boolean onLongClick(View v) {
		return adapter.itemListener != null && adapter.itemListener
				.onItemLongClick(v, holder.getAdapterPosition(), holder);
	}

}
