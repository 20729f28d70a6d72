/*
 * Memberless abstract ReplacementSpan serving as a common base type.
 */
package com.selrara.fiinote.text;

import android.text.style.ReplacementSpan;

public abstract class BaseReplacementSpan extends ReplacementSpan {
}
