package com.gartabex.freenote.pencil;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

import com.gartabex.freenote.store.Settings2;

import java.io.File;

/** A small picture embedded in the text, with the file it came from. */
public class BitmapSpan extends ImageSpan {
	public final File file;

	public BitmapSpan(Bitmap bitmap, File file) {
		super(new BitmapDrawable(Settings2.resources, bitmap), ALIGN_BOTTOM);
		getDrawable().setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.file = file;
	}
}
