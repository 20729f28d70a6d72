/*
 * Stroke style with kind2 20, chosen by PageItem for node type 20.
 */
package com.selrara.fiinote.g.c.c.path;

public final class ImageStroke extends StrokeBase {
	public ImageStroke()
	{
		kind2=20;
	}
}
