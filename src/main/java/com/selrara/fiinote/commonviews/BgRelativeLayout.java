/*
 * A RelativeLayout subclass that only forwards the XML-inflation constructor and adds no behaviour
 * of its own.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BgRelativeLayout extends RelativeLayout
{
	public BgRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
