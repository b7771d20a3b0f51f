/*
 * Finds NumberPicker's increment and decrement buttons by the platform ids "increment" and
 * "decrement" and sets their content descriptions. The three constructors pass straight to
 * NumberPicker, so the picker can be created in code or inflated from a layout.
 */
package com.galravo.backup.utils.ui.NPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * NumberPicker whose increment and decrement buttons can be given content descriptions (the
 * two-digit formatter for months is NumberPicker's own getTwoDigitFormatter).
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIncrementButtonContentDescription(CharSequence description) {
		setButtonDescription("increment", description);
	}

	public void setDecrementButtonContentDescription(CharSequence description) {
		setButtonDescription("decrement", description);
	}

	/**
	 * The buttons are the platform's own children; a layout without them keeps no description.
	 */
	private void setButtonDescription(String name, CharSequence description) {
		// getIdentifier returns 0 when the platform defines no id by that name.
		int id = getResources().getIdentifier(name, "id", "android");
		// An id of 0 skips the search, and a search that finds no view sets nothing, so a missing
		// button is skipped without an error.
		View button = id == 0 ? null : findViewById(id);
		if (button != null) {
			button.setContentDescription(description);
		}
	}
}
