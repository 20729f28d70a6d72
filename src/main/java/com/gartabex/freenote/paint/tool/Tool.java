package com.gartabex.freenote.paint.tool;

/** A tool of picture mode; kind 0 paints strokes, code tells the brush in use. */
public class Tool {
	public int kind, code;
}
