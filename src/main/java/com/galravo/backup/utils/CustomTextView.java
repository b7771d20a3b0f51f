/*
 * A TextView that shortens its own text with "..." at the start, middle or end while measuring. It
 * also changes horizontal gravity when the text switches between right-to-left and left-to-right
 * content. The ellipsis mode comes from a styleable attribute or from setEllipsize. onMeasure
 * computes the shortened string once and stores it through setText, which clears the ellipsized
 * flag so that new text is shortened again. Gravity state lives in view tags: the baseline
 * gravity, and whether the RTL adjustment was already applied.
 */
package com.galravo.backup.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.devices.AppSettings;

public class CustomTextView extends TextView {

	private EllipsizeType ellipsizeType = EllipsizeType.NONE;

	/**
	 * Set after onMeasure has replaced the text, so a shortened text is not shortened again; every
	 * setText clears it.
	 */
	private boolean ellipsized = false;

	public CustomTextView(Context context) {
		super(context);
		init(context, null);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {

		readAttributes(context, attrs);

		setCustomTypeFace(context);
	}

	private void setCustomTypeFace(Context context) {
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		if (attrs == null) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0 , 0);
		try {
			// The attribute's integer is used as an ordinal: 0 NONE, 1 START, 2 MIDDLE, 3 END.
			ellipsizeType = EllipsizeType.values()[a.getInt(0, 0)];
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	public EllipsizeType getEllipsizeType() {
		return ellipsizeType;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String text = (getText() == null)? null : getText().toString();
		int targetWidth = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();

		if (text != null && getEllipsizeType() != EllipsizeType.NONE && !ellipsized
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// The result is built as text[0, len) + "..." + text[left, right). When left and right
			// are both 0, it is the first pass: the full text is measured and, if it is too wide,
			// the cut points are seeded for the chosen mode.
			int dotPos = text.lastIndexOf('.');

			int len = text.length();
			int left = 0;
			int right = 0;

			float textLen;
			do {
				if ( left != 0 || right != 0) {

					switch (getEllipsizeType()) {
						case END: {
							len--;
							break;
						}
						case MIDDLE: {
							len--;
							left = (left == dotPos)? left : ++left; // don't remove extension of filename
							break;
						}
						case START: {
							left++;
							break;
						}
					}

					// measure both kept parts separately, skipping a part whose range is invalid
					float headLen = (len < 0 || len > text.length()) ? 0 : getPaint().measureText(text, 0, len);
					float tailLen = 0;
					if (left >= 0 && left <= right && right <= text.length()) {
						tailLen = getPaint().measureText(text, left, right);
					}
					textLen = headLen + tailLen + getPaint().measureText("...");

				} else {
					textLen = getPaint().measureText(text, 0, len);
					if (textLen > targetWidth) {
						switch (getEllipsizeType()) {
							case END: {
								if (dotPos != -1) {
									// With a dot, the first cut keeps the name and the part after
									// the dot, so "report.pdf" starts as "report...pdf" and then
									// loses name characters from the end.
									len = dotPos;
									left = dotPos + 1;
									right = text.length();
								} else {
									len = text.length();
									left = text.length();
									right = text.length();
								}
								break;
							}
							case MIDDLE: {
								// The middle cut starts at the centre, moved left by the extension
								// length when the dot is in the second half, so the extension
								// stays in the tail.
								if (dotPos > text.length() - text.length() / 2) {
									left = text.length() / 2 - (text.length() - dotPos);
								} else {
									left = text.length() / 2;
								}
								len = left - 1;
								right = text.length();
								break;
							}
							case START: {
								left = 1;
								len = 0;
								right = text.length();
								break;
							}
						}
					}
				}

			} while (textLen > targetWidth && len >= 0 && left <= right);

			// The text is replaced only when a cut was made. ellipsized is set after setText
			// because setText resets it.
			if (left != 0 && right != 0) {
				String finalText = "";
				if (len >= 0) {
					finalText += text.substring(0, len);
				}
				finalText += "..."; // these are dots for the middle
				if (left >= 0 && left <= right) {
					finalText += text.substring(left, right);
				}
				setText(finalText);
				ellipsized = true;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Set the way text is ellipsized, it can be start, middle, end or none.
	 *
	 * @see android.widget.TextView#setEllipsize(android.text.TextUtils.TruncateAt)
	 */
	public void setEllipsize(EllipsizeType type) {
		this.setSingleLine(true);
		ellipsizeType = type;
	}

	public void setGravityExtended(int gravity) {
		super.setGravity(gravity);
		try {
			setTag(R.id.IS_TEXT_GRAVITY_SUBMITTED_TAG_ID, getGravity());
		} catch (Exception x) {

		}
	}

	private boolean updateTextGravity(CharSequence text, boolean bDirectionChanged) {

		int normalGravity = getGravity();
		// This tag holds the baseline gravity, stored on the first call or by setGravityExtended.
		Integer textGravity = (Integer) getTag(R.id.IS_TEXT_GRAVITY_SUBMITTED_TAG_ID);
		if(textGravity == null) {
			textGravity = normalGravity;
			setTag(R.id.IS_TEXT_GRAVITY_SUBMITTED_TAG_ID, textGravity);
		}

		// When the text changes direction, the baseline gravity is restored and the applied flag
		// is cleared, so the RTL check can run again.
		if(bDirectionChanged) {
			if(textGravity != normalGravity) {
				setGravity(textGravity);
			}
			normalGravity = textGravity;
			setTag(R.id.IS_TEXT_ALIGNMENT_SUBMITTED_TAG_ID, false);
		}

		boolean textAlignSubmitted = getTag(R.id.IS_TEXT_ALIGNMENT_SUBMITTED_TAG_ID) != null ? (Boolean)getTag(R.id.IS_TEXT_ALIGNMENT_SUBMITTED_TAG_ID) : false;

		if(!textAlignSubmitted
				&& (normalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL
				&& AppSettings.defaultProps.containsRtlCharacters(text)
				&& AppSettings.platformConfig.isRtlAlignmentSupported()) {

			setTag(R.id.IS_TEXT_ALIGNMENT_SUBMITTED_TAG_ID, true);

			// Newer platforms use relative gravity, older ones swap LEFT and RIGHT
			int finalGravity = normalGravity;
			// Above API 13 the LEFT and RIGHT bits are cleared and the relative-direction bit is
			// set. Older releases turn LEFT into RIGHT and anything else into LEFT.
			if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
				finalGravity = (normalGravity & ~Gravity.LEFT & ~Gravity.RIGHT) | 0x00800000/*Gravity.RELATIVE_LAYOUT_DIRECTION*/;
			} else {
				switch (normalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.LEFT: {
						finalGravity = normalGravity & ~Gravity.LEFT | Gravity.RIGHT;
						break;
					}
					case Gravity.RIGHT:
					default: {
						finalGravity = normalGravity & ~Gravity.RIGHT | Gravity.LEFT;
					}
				}
			}
			setGravity(finalGravity);
			return true;
		}
		return false;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		ellipsized = false;

		final boolean bNewTextRtl = AppSettings.defaultProps.containsRtlCharacters(text);
		final boolean bLastTextRtl = AppSettings.defaultProps.containsRtlCharacters(getText());
		// True when exactly one of the old and new texts contains RTL characters.
		boolean bProcessTextGravity = (!bNewTextRtl && bLastTextRtl) || (bNewTextRtl && !bLastTextRtl);

		updateTextGravity(text, bProcessTextGravity);

		super.setText(text, type);
	}

	public enum EllipsizeType {
		NONE,
		START,
		MIDDLE,
		END;
	}
}
