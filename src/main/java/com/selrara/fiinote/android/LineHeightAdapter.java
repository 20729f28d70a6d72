/*
 * LineHeightSpan wrapper that acts as a non-copied DelegatingWatcher. With a delegate it forwards
 * chooseHeight unchanged. With a null delegate it derives the line metrics from the shared
 * LineBitmapCache font metrics instead.
 */
package com.selrara.fiinote.android;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

import com.selrara.fiinote.editor.core.write.LineBitmapCache;

public final class LineHeightAdapter implements LineHeightSpan, DelegatingWatcher {
    private final LineHeightSpan delegate;

    public LineHeightAdapter(final LineHeightSpan delegate) {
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
    public final void chooseHeight(final CharSequence text, final int start, final int end, final int spanstartv, final int lineHeight, final Paint.FontMetricsInt fm) {
        if(this.delegate != null) {
            this.delegate.chooseHeight(text, start, end, spanstartv, lineHeight, fm);
        } else {

            // For example, with a cache top of -30 and bottom of 8, fm gets ascent -30, top -38,
            // and descent and bottom 8.
            fm.ascent=LineBitmapCache.getSharedInstance().fontMetrics.top;
            fm.top = fm.ascent - LineBitmapCache.getSharedInstance().fontMetrics.bottom;
            fm.descent = fm.bottom = LineBitmapCache.getSharedInstance().fontMetrics.bottom;
        }
    }
}
