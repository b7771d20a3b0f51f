/*
 * Moves an item's title to the bottom centre of its parent once a thumbnail load completes. The
 * callback keeps the adapter and view holder it was built with, and onComplete rewrites the
 * title's RelativeLayout rules and sets its text to 20sp.
 */
package com.galravo.backup.DispLogic.listeners;

import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.galravo.backup.DispLogic.ThumbnailLoadTask;

class ButtonLayoutCallback implements ThumbnailLoadTask.CompletionCallback {

	final MyCloudFragment.ItemAdapter adapter;
	final MyCloudFragment.ItemAdapter.ItemViewHolder holder;

	ButtonLayoutCallback(MyCloudFragment.ItemAdapter itemAdapter, MyCloudFragment.ItemAdapter.ItemViewHolder viewHolder) {
		adapter = itemAdapter;
		holder = viewHolder;
	}

	@Override
	public void onComplete() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
		// A value of 0 clears the vertical centring rule set earlier, so the title can be pinned
		// to the bottom by the rules added next.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// The edited params are set back on the view so that the new rules take effect in the next
		// layout.
		holder.titleView.setLayoutParams(lp);
	}

}
