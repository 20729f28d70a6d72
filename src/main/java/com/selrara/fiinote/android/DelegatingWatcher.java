package com.selrara.fiinote.android;

import android.text.NoCopySpan;

/**
 * Span wrapper that is not copied along with the text.
 * The wrapped object can be obtained with {@link #getWrapped()}.
 */
interface DelegatingWatcher extends NoCopySpan {

    /**
     * Returns the wrapped object.
     */
    Object getWrapped();

    /**
     * Receives the builder the span is attached to; both adapters shown here ignore it.
     */
    void attach(FiiSpannableStringBuilder target);


}
