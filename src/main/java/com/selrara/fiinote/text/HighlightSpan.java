/*
 * Background highlight span storing a colour and a flag for recolouring default black text,
 * serialized as a 24-bit colour then a short flag.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class HighlightSpan extends CharacterStyle implements SerializableStyle{
	public int backgroundColor;
	public boolean autoTextColor;

	/**
	 * Used by the reader for code 12, which then fills the fields through read.
	 */
	protected HighlightSpan(){

	}

	public HighlightSpan(int color, boolean autoTextColor){
		backgroundColor = color;
		this.autoTextColor =autoTextColor;
	}

	@Override
	public final int read(String tag, String path, int version, boolean group, PackedReader pr,
			LoadRequest cancellable, int[] dim) throws IOException {
		backgroundColor = CommonUtils.readColor(pr);
		autoTextColor = pr.readOffsetChar() != 0;  
		// The return counts 3 for the colour and 1 for the flag, the same tally StyleFlagSpan
		// uses.
		return 4;
	}

	@Override
	public final void write(PackedWriter pw) throws IOException {
		CommonUtils.writeInt24(pw, backgroundColor);
		pw.writeShort(autoTextColor ? 1:0);
	}

	@Override
	public final SerializableStyle copy() {
		return new HighlightSpan(backgroundColor, autoTextColor);
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int getCode() {
		return 12;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		// Keeps the RGB of backgroundColor and forces alpha to 0xC0, e.g. 0xFF112233 draws as
		// 0xC0112233.
		tp.bgColor = (0xFFFFFF & backgroundColor) | 0xC0000000;
		if(autoTextColor){
			// Only opaque black text is swapped for the settings' highlight text colour; other
			// colours stay.
			if(tp.getColor() == 0xFF000000)
				tp.setColor(AppSettings.getInstance((Context)null).highlightTextColor);
		}
	}

}
