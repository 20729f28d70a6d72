package com.selrara.fanli;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler that swaps which of two views is on screen.
 */
final class VisibilityToggler implements View.OnClickListener
{
	final FanliPanel panel;
	final View shownView;
	final TextView hiddenView;

	VisibilityToggler(FanliPanel fanliPanel, View view, TextView textview)
	{
		panel = fanliPanel;
		shownView = view;
		hiddenView = textview;
	}

	@Override
	public final void onClick(View v)
	{
		// Shows the first view and removes the text view from layout.
		shownView.setVisibility(View.VISIBLE);
		hiddenView.setVisibility(View.GONE);
	}
}
