/*
 * Wraps a density-aware LineHeightSpan as a DelegatingWatcher, which is a NoCopySpan and so is not
 * copied along with the text. Both chooseHeight forms pass their arguments unchanged to the
 * wrapped span, and attach does nothing.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

public final class DensityLineHeightAdapter implements LineHeightSpan.WithDensity,DelegatingWatcher {
    /**
     * Must be non-null, because both chooseHeight forms call it without a check.
     */
    private final LineHeightSpan.WithDensity delegate;

    public DensityLineHeightAdapter(final LineHeightSpan.WithDensity delegate) {
        this.delegate = delegate;
    }
    @Override
    public final Object getWrapped() {
        return this.delegate;
    }

    @Override
    public final void attach(FiiSpannableStringBuilder target) {

    }
    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        delegate.chooseHeight(text, start, end, spanstartv, lineHeight, fm);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {
        delegate.chooseHeight(text, start, end, spanstartv, lineHeight, fm,paint);
    }
}
