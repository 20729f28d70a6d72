package com.gartabex.freenote;

import android.graphics.Color;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

import yuku.ambilwarna.a;

/** The picked pen colour: the brush in picture mode, the handwriting pen otherwise. */
final class PenColorListener implements a.OnAmbilWarnaListener {
	private final FreeNote activity;

	PenColorListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onOk(a dialog, int color) {
		// the colour bar slot that held the old colour takes the new one
		int[] slots = Settings2.prefs.editMode == 7 ? Settings2.prefs.brushColors : Settings2.prefs.penColors;
		int old = Settings2.prefs.editMode == 7 ? Settings2.prefs.picPenColor : Settings2.prefs.penColor;
		for (int i = 0; slots != null && i < slots.length; i++) {
			if (slots[i] == old) {
				slots[i] = color;
				break;
			}
		}
		if (Settings2.prefs.editMode == 7) {
			Settings2.prefs.picPenColor = color;
			Theme.picLayer.brush.setColor(color == Color.BLACK ? Theme.fgColor : color);
		} else {
			Settings2.prefs.penColor = color;
			Theme.penPaint.setColor(color == Color.BLACK ? Theme.fgColor : color);
		}
		Settings2.dirtyFlag = true;
	}

	@Override
	public void onCancel(a dialog) {
	}
}
