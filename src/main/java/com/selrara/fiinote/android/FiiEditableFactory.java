/*
 * Builds editables as FiiSpannableStringBuilder objects with one shared density-based line-height
 * adapter.
 */
package com.selrara.fiinote.android;

import android.text.Editable;

public final class FiiEditableFactory extends Editable.Factory
{
	private static final FiiEditableFactory instance=new FiiEditableFactory();
	public static final DensityLineHeightAdapter lineHeight=new DensityLineHeightAdapter(new DensityLineHeightSpan());
	public static Editable.Factory getInstance()
	{
		return instance;
	}
	@Override
	public final Editable newEditable(CharSequence source) 
	{
		// A source that is already a FiiSpannableStringBuilder is returned as the same object, not
		// copied. It still gets the shared line height set on it.
		if(!(source instanceof FiiSpannableStringBuilder))
			source=new FiiSpannableStringBuilder(source);
		((FiiSpannableStringBuilder)source).setLineHeight(lineHeight);
		return (Editable)source;
	}
}
