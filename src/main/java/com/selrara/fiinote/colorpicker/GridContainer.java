/*
 * Gives the color-picker touch container its highlight: each ImageView that the parent asks to
 * highlight is tinted through ImageTintHelper.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridContainer extends TouchContainer
{
	public GridContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected final void applyHighlight(ImageView view)
	{
		ImageTintHelper.apply(view);
	}
}
