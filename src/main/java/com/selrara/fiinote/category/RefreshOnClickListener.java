/*
 * Click listener that first hides the category bar. Then, depending on the activity's type, it
 * reloads the calendar's day items, reloads a FiiNote, or shows a BrowserActivity's recent menu.
 * Any other activity only gets the hide.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class RefreshOnClickListener implements View.OnClickListener
{
	public final void onClick(View v)
	{	panel.hideBar(true);
		if (panel.activity instanceof CalendarActivity) ((CalendarActivity)panel.activity).dayController.reloadItems();
		else if (panel.activity instanceof FiiNote) ((FiiNote)panel.activity).reload();
		else if (panel.activity instanceof BrowserActivity) ((BrowserActivity)panel.activity).showRecentMenu();
	}
	
	final CategoryPanel panel;

	RefreshOnClickListener(CategoryPanel panel)
	{
		super();
		this.panel=panel;
	}

}
