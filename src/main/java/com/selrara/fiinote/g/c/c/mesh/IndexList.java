/*
 * Holds a short array of 200 entries with a count and an end position.
 */
package com.selrara.fiinote.g.c.c.mesh;

public final class IndexList{
		public int count;
		public transient int end;
		public short[] values = new short[200];
	}
