/*
 * Works on the LoadTask that ImageLoader.load stores under TAG_LOAD on each view.
 */
package com.galravo.backup.utils.ui.image;

import android.widget.ImageView;

/**
 * Helpers for image views that ImageLoader fills.
 */
public class ImageViewUtils {

	/**
	 * Told when an image has been set on its view; key is the ImageLoader.ImageKey of the image.
	 */
	public interface LoadListener {
		void onLoaded(Object key);
	}

	/**
	 * Cancels the load still pending for the view, so a late result is not set on it.
	 */
	public static void release(ImageView imageView) {
		Object tag = imageView.getTag(ImageLoader.TAG_LOAD);
		if (tag instanceof ImageLoader.LoadTask) {
			((ImageLoader.LoadTask) tag).cancel();
		}
		// Cleared even when the tag held no task.
		imageView.setTag(ImageLoader.TAG_LOAD, null);
	}
}
