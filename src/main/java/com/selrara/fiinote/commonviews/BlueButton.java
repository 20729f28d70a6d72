/*
 * Builds the blue look in code: applyStyle sets a background of three rounded faces and a
 * two-state text colour, centres the text and makes the view clickable; both constructors call it.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text button in the blue action style: rounded blue face, white text, darker while pressed and
 * grey while disabled.
 */
public class BlueButton extends TextView {

	public BlueButton(Context context) {
		this(context, null);
	}

	public BlueButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public final void applyStyle() {
		// 3 dp in pixels, for example 6 px at a density of 2.
		float radius = 3 * getResources().getDisplayMetrics().density;
		StateListDrawable face = new StateListDrawable();
		// A state list uses the first entry that matches, so disabled comes first, then pressed,
		// and the empty set last as the fallback.
		face.addState(new int[] { -android.R.attr.state_enabled }, rounded(0xffb8c4d0, radius));
		face.addState(new int[] { android.R.attr.state_pressed }, rounded(0xff1f6fb5, radius));
		face.addState(new int[0], rounded(0xff3a8fd8, radius));
		setBackgroundDrawable(face);
		setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
				new int[] { 0xfff0f0f0, 0xffffffff }));
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	private static GradientDrawable rounded(int color, float radius) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(radius);
		return d;
	}
}
