/*
 * Contract for drawing a NoteDocument: canHandle tells whether an implementation applies, getFile
 * gives its file, draw3 paints onto a Canvas using a BrushRegistry, and the padding, bounds, title
 * and subtitle getters describe the result.
 */
package com.selrara.fiinote.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.NoteDocument;

import java.io.File;

public interface ItemRenderer {
	boolean canHandle(NoteDocument item);

	File getFile(NoteDocument item);

	void reset();

	float getPaddingLeft();

	float getPaddingRight();

	float getPaddingTop();

	float getPaddingBottom();

	void draw3(Context ctx, BrushRegistry plugins, Canvas canvas, String data, String path);

	RectF getBounds();

	String getTitle();

	String getSubtitle();
}
