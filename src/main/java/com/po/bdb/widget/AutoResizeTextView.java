package com.po.bdb.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text, once longer than a given number of characters, shrinks to fit the
 * view's width. The size stays between the minimum and maximum text sizes (in pixels).
 */
public class AutoResizeTextView extends TextView {

	private final float baseTextSize = getTextSize();
	private float minTextSize = 0;
	private float maxTextSize = Float.MAX_VALUE;
	private int resizeTextLongerThan = 0;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	public void setResizeTextLongerThan(int length) {
		this.resizeTextLongerThan = length;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resize(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resize(w);
	}

	private void resize(int width) {
		// Nothing to fit before the first layout; the constructor's own setText lands here too.
		if (width <= 0) {
			return;
		}
		float size = baseTextSize;
		String text = getText().toString();
		if (text.length() > resizeTextLongerThan) {
			int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
			TextPaint paint = new TextPaint(getPaint());
			paint.setTextSize(size);
			float textWidth = paint.measureText(text);
			if (textWidth > available) {
				size = size * available / textWidth;
			}
		}
		size = Math.max(minTextSize, Math.min(maxTextSize, size));
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
