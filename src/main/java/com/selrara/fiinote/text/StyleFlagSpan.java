/*
 * Marker span of type 4 whose payload is a flag short, with bit 0x1 for mark and 0x2 for
 * selecting. A 24-bit colour follows only when bit 0x20 is set.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class StyleFlagSpan extends MarkerSpan {

	public StyleFlagSpan(int height, Paint.FontMetricsInt metric) {
		super(4, height, metric);
	}
	
	public StyleFlagSpan(int value, boolean checked, boolean flagged,
			Paint.FontMetricsInt metric, int lineHeight) {
		super(4, value, checked, flagged, metric, lineHeight);

	}

	private StyleFlagSpan duplicate2(){
		return new StyleFlagSpan(value, mark, selecting, metrics, extra);
	}

	@Override
	public final int read(String path, String path2, int version, boolean g, PackedReader pr,
			LoadRequest cancellable, int[] dim) throws IOException {
		int len = 1;
		int x = pr.readOffsetChar();
		mark = (x & 0x0001) == 0x0001;
		selecting = (x & 0x0002) == 0x0002;
		// Without the colour bit, value is left untouched.
		if((x & 0x0020) == 0x0020){
			len += 3;
			value = CommonUtils.readColor(pr);
		}
		return len;
	}

	@Override
	public final void write(PackedWriter pw) throws IOException {
		int x = 0x0000;
		if((mark))
			x |= 0x0001;
		if((selecting))
			x |= 0x0002;
		
		// A value of 0 is never written, so 0 means no colour. E.g. mark set with a nonzero value
		// writes 0x21 then the colour, and read then returns 4.
		if(value != 0){
			x |= 0x0020;
		}
		
		pw.writeShort(x);
		
		if(value != 0){
			CommonUtils.writeInt24(pw, value);
		}
	}

	@Override
	public final int getCode() {
		return 119;
	}
	
	@Override
	public final MarkerSpan duplicate() {
		return duplicate2();
	}

	@Override
	public final SerializableStyle copy() {
		return duplicate2();
	}
}
