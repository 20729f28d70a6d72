/*
 * Lays out children in a grid of square 64dp cells, filled row by row and left to right, with as
 * many columns as the width holds. onMeasure measures each child and sets the group's height to
 * the number of rows times the cell size. onLayout places each child in its cell at the cell size.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

public class LuanchViewGroup extends ViewGroup {
	public final Activity activity;
	
	public LuanchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context goes through getBaseContextIfThemed and is cast to Activity, so construction
		// throws ClassCastException unless that yields an Activity.
		activity=(Activity) CommonUtils.getBaseContextIfThemed(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int rowHeight, colWidth, curx = 0, cury = 0;
		final int speed = getWidth();
		colWidth=rowHeight=(int)(64*AppSettings.density);
		final int count = getChildCount();
		// With 64dp cells, a 400px width at density 2 gives 400/128 = 3 columns; a width below one
		// cell still gets one column, as in onMeasure.
		final int colCount = Math.max(1, speed / colWidth);
		// Ceiling of count/colCount: 7 children in 3 columns give (7-1)/3+1 = 3 rows; with no
		// children, (0-1)/3+1 = 1, so an empty group still reserves one row.
		final int rowCount = (count - 1) / colCount + 1;

		// lastIdx is the index of the first child in the current row
		for (int row = 0, lastIdx = 0; row < rowCount; row++) {
			for (int idx = 0; idx < colCount; idx++) {
				// The last row may be partial; reaching count ends the whole layout.
				if (lastIdx + idx >= count)
					return;
				final View current = getChildAt(lastIdx + idx);
				current.layout(curx, cury, curx + colWidth, cury + rowHeight);
				curx += colWidth;
			}
			curx = 0;
			cury += rowHeight;
			lastIdx += colCount;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rowHeight, colWidth, lineCols;
		final int speed = MeasureSpec.getSize(widthMeasureSpec);
		colWidth=rowHeight=(int)(64*AppSettings.density);
		// At least one column, so the row-count division never divides by zero.
		lineCols = Math.max(1, speed / colWidth);
		final int count = getChildCount();
		final int colCount = lineCols;
		final int rowCount = (count - 1) / colCount + 1;
		for (int idx = 0; idx < count; idx++) {
			final View current = getChildAt(idx);
			final LayoutParams lparams = current.getLayoutParams();
			// Each child is measured exactly at its layout-params width and height, not at the
			// cell size onLayout gives it.
			current.measure(MeasureSpec.makeMeasureSpec(lparams.width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					lparams.height, MeasureSpec.EXACTLY));
		}
		// Width follows the given spec, while height is forced to whole rows; e.g. 3 rows at
		// density 2 give 3*128 = 384px.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(rowHeight * rowCount,
						MeasureSpec.EXACTLY));
	}
}
