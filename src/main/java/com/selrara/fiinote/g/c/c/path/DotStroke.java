/*
 * Stroke style with kind2 1; PageItem uses it for node types 1 and 9.
 */
package com.selrara.fiinote.g.c.c.path;

public class DotStroke extends StrokeBase {

	public DotStroke()
	{
		kind2 = 1;
	}
	
}
