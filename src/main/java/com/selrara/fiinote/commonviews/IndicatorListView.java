/*
 * A ListView that can paint a strip at its right edge, and that marks one row's image as selected
 * after layout. showIndicator sets level 1, which paints a filled rectangle one row tall, 45 dp
 * wide, inside the right padding and behind the rows. For levels above 1 it instead draws a line
 * over the rows, reaching indicatorLevel rows down but never past 5 dp above the bottom padding.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.SharedPaints;
import com.gartabex.freenote.R;

public final class IndicatorListView extends ListView {
	private int selectedPosition;
	public IndicatorListView(Context context, int selectedPosition) {
		super(context);
		this.selectedPosition = selectedPosition;
	}
	
	private int indicatorLevel;
	
	public void showIndicator() {
		indicatorLevel = 1;
		invalidate();
	}
	

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn before the view has a width.
		if (getWidth() == 0)
			return;
		
		if (indicatorLevel > 0 && getChildCount() > 0) {
			// Drawn only while the list has at least one child; its height sets the strip
			// length.
			int h = getChildAt(0).getHeight();
			// A first row with zero height falls through to a plain draw.
			if (h > 0) {
				if (indicatorLevel > 1) {
					super.draw(canvas);
					SharedPaints.dotPaint.setColor(0xfff5f5f5);
					// Example: rows 40 px tall, level 3, no top padding: the line ends at y = 120,
					// unless the view height minus 5 dp minus the bottom padding is smaller.
					canvas.drawLine(getWidth() - 45 * AppSettings.density - getPaddingRight(), 
							2 * AppSettings.density + getPaddingTop(), 
							getWidth() - 45 * AppSettings.density - getPaddingRight(), 
							Math.min(h * indicatorLevel + getPaddingTop(), 
									getHeight() - 5 * AppSettings.density - getPaddingBottom()), 
									SharedPaints.dotPaint);	
				} else {
					SharedPaints.solidFillPaint.setColor(0xffe3e3e3);
					canvas.drawRect(getWidth() - 45 * AppSettings.density 
							- getPaddingRight(), 2 * AppSettings.density 
							+ getPaddingTop(), getWidth() - getPaddingRight(), 
							h + getPaddingTop() - 2 * AppSettings.density, 
							SharedPaints.solidFillPaint);	
					// The rectangle is painted before super.draw so the rows draw on top of it.
					super.draw(canvas);
				}
				return;
			}
		}
		super.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// selectedPosition is used as a child index, not an adapter position. It is applied only
		// when the layout changed, and a negative value turns it off.
		if (changed && selectedPosition >= 0) {
			View v = getChildAt(selectedPosition);
			if (v != null) {
				ImageView imgView = (ImageView)v.findViewById(R.id.list_item_imgview);
				if (imgView != null) {
					imgView.setSelected(true);
				}
			}
		}
	}

}
