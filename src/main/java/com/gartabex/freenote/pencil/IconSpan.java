package com.gartabex.freenote.pencil;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.gartabex.freenote.R;

/** An icon in the text, by code: 10 any file, 11 picture or video, 12 sound. */
public class IconSpan extends ImageSpan {
	public static final int[] icons = new int[13];
	static {
		icons[10] = R.drawable.file;
		icons[11] = R.drawable.video;
		icons[12] = R.drawable.audio;
	}
	public final short code;

	public IconSpan(Drawable drawable, short code, int verticalAlignment) {
		super(drawable, verticalAlignment);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		this.code = code;
	}
}
