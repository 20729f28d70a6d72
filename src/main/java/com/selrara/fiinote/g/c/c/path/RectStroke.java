package com.selrara.fiinote.g.c.c.path;

/**
 * Stroke of kind 8, also used for unknown node types.
 */
public final class RectStroke extends StrokeBase {

	public RectStroke()
	{
		kind2=8;
	}
}
