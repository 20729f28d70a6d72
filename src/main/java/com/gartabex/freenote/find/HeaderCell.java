package com.gartabex.freenote.find;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A weekday label over a column of the calendar. */
final class HeaderCell extends TextView {
	HeaderCell(Context context, int width) {
		super(context);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
