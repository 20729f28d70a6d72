/*
 * Autocomplete text field that can hand the Back key to a listener before the input method gets
 * it.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.selrara.fiinote.android.InstantAutoComplete;

public class BackEditText extends InstantAutoComplete
{
	public BackEditText(Context context,AttributeSet attrs)
	{	super(context,attrs);
	}
	
	/**
	 * The key action is not checked, so both down and up Back events reach the listener, and its
	 * return value becomes the dispatch result.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{	if (backKeyListener!=null && event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{	return backKeyListener.onBackKey();
		}
		else return super.dispatchKeyEventPreIme(event);
	}

	private BackKeyListener backKeyListener;

	public void setBackKeyListener(BackKeyListener backKeyListener)
	{	this.backKeyListener=backKeyListener;
	}
}
