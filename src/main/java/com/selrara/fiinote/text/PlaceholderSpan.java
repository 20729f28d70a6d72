/*
 * Replacement span that draws the U+FFFC object character in bold blue with a shadow. It stores
 * the same optional char payload, in the same format, as CharBlockSpan.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

@SuppressWarnings("serial")
public final class PlaceholderSpan extends BaseReplacementSpan implements TextClickListener,SerializableStyle {
	public int type;
	
	private PlaceholderSpan(final int type,final char[] chars){
		this.type=type;
		this.chars=chars;
	}

	protected PlaceholderSpan(int type){
		this.type=type;
	}
	@Override
	public final int getTypeId(){
        return 33;
    }
	
	@Override
	public final SerializableStyle copy(){
		return new PlaceholderSpan(type,chars);
	}

	@Override
	public final int getCode() {
		return type;
	}
	@Override
	public final void draw(Canvas canvas, CharSequence text, int start,
			int end, float x, int top, int y, int bottom, Paint paint) {
		// Draws at 0.8 of the 22*density size that getSize measures, so the glyph fits inside its
		// slot. The colour, bold and shadow settings stay on the passed paint.
		if(!canvas.getClipBounds(TextSpanSerializer.tempRect)||TextSpanSerializer.tempRect.width()>AppSettings.scaleFactor){
			paint.setTextSize(22f*AppSettings.density*1f*0.8f);
			paint.setColor(0xFF5080E0);
			paint.setFakeBoldText(true);
			paint.setShadowLayer(2 * AppSettings.density, 1 * AppSettings.density, 1 * AppSettings.density, 0xAA808080);
			canvas.drawText("\uFFFC", x, y, paint);
		}
	}
	@Override
	public final void onClick(View v) {
		
	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start,
			int end, Paint.FontMetricsInt fm) {
		// Sets the text size on the caller's paint before measuring.
		paint.setTextSize(22*AppSettings.density);
		return (int) paint.measureText("\uFFFC");
	}

	
	public char[] chars;
	@Override
	public final int read(String path,String relpath, int version, boolean alpha, PackedReader rd,LoadRequest ex, int[] isi)
			throws IOException {
		// Returns the length plus one; a zero length gives null chars.
		int c=rd.readOffsetChar();
		if(c<=0){
			chars=null;
		}else{
			chars=new char[c];
			if(chars.length != rd.read(chars))
				throw new IOException();
		}
		c++;
		return c;
	}

	@Override
	public final void write(PackedWriter wr) throws IOException {
		// Null and empty arrays both write length 0 and read back as null.
		if(chars==null||chars.length==0){
			wr.writeShort(0);
		}else{
			wr.writeShort(chars.length);
			wr.write(chars);
		}
	}

}
