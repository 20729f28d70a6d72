package com.gartabex.freenote.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Undo history of the picture layer: before each stroke is painted in, the layer's pixels are kept;
 * record files them as one step. The history ends with the layer.
 */
public class HistoryRecorder {
	private static final int MAX = 10;
	private static final ArrayList<Bitmap> undo = new ArrayList<Bitmap>(), redo = new ArrayList<Bitmap>();
	private static Bitmap pending;

	static void before(Bitmap layerPixels) {
		if (pending != null) pending.recycle();
		pending = layerPixels.copy(Bitmap.Config.ARGB_8888, false);
	}

	public static void record(Rect dirty) {
		if (pending == null) return;
		undo.add(pending);
		pending = null;
		for (Bitmap b : redo) b.recycle();
		redo.clear();
		while (undo.size() > MAX) undo.remove(0).recycle();
	}

	public static int undoCount() {
		return undo.size();
	}

	public static int redoCount() {
		return redo.size();
	}

	/** Puts back the layer as before its last stroke; false when there is nothing to undo. */
	public static boolean undo(PicLayer layer) {
		return step(layer, undo, redo);
	}

	public static boolean redo(PicLayer layer) {
		return step(layer, redo, undo);
	}

	private static boolean step(PicLayer layer, ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
		if (layer == null || from.isEmpty()) return false;
		to.add(layer.bitmap.copy(Bitmap.Config.ARGB_8888, false));
		layer.restore(from.remove(from.size() - 1));
		return true;
	}

	static void clear() {
		for (Bitmap b : undo) b.recycle();
		for (Bitmap b : redo) b.recycle();
		undo.clear();
		redo.clear();
		if (pending != null) pending.recycle();
		pending = null;
	}
}
