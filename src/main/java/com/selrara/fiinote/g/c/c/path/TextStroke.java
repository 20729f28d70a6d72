/*
 * Stroke style with kind2 7, chosen by PageItem for node type 7.
 */
package com.selrara.fiinote.g.c.c.path;

public final class TextStroke extends StrokeBase {

	public TextStroke()
	{
		kind2=7;
	}

}
