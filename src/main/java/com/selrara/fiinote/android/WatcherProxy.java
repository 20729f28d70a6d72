/*
 * Wraps one object that acts as both a SpanWatcher and a TextWatcher, and applies the same rules
 * as the two separate proxies. Each call casts the delegate to the interface it needs. A delegate
 * that lacks that interface throws ClassCastException on that call only. Span add and remove
 * events are gated by the builder's locked flag. Span changes are filtered to the selection and to
 * the suggestion and composing classes, and they update AppSettings.cursorUnmoved. Text changes
 * reset the builder's span state before the delegate runs.
 */
package com.selrara.fiinote.android;

import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.TextWatcher;

import com.selrara.fiinote.config.AppSettings;

public final class WatcherProxy implements SpanWatcher,TextWatcher,DelegatingWatcher,OrderedWatcher
{
	private final Object delegate;
	private final int flags;
	private FiiSpannableStringBuilder builder;
	
	public WatcherProxy(FiiSpannableStringBuilder bd,Object delegate,int flags)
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
		// Rebinds the builder used for the lock check and the span-state reset.
		this.builder=bd;
	}
	@Override
	public final void afterTextChanged (Editable s) 
	{ 	
		((TextWatcher)delegate).afterTextChanged(s);
	}
	@Override
	public final int getIndex()
	{
		// Returns the constructor's flags as the ordering index.
		return flags;
	}
	@Override
	public final void beforeTextChanged (CharSequence s, int start, int count, int after) 
	{ 
		((TextWatcher)delegate).beforeTextChanged(s,start,count,after);
	}
	@Override
	public final void onSpanAdded (Spannable text, Object what, int start, int end) 
	{ 
		if(!builder.locked)
			((SpanWatcher)delegate).onSpanAdded(text,what,start,end); 
	}
	@Override
	public final void onSpanChanged (Spannable text, Object what, int ostart, int oend, int nstart, int nend) 
	{ 
		// Only selection start and end, plus spans whose exact class equals the builder's
		// suggestion or composing class, are forwarded. Other span changes are dropped.
		if(what==Selection.SELECTION_END||what==Selection.SELECTION_START||(what!=null&&FiiSpannableStringBuilder.suggestionSpanClass!=null&&FiiSpannableStringBuilder.suggestionSpanClass==what.getClass())||(what!=null&&FiiSpannableStringBuilder.composingTextClass!=null&&FiiSpannableStringBuilder.composingTextClass==what.getClass()))
		{
			// True only for a SELECTION_END change that stays collapsed at the same offset, such
			// as (5,5) to (5,5).
			if(what==Selection.SELECTION_END&&ostart==nstart&&ostart==oend&&nstart==nend)
				AppSettings.cursorUnmoved=true;
			else
				AppSettings.cursorUnmoved=false;
			((SpanWatcher)delegate).onSpanChanged(text,what,ostart,oend,nstart,nend);  
		}
	} 
	@Override
	public final void onSpanRemoved (Spannable text, Object what, int start, int end) 
	{ 
		if(!builder.locked)
			((SpanWatcher)delegate).onSpanRemoved(text,what,start,end); 
	}
	@Override
	public final void onTextChanged (CharSequence s, int start, int before, int count) 
	{ 
		// The span state is reset before the delegate so the delegate never sees state from before
		// the edit.
		builder.resetSpanState();
		((TextWatcher)delegate).onTextChanged(s,start,before,count);
	}
}
