/*
 * Rewrites the picture bitmap in place as a grey sketch. It reads the pixels, makes grey and
 * negative arrays, box-blurs the negative, colour-dodges grey against the blur, and writes the
 * pixels back. A three-step progress dialog is advanced after each stage.
 */
package com.gartabex.freenote;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns the picture into a pencil sketch: grey, then colour-dodged with its blurred negative
 * (radius PicView.radius); results below colorDodgeLimit from white are kept as drawn lines.
 */
final class SketchOkListener implements DialogInterface.OnClickListener {
	private final PicView view;

	SketchOkListener(PicView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bitmap bmp = view.picBitmap;
		if (bmp == null) return;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		view.sketchDialog.setMax(3);
		view.sketchDialog.show();
		int[] grey = new int[px.length], neg = new int[px.length];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Uses the familiar 299/587/114 per-thousand brightness weights. Pure red (255, 0, 0)
			// gives 76.
			grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
			neg[i] = 255 - grey[i];
		}
		view.sketchDialog.setProgress(1);
		int[] blur = boxBlur(neg, w, h, PicView.radius);
		view.sketchDialog.setProgress(2);
		for (int i = 0; i < px.length; i++) {
			int b = blur[i];
			// Colour dodge divides grey by the inverted blur. With grey 100 and blur 155, that is
			// 100*255/101 = 252. A blur of 255 gives white directly.
			int v = b >= 255 ? 255 : Math.min(255, grey[i] * 255 / (256 - b));
			// Shades within colorDodgeLimit of white are pushed to white. Only darker results
			// remain as lines.
			if (255 - v < PicView.colorDodgeLimit) v = 255;
			// The alpha is scaled by PicView.opacity out of 255, and every channel takes the same
			// grey.
			px[i] = Color.argb(Color.alpha(px[i]) * PicView.opacity / 255, v, v, v);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		view.sketchDialog.setProgress(3);
		view.sketchDialog.dismiss();
		view.isDirty = true;
		view.invalidate();
	}

	/** Mean over a square of side 2r+1, rows then columns. */
	static int[] boxBlur(int[] src, int w, int h, int r) {
		int[] tmp = new int[src.length], out = new int[src.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int sum = 0, n = 0;
				// At the edges only in-range pixels are counted. With r=1 at x=0, the mean is
				// taken over two pixels rather than three. Integer division rounds down.
				for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++, n++) sum += src[y * w + k];
				tmp[y * w + x] = sum / n;
			}
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) {
				int sum = 0, n = 0;
				for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++, n++) sum += tmp[k * w + x];
				out[y * w + x] = sum / n;
			}
		return out;
	}
}
