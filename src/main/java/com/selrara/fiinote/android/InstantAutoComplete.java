/*
 * Keeps an auto-complete field showing suggestions before enough text is typed: filtering can pass
 * at any length, or only on empty text. The list also opens when focus arrives and when a touch is
 * lifted.
 */
package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class InstantAutoComplete extends AutoCompleteTextView
{

	public boolean enoughToFilter()
	{
		// Without the flag, filtering always passes, even for empty text.
		if (filterOnEmptyOnly)
			return getText().length() == 0;
		return true;
	}

	public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InstantAutoComplete(Context context)
	{
		super(context);
	}

	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Opening on focus needs a visible window and an adapter, and is skipped while
		// suppressFocusDropDown is set.
		if (!suppressFocusDropDown && getWindowVisibility() == View.VISIBLE && getAdapter() != null)
			if (focused)
			{
				performFiltering(getText(), 0);
				showDropDown();
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean retValue = super.onTouchEvent(event);
		if (isEnabled() && getWindowVisibility() == View.VISIBLE && getAdapter() != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Reopens the list on a finger lift when it is closed.
				if (!isPopupShowing())
					showDropDown();
			}
		}
		return retValue;
	}
	public boolean suppressFocusDropDown;
	public boolean filterOnEmptyOnly;
}
