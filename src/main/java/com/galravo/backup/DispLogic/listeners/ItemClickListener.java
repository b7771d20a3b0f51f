/*
 * Forwards a row click to the adapter's item listener, with the position the holder has at click
 * time rather than at bind time. When no listener is set, the click is ignored.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final MyCloudFragment.ItemAdapter adapter;
	final MyCloudFragment.ItemAdapter.ItemViewHolder holder;

	ItemClickListener(MyCloudFragment.ItemAdapter itemAdapter, MyCloudFragment.ItemAdapter.ItemViewHolder viewHolder) {
		adapter = itemAdapter;
		holder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		if (adapter.itemListener != null) {
			adapter.itemListener.onItemClick(v, holder.getAdapterPosition(),
					holder);
		}
	}

}
