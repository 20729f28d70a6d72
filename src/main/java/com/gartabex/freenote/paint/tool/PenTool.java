package com.gartabex.freenote.paint.tool;

import com.gartabex.freenote.draw.brush.Brush;

/** Freehand painting with the brush. */
public class PenTool extends Tool {
	public Brush brush;

	public PenTool(Brush brush) {
		this.brush = brush;
	}
}
