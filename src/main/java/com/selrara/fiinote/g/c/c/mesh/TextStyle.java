/*
 * Carries font size, spacing factors, font metrics and an alignment code that defaults to 2.
 */
package com.selrara.fiinote.g.c.c.mesh;

import android.graphics.Paint;

public final class TextStyle {
	public int size;
	public float spacingX,spacingY;
	public Paint.FontMetricsInt metrics;
	public int align=2;
}
