/*
 * Shared Editable factory. newEditable reuses a source that is already a FiiSpannableStringBuilder
 * rather than copying it, and otherwise builds one from the source. In both cases it sets the same
 * LineHeightAdapter, which has no delegate, as the line height.
 */
package com.selrara.fiinote.android;

import android.text.Editable;

public final class EditableFactoryProvider extends Editable.Factory {
    private static final EditableFactoryProvider INSTANCE = new EditableFactoryProvider();
    private static final LineHeightAdapter defaultSpan = new LineHeightAdapter(null);
    public static Editable.Factory getInstance() {
        return INSTANCE;
    }
    @Override
    public final Editable newEditable(final CharSequence source) {
        FiiSpannableStringBuilder result;
        if (!(source instanceof FiiSpannableStringBuilder)) {
            result=new FiiSpannableStringBuilder(source);
        }else{
            result=(FiiSpannableStringBuilder)source;
        }
        result.setLineHeight(defaultSpan);
        return result;
    }
}
