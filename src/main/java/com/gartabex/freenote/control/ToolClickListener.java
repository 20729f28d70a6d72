package com.gartabex.freenote.control;

import android.view.View;

import com.gartabex.freenote.R;
import com.gartabex.freenote.draw.brush.Brush;

/** A brush button of the brush dialog picks the brush kind; the pressed one is marked. */
final class ToolClickListener implements View.OnClickListener {
	private static final int[] IDS = { R.id.PenInk, R.id.Normal, R.id.Watercolor, R.id.Spray, R.id.Emboss, R.id.Neon, R.id.Sketch,
			R.id.Line, R.id.Rect, R.id.Circle, R.id.Eraser };
	private static final int[] KINDS = { Brush.PEN, Brush.PEN, Brush.MARKER, Brush.SPRAY, Brush.EMBOSS, Brush.NEON, Brush.PEN,
			Brush.LINE, Brush.RECT, Brush.OVAL, Brush.ERASER };
	private final BrushDialog dialog;

	ToolClickListener(BrushDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < IDS.length; i++) {
			View b = dialog.findViewById(IDS[i]);
			if (b != null) b.setSelected(IDS[i] == v.getId());
			if (IDS[i] == v.getId()) {
				Brush old = dialog.brush;
				dialog.brush = Brush.create(KINDS[i], old);
				// the sketch pen is the ink pen at its thinnest
				if (v.getId() == R.id.Sketch) dialog.brush.setWidth(Math.max(1, old.size / 3));
				dialog.brush.apply();
			}
		}
	}
}
