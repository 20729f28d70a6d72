/*
 * Path type with kind2 2, chosen by PageItem for node type 2.
 */
package com.selrara.fiinote.g.c.c.path;

public final class LineStroke extends BasePath {

	public LineStroke()
	{
		kind2=2;
	}
}
