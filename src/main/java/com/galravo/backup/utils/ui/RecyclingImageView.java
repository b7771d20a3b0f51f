/*
 * Keeps RecyclingDrawable instances told whether they are on screen. Whenever the image changes,
 * the new drawable is marked displayed and the previous one is marked not displayed. Detaching
 * from the window clears the image, so the last drawable is marked not displayed too.
 */
package com.galravo.backup.utils.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.galravo.backup.utils.PinchToZoomImageView;
import com.galravo.backup.utils.ui.drawable.RecyclingDrawable;

public class RecyclingImageView extends PinchToZoomImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Recurses through LayerDrawable layers so nested RecyclingDrawables are marked too. Null and
	 * other drawable types are skipped.
	 */
	private static void applyRecycling(Drawable drawable, boolean isDisplayed) {
		if (drawable instanceof RecyclingDrawable) {
			((RecyclingDrawable) drawable).setDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
				applyRecycling(ld.getDrawable(i), isDisplayed);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The previous drawable has to be fetched before super replaces it, or it could not be
		// marked afterwards.
		Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		applyRecycling(drawable, true);
		applyRecycling(previousDrawable, false);
	}

}
