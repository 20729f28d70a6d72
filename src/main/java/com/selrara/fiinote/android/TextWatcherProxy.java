/*
 * Wraps a TextWatcher attached to a FiiSpannableStringBuilder. Before and after callbacks pass
 * straight through and are not gated by the builder's locked flag. onTextChanged first resets the
 * builder's span state and then calls the delegate, so the delegate sees state that is already
 * reset.
 */
package com.selrara.fiinote.android;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherProxy implements TextWatcher,DelegatingWatcher,OrderedWatcher
{
	private FiiSpannableStringBuilder builder;
	private final TextWatcher delegate;
	private final int flags;
	public TextWatcherProxy(FiiSpannableStringBuilder bd,TextWatcher delegate,int flags)
	{
		builder=bd;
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
		// Rebinds the builder whose span state is reset on each text change.
		this.builder=bd;
	}
	@Override
	public void afterTextChanged (Editable s) 
	{ 	
		delegate.afterTextChanged(s);
	}
	@Override
	public final int getIndex()
	{
		return flags;
	}
	@Override
	public void beforeTextChanged (CharSequence s, int start, int count, int after) 
	{ 
		delegate.beforeTextChanged(s,start,count,after);
	}
	@Override
	public void onTextChanged (CharSequence s, int start, int before, int count) 
	{ 
		builder.resetSpanState();
		delegate.onTextChanged(s,start,before,count); 
	}
}
