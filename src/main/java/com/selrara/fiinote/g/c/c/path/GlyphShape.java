/*
 * StrokeBase subclass whose constructor sets the kind2 code to 10.
 */
package com.selrara.fiinote.g.c.c.path;

public final class GlyphShape extends StrokeBase {

	public GlyphShape() {
		super();
		kind2 = 10;
	}
}
