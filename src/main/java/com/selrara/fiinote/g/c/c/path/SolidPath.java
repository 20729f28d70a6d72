/*
 * StrokeBase subclass whose constructor sets the kind2 code to 5.
 */
package com.selrara.fiinote.g.c.c.path;

public final class SolidPath extends StrokeBase {

	public SolidPath() {
		super();
		kind2 = 5;
	}

}
