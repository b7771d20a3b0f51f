/*
 * Looks up each adapter position's span size in the layout manager's map, falling back to the -1
 * default entry.
 */
package com.galravo.backup.utils.ui;

import android.support.v7.widget.GridLayoutManager;

class GridSpanSizeLookup extends  GridLayoutManager.SpanSizeLookup {

	final GridLayoutManagerEx gridLayout;

	GridSpanSizeLookup(GridLayoutManagerEx gridLayout) {
		this.gridLayout = gridLayout;
	}

	@Override
	public int getSpanSize(int position) {
		Integer spanSize = gridLayout.spanSizes.get(position);
		if (spanSize == null) {
			spanSize = gridLayout.spanSizes.get(-1);
		}
		// A resolved size of 0 is raised to 1. For example, ONE_THIRD with a span count of 2 gives
		// (int)0.67 = 0.
		spanSize = (spanSize == 0) ? 1 : spanSize;
		return spanSize;
	}

}
