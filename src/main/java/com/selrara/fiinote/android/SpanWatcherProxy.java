/*
 * Wraps a SpanWatcher attached to a FiiSpannableStringBuilder and filters what reaches it. Add and
 * remove events pass through only while the builder is unlocked. Change events ignore the lock,
 * but are forwarded only for the selection start and end and for spans whose exact class is the
 * builder's suggestion or composing class. The proxy also records in AppSettings.cursorUnmoved
 * whether the selection end stayed as a collapsed, unmoved cursor.
 */
package com.selrara.fiinote.android;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;

import com.selrara.fiinote.config.AppSettings;

public class SpanWatcherProxy implements SpanWatcher,DelegatingWatcher,OrderedWatcher
{
	private FiiSpannableStringBuilder builder;
	private final SpanWatcher delegate;
	private final int flags;
	public SpanWatcherProxy(FiiSpannableStringBuilder bd,SpanWatcher delegate,int flags)
	{
		builder=bd;
		// A null delegate makes the proxy its own delegate.
		this.delegate=(delegate==null)?this:delegate;
		this.flags=flags;
	}
	@Override
	public final Object getWrapped()
	{
		return delegate;
	}
	@Override
	public final void attach(FiiSpannableStringBuilder bd)
	{
		// Rebinds the builder whose locked flag gates add and remove events.
		this.builder=bd;
	}
	@Override
	public final int getIndex()
	{
		// Returns the flags passed to the constructor as this watcher's index.
		return flags;
	}
	@Override
	public void onSpanAdded (Spannable text, Object what, int start, int end) 
	{ 
		if(!builder.locked)
			delegate.onSpanAdded(text,what,start,end); 
	}
	@Override
	public void onSpanChanged (Spannable text, Object what, int ostart, int oend, int nstart, int nend) 
	{ 
		// The class test uses ==, so subclasses of the suggestion or composing class do not match.
		if(what==Selection.SELECTION_END||what==Selection.SELECTION_START||(what!=null&&FiiSpannableStringBuilder.suggestionSpanClass!=null&&FiiSpannableStringBuilder.suggestionSpanClass==what.getClass())||(what!=null&&FiiSpannableStringBuilder.composingTextClass!=null&&FiiSpannableStringBuilder.composingTextClass==what.getClass()))
		{
			// For example, a SELECTION_END change from (5,5) to (5,5) sets cursorUnmoved true,
			// while (5,5) to (6,6) sets it false.
			if(what==Selection.SELECTION_END&&ostart==nstart&&ostart==oend&&nstart==nend)
				AppSettings.cursorUnmoved=true;
			else
				AppSettings.cursorUnmoved=false;
			delegate.onSpanChanged(text,what,ostart,oend,nstart,nend);  
		}
	} 
	@Override
	public void onSpanRemoved (Spannable text, Object what, int start, int end) 
	{ 
		if(!builder.locked)
			delegate.onSpanRemoved(text,what,start,end); 
	}
}
