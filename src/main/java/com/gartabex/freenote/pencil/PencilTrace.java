package com.gartabex.freenote.pencil;

/** The points of a handwritten character as x, y byte pairs; (-1, -1) starts each stroke. */
public class PencilTrace {
	public byte[] points = new byte[64];
	public int length;

	public void add(byte x, byte y) {
		if (length + 2 > points.length) {
			byte[] b = new byte[points.length * 2];
			System.arraycopy(points, 0, b, 0, length);
			points = b;
		}
		points[length++] = x;
		points[length++] = y;
	}
}
