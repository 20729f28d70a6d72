package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message label on a rounded background with an optional one-pixel border.
 */
public class BorderTextView extends TextView {
	private final GradientDrawable background = new GradientDrawable();

	public BorderTextView(Context context) {
		this(context, null);
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(background);
	}

	/** Shows the text on a background of the given colour; a transparent border draws none. */
	public final void setStyledText(CharSequence text, int backgroundColor, int borderColor, int cornerRadius) {
		background.setColor(backgroundColor);
		background.setStroke(borderColor == 0 ? 0 : 1, borderColor);
		background.setCornerRadius(cornerRadius);
		setText(text);
		invalidate();
	}
}
