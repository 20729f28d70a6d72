package com.b.c.geometry;

import java.nio.charset.Charset;

/** Character sets of the geometry helpers: hex digits are written as ASCII. */
public final class Charsets {
	public static final Charset DEFAULT = Charset.forName("US-ASCII");

	private Charsets() {
	}
}
