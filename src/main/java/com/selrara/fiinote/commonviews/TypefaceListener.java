/*
 * Callback reporting the typeface chosen for a list entry.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Typeface;

public interface TypefaceListener
{
    public void onTypefaceChanged(ListEntry entry, Typeface typeface);
}
