/*
 * Extends GridLayoutManager with a fixed pattern of per-position span widths, given as fractions
 * of the span count. Each fraction is turned into whole spans when it is stored. A
 * GridSpanSizeLookup reads the stored values, using the -1 entry for positions not in the map.
 */
package com.galravo.backup.utils.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import java.util.HashMap;

public class GridLayoutManagerEx extends GridLayoutManager {

	public enum SpanSize {
		SPAN_FULL(1f), SPAN_HALF(0.5f), SPAN_ONE_THIRD(0.33333333f), SPAN_TWO_THIRD(0.66666667f), SPAN_QUARTER(0.25f);

		private final float multiplier;

		private SpanSize(float multiplier) {
			this.multiplier = multiplier;
		}

		/**
		 * Truncates toward zero: with a grid of 4, ONE_THIRD gives 1, TWO_THIRD gives 2, HALF
		 * gives 2 and QUARTER gives 1.
		 */
		public int resolve(int grid) {
			return (int) (grid * this.multiplier);
		}
	}

	public HashMap<Integer, Integer> spanSizes = new HashMap<>();

	public GridLayoutManagerEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// The span count has already been read from the XML attributes by the super constructor,
		// so initSpans resolves against it.
		initSpans();
	}

	public void putSpan(int position, SpanSize spanSize) {
		// The span count is resolved when the entry is stored. Changing the span count later does
		// not update existing entries.
		spanSizes.put(position, spanSize.resolve(getSpanCount()));
	}

	private void initSpans() {
		putSpan(0, SpanSize.SPAN_ONE_THIRD);
		putSpan(1, SpanSize.SPAN_TWO_THIRD);
		putSpan(2, SpanSize.SPAN_TWO_THIRD);
		putSpan(3, SpanSize.SPAN_ONE_THIRD);
		putSpan(4, SpanSize.SPAN_HALF);
		putSpan(5, SpanSize.SPAN_HALF);
		// -1 holds the default for positions without their own entry
		putSpan(-1, SpanSize.SPAN_ONE_THIRD);
		setSpanSizeLookup(new GridSpanSizeLookup(this));
	}

	public GridLayoutManagerEx(Context context, int spanCount) {
		super(context, spanCount);
		initSpans();
	}
	
	

}
