/*
 * Reference-counts one bitmap: setDisplayed and setCached move their counters under the object's
 * lock, then call checkState, which recycles the bitmap once both counts are zero or below, it has
 * been shown at least once, and it is neither null nor already recycled.
 */
package com.galravo.backup.utils.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that counts the image views showing it and the caches holding it, and recycles
 * its bitmap once it was shown and neither is left.
 */
public class RecyclingDrawable extends BitmapDrawable {

	private int displayCount = 0;
	private int cacheCount = 0;
	/**
	 * Set on the first display and never cleared, so a drawable that has only been cached is never
	 * recycled.
	 */
	private boolean wasDisplayed = false;

	public RecyclingDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
				wasDisplayed = true;
			} else {
				displayCount--;
			}
		}
		checkState();
	}

	public void setCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheCount++;
			} else {
				cacheCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		if (cacheCount <= 0 && displayCount <= 0 && wasDisplayed && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
